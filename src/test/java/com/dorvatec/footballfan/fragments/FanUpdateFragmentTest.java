package com.dorvatec.footballfan.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatec.footballfan.FanUpdates;
import com.dorvatec.footballfan.MainActivity;
import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.ServerAccounts;
import com.dorvatec.footballfan.TeamCategoryActivity;
import com.dorvatec.footballfan.ViewTeamListActivity;
import com.dorvatec.footballfan.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FanUpdateFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        ServerAccounts.reset();
    }

    @After
    public void tearDown() throws Exception {
        if (main != null && !main.get().isDestroyed()) {
            main.pause().stop().destroy();
        }
        FanUpdates.settle();
        ServerAccounts.reset();
    }

    @Test
    public void theFeedShowsTheFollowedTeamsNewestFirstPagedRefreshedAndNarrowedByTheFilter() throws Exception {
        String poster = FanUpdates.register(context, 9);
        FanUpdates.postText(context, 11, "Not followed");
        FanUpdates.postText(context, 10, "Second team");
        for (int i = 1; i <= 10; i++) {
            FanUpdates.postText(context, 9, "Post " + i);
        }
        String viewer = FanUpdates.register(context, 9, 10);
        // The viewer opens the tab for the first time (the helper's register skips that): the team
        // filter comes first, and back from it the feed is loaded once.
        AppPreferences.setAlreadyTeam(context, false);
        FanUpdates.start(context);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) main.get().findViewById(R.id.tabs)).getTabAt(1).select();
        ShadowActivity.IntentForResult firstFilter = shadowOf(main.get()).getNextStartedActivityForResult();
        main.pause();
        TeamCategoryActivity firstPicker = Robolectric.buildActivity(TeamCategoryActivity.class, firstFilter.intent).setup().get();
        firstPicker.onBackPressed();
        shadowOf(main.get()).receiveResult(firstFilter.intent, shadowOf(firstPicker).getResultCode(), null);
        main.resume();
        FanUpdateFragment feed = FanUpdates.fragment(main.get());
        FanUpdates.settle();
        assertTrue(ServerAccounts.waitFor(() -> FanUpdates.count(feed) > 0));

        assertEquals(10, FanUpdates.count(feed));
        View first = FanUpdates.row(feed, 0);
        assertEquals("Post 10", FanUpdates.text(first, R.id.label_content));
        assertEquals(poster, FanUpdates.text(first, R.id.label_user_name));
        assertEquals("FC Rheinstadt", FanUpdates.text(first, R.id.label_team_name));
        assertEquals("Post 1", FanUpdates.text(FanUpdates.row(feed, 9), R.id.label_content));
        // The end of the list asks for the next page.
        ((com.dorvatec.footballfan.views.LoadMoreListView) FanUpdates.list(feed)).triggerLoadMore();
        assertTrue(ServerAccounts.waitFor(() -> FanUpdates.count(feed) > 10));
        assertEquals("Second team", FanUpdates.text(FanUpdates.row(feed, 10), R.id.label_content));
        assertFalse(FanUpdates.contents(feed).contains("Not followed"));
        // Back to the tab from another one: the feed starts again from its first page.
        ((TabLayout) main.get().findViewById(R.id.tabs)).getTabAt(0).select();
        ((TabLayout) main.get().findViewById(R.id.tabs)).getTabAt(1).select();
        assertTrue(ServerAccounts.waitFor(() -> FanUpdates.count(feed) == 10));
        assertEquals("Post 10", FanUpdates.text(FanUpdates.row(feed, 0), R.id.label_content));

        // Posted meanwhile: pulling to refresh shows it first.
        FanUpdates.switchTo(context, poster, 9);
        FanUpdates.postText(context, 9, "Fresh");
        FanUpdates.switchTo(context, viewer, 9);
        feed.onRefresh();
        assertTrue(ServerAccounts.waitFor(() -> FanUpdates.count(feed) == 10));
        assertEquals("Fresh", FanUpdates.text(FanUpdates.row(feed, 0), R.id.label_content));

        // The filter: no team but the second one.
        feed.onOptionsItemSelected(new RoboMenuItem(R.id.action_filters));
        ShadowActivity.IntentForResult filter = shadowOf(main.get()).getNextStartedActivityForResult();
        ActivityController<TeamCategoryActivity> picker = Robolectric.buildActivity(TeamCategoryActivity.class, filter.intent).setup();
        ListView categories = picker.get().findViewById(R.id.listView);
        assertTrue(ServerAccounts.waitFor(() -> categories.getAdapter().getCount() == 3));
        categories.performItemClick(null, 2, 0);
        ShadowActivity.IntentForResult teamsIntent = shadowOf(picker.get()).getNextStartedActivityForResult();
        ActivityController<ViewTeamListActivity> teams = Robolectric.buildActivity(ViewTeamListActivity.class, teamsIntent.intent).setup();
        android.widget.GridView grid = teams.get().findViewById(R.id.grid_view_image_text);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View team = grid.getAdapter().getView(i, null, grid);
            String name = ((TextView) team.findViewById(R.id.android_gridview_text)).getText().toString();
            if (!name.equals("Borussia Waldheim")) {
                team.findViewById(R.id.grid_rel).performClick();
            }
        }
        teams.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_menu_done));
        shadowOf(picker.get()).receiveResult(teamsIntent.intent, teams.get().RESULT_OK, new Intent());
        picker.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_menu_done));
        main.pause();
        shadowOf(main.get()).receiveResult(filter.intent, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        main.resume();
        assertTrue(ServerAccounts.waitFor(() -> FanUpdates.count(feed) > 0));
        assertEquals("Second team", FanUpdates.text(FanUpdates.row(feed, 0), R.id.label_content));
        for (int i = 0; i < FanUpdates.count(feed); i++) {
            assertEquals("Borussia Waldheim", FanUpdates.text(FanUpdates.row(feed, i), R.id.label_team_name));
        }
    }

    @Test
    public void aFanWhoFollowsNoTeamGetsTheEmptyFeedMessage() throws Exception {
        String poster = FanUpdates.register(context, 9);
        FanUpdates.postText(context, 9, "Only for fans of the team");
        FanUpdates.register(context, 0);
        main = FanUpdates.open(context);
        FanUpdateFragment feed = FanUpdates.fragment(main.get());

        assertEquals(0, FanUpdates.count(feed));
        TextView empty = feed.getView().findViewById(R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(context.getString(R.string.You_will_get_fan_updates_here), empty.getText().toString());
    }
}
