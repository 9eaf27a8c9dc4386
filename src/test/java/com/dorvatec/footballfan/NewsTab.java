package com.dorvatec.footballfan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.TextView;

import com.dorvatec.footballfan.fragments.NewsFeedFragment;
import com.dorvatec.footballfan.service.UpdateMaintenance;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Test side: the news tab of MainActivity as a user reaches it. MainActivity starts UpdateMaintenance,
 * whose ffconfig stores the news categories; then the user picks the news tab, which loads the first
 * page of the first category from the running servers.
 */
public final class NewsTab {

    private NewsTab() {
    }

    public static ActivityController<MainActivity> open() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent started;
        while ((started = shadowOf(main.get().getApplication()).getNextStartedService()) != null) {
            if (UpdateMaintenance.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildIntentService(UpdateMaintenance.class, started).create().handleIntent();
            }
        }
        ((TabLayout) main.get().findViewById(R.id.tabs)).getTabAt(3).select();
        return main;
    }

    public static NewsFeedFragment fragment(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NewsFeedFragment) {
                return (NewsFeedFragment) fragment;
            }
        }
        return null;
    }

    /**
     * The card of a news row, as the grid shows it.
     */
    public static android.view.View card(NewsFeedFragment fragment, int position) {
        GridView grid = fragment.getView().findViewById(R.id.gridView);
        return grid.getAdapter().getView(position, null, grid);
    }

    public static List<String> titles(NewsFeedFragment fragment) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < NewsFeedFragment.newsItems.size(); i++) {
            titles.add(((TextView) card(fragment, i).findViewById(R.id.label_title)).getText().toString());
        }
        return titles;
    }
}
