/*
 * Supplies the five pages of a two-step setup flow to a ViewPager: passcode, passcode
 * confirmation, email, email confirmation, and done. FragmentPagerAdapter asks getItem only for a
 * page it does not yet hold and keeps the fragments it creates. Every page has the same title.
 */
package com.dorvatec.footballfan.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dorvatec.footballfan.fragments.TwoStepDoneFragment;
import com.dorvatec.footballfan.fragments.TwoStepEmailConfirmFragment;
import com.dorvatec.footballfan.fragments.TwoStepEmailFragment;
import com.dorvatec.footballfan.fragments.TwoStepPasscodeConfirmFragment;
import com.dorvatec.footballfan.fragments.TwoStepPasscodeFragment;

public class TwoStepPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    /**
     * Must equal the number of positions getItem handles. Positions outside 0 to 4 return null.
     */
    private int pageCount = 5;

    public TwoStepPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment per call. The parent class looks up an existing fragment by tag
        // first, so this runs once per position while the FragmentManager keeps that fragment.
        if(position==0)
            return new TwoStepPasscodeFragment();
        else if (position == 1)
            return new TwoStepPasscodeConfirmFragment();
        else if (position == 2)
            return new TwoStepEmailFragment();
        else if (position == 3)
            return new TwoStepEmailConfirmFragment();
        else if (position == 4)
            return new TwoStepDoneFragment();
        else return null;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "Two step";
    }
}
