package com.dorvatec.footballfan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.dorvatec.footballfan.service.UpdateMaintenance;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test side: a tab of MainActivity as a user reaches it. MainActivity starts UpdateMaintenance,
 * whose ffconfig stores the teams and their categories; then the user picks the tab.
 */
public final class MainTab {

    private MainTab() {
    }

    public static ActivityController<MainActivity> open(int tab) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent started;
        while ((started = shadowOf(main.get().getApplication()).getNextStartedService()) != null) {
            if (UpdateMaintenance.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildIntentService(UpdateMaintenance.class, started).create().handleIntent();
            }
        }
        ((TabLayout) main.get().findViewById(R.id.tabs)).getTabAt(tab).select();
        return main;
    }

    public static <T extends Fragment> T fragment(MainActivity main, Class<T> cls) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                return cls.cast(fragment);
            }
        }
        return null;
    }
}
