package com.dorvatec.footballfan;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.AdapterView;

import org.robolectric.Robolectric;

/**
 * Test side: the app's team picker (TeamCategoryActivity, then TeamSearchActivity) as a user goes
 * through it, started by a screen with the given intent.
 */
public final class TeamPicker {

    private TeamPicker() {
    }

    /**
     * Taps the category and the team and returns the picker's result intent (its "teamid").
     */
    public static Intent pick(Intent categoryIntent, String category, String team) throws Exception {
        TeamCategoryActivity categories = Robolectric.buildActivity(TeamCategoryActivity.class, categoryIntent).setup().get();
        clickRow((AdapterView<?>) categories.findViewById(R.id.listView), "categoryname", category);
        Intent searchIntent = shadowOf(categories).getNextStartedActivity();
        TeamSearchActivity search = Robolectric.buildActivity(TeamSearchActivity.class, searchIntent).setup().get();
        clickRow((AdapterView<?>) search.findViewById(R.id.grid_view_image_text), "teamname", team);
        shadowOf(categories).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        return shadowOf(categories).getResultIntent();
    }

    /** Waits for the list's rows and taps the one whose column holds the value. */
    private static void clickRow(AdapterView<?> list, String column, String value) throws Exception {
        assertTrue(ServerAccounts.waitFor(() -> list.getAdapter().getCount() > 0));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Cursor row = (Cursor) list.getAdapter().getItem(i);
            if (value.equals(row.getString(row.getColumnIndex(column)))) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + value);
    }
}
