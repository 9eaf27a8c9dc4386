/*
 * Lets the user pick one team from the provider's team table and returns its id to the caller as
 * an activity result. onCreate reads the mode flags and ids from the launching intent, binds the
 * grid to a cursor adapter and starts loader 0. Each edit of the search field stores the text and
 * restarts that loader, so onCreateLoader rebuilds the selection from the current query and flags,
 * and onLoadFinished puts the new cursor into the adapter. Tapping a cell returns RESULT_OK with
 * the row's teamid, while back or the up arrow returns RESULT_CANCELED.
 */
package com.dorvatec.footballfan;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dorvatec.footballfan.adapters.TeamCursorAdapter;
import com.dorvatec.footballfan.database.ProviderContract;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;

public class TeamSearchActivity extends android.support.v7.app.AppCompatActivity implements LoaderManager.LoaderCallbacks {
    TeamCursorAdapter teamAdapter;
    /**
     * Support mode applies only when isTeamSelection is false, because onCreateLoader tests
     * isTeamSelection first.
     */
    boolean isSupportTeam = false;
    EditText searchEditText;
    boolean isTeamSelection;
    /**
     * Team id left out of the results in support and default mode; it is 0 when the intent has no
     * "alreadyslectedteam" extra.
     */
    int alreadySelectedTeam;
    int categoryId;
    private String searchQuery;
    GridView teamGrid;
    TextView emptyView;

    private void setSearchQuery(String query) {
        this.searchQuery = query;
        // restartLoader drops the running loader and calls onCreateLoader again, so searchQuery
        // must be assigned before this call for the new filter to apply.
        getLoaderManager().restartLoader(0, null, this);
    }

    private boolean hasSearchQuery() {
        // Only a non-null, non-empty query counts, so a field holding just spaces still filters by
        // name.
        return (this.searchQuery == null || this.searchQuery.equals("")) ? false : true;
    }

    /**
     * Receives every finished load from onLoadFinished, so the grid always shows the latest
     * query's rows.
     */
    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        this.teamAdapter.swapCursor(cursor);
        teamGrid.setFastScrollEnabled(true);
        teamGrid.setScrollingCacheEnabled(true);
    }

    public void onBackPressed() {
        // RESULT_CANCELED tells the caller that no team was picked.
        setResult(RESULT_CANCELED);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchteam);
        // Missing extras fall back to false or 0, which selects the default mode and category 0 in
        // onCreateLoader.
        isSupportTeam = getIntent().getBooleanExtra("issupportteam", false);
        alreadySelectedTeam = getIntent().getIntExtra("alreadyslectedteam", 0);
        isTeamSelection = getIntent().getBooleanExtra("isteamselection", false);
        categoryId = getIntent().getIntExtra("id", 0);
        searchEditText = (EditText) findViewById(R.id.teamsearch);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
        // With no categoryName extra, or an empty one, the generic search title from resources is
        // used instead.
        if (getIntent().getStringExtra("categoryName") == null || getIntent().getStringExtra("categoryName").equals("")) {
            getSupportActionBar().setTitle(getString(R.string.searchteamactivity));
        } else {
            getSupportActionBar().setTitle(getIntent().getStringExtra("categoryName"));
        }
        // The footer is gone when no team message is stored, and visible otherwise.
        if (AppPreferences.getTeamMsg(this) == null || AppPreferences.getTeamMsg(this).equals("")) {
            ((TextView) findViewById(R.id.footer)).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.footer)).setText(AppPreferences.getTeamMsg(this));
            ((TextView) findViewById(R.id.footer)).setVisibility(View.VISIBLE);
        }
        emptyView = (TextView) findViewById(R.id.empty2);
        emptyView.setVisibility(View.VISIBLE);
        teamGrid = (GridView) findViewById(R.id.grid_view_image_text);
        // The grid shows this view whenever it has no rows, including before the first load
        // delivers.
        teamGrid.setEmptyView(this.emptyView);
        // The adapter starts without a cursor, and the loader supplies one later.
        this.teamAdapter = new TeamCursorAdapter(this, null);
        teamGrid.setAdapter(this.teamAdapter);
        getLoaderManager().initLoader(0, null, this);
        searchEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field passes null, so hasSearchQuery turns false and the unfiltered
                // list for the current mode is loaded again.
                if (s.length() != 0) {
                    TeamSearchActivity.this.setSearchQuery(s.toString());
                } else {
                    TeamSearchActivity.this.setSearchQuery(null);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        teamGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
                // The adapter returns its cursor already moved to the tapped row, so the column
                // read below belongs to that team.
                Cursor cursor = (Cursor) TeamSearchActivity.this.teamAdapter.getItem(position);
                AppUtils.hideKeyboard(TeamSearchActivity.this);
                Intent intent = new Intent();
                intent.putExtra("teamid", cursor.getInt(cursor.getColumnIndex("teamid")));
                // RESULT_OK carries the chosen teamid back to the caller.
                TeamSearchActivity.this.setResult(RESULT_OK, intent);
                TeamSearchActivity.this.finish();
            }
        });
    }

    // Builds the team query: optional name filter, then either excluding the user's own teams,
    // limiting to them, or excluding only the already selected team.
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // teamid is in the projection so the click handler can read it back from the tapped row.
        String[] columns = new String[]{"_id", "teamid", "teamlogo", "teamname"};
        String where = null;
        String[] selectionArgs = null;
        // Each branch pairs one where clause with an argument array of the same length, one value
        // for each "?" in the same order.
        if (hasSearchQuery()) {
            if (isTeamSelection) {
                where = "teamname like ? AND teamid <>? AND teamid <>? AND teamid <>? AND teamid <>? AND categoryid = ?";
                // With query "ars" the first argument is "%ars%", so any team name containing
                // "ars" matches; the text is bound as an argument and never joined into the SQL.
                selectionArgs = new String[]{"%" + this.searchQuery + "%", String.valueOf(AppPreferences.getPrimaryTeam(this)), String.valueOf(AppPreferences.getFollowed1Team(this)), String.valueOf(AppPreferences.getFollowed2Team(this)), String.valueOf(AppPreferences.getFollowed3Team(this)), String.valueOf(this.categoryId)};
            } else if (isSupportTeam) {
                where = "teamname like ? AND ( teamid =? OR teamid =? OR teamid =? OR teamid =?  ) AND teamid <>?";
                // Support mode keeps only the primary and the three followed teams, minus
                // alreadySelectedTeam, and applies no category filter.
                selectionArgs = new String[]{"%" + this.searchQuery + "%", String.valueOf(AppPreferences.getPrimaryTeam(this)), String.valueOf(AppPreferences.getFollowed1Team(this)), String.valueOf(AppPreferences.getFollowed2Team(this)), String.valueOf(AppPreferences.getFollowed3Team(this)), String.valueOf(this.alreadySelectedTeam)};
            } else {
                where = "teamname like ? AND teamid <>? AND categoryid = ?";
                selectionArgs = new String[]{"%" + this.searchQuery + "%", String.valueOf(this.alreadySelectedTeam), String.valueOf(this.categoryId)};
            }
        } else if (isTeamSelection) {
            where = "teamid <>? AND teamid <>? AND teamid <>? AND teamid <>? AND categoryid = ?";
            selectionArgs = new String[]{String.valueOf(AppPreferences.getPrimaryTeam(this)), String.valueOf(AppPreferences.getFollowed1Team(this)), String.valueOf(AppPreferences.getFollowed2Team(this)), String.valueOf(AppPreferences.getFollowed3Team(this)), String.valueOf(this.categoryId)};
        } else if (isSupportTeam) {
            where = " ( teamid =? OR teamid =? OR teamid =? OR teamid =?  ) AND teamid <>?";
            selectionArgs = new String[]{String.valueOf(AppPreferences.getPrimaryTeam(this)), String.valueOf(AppPreferences.getFollowed1Team(this)), String.valueOf(AppPreferences.getFollowed2Team(this)), String.valueOf(AppPreferences.getFollowed3Team(this)), String.valueOf(this.alreadySelectedTeam)};
        } else {
            where = "teamid <>? AND categoryid = ?";
            selectionArgs = new String[]{String.valueOf(this.alreadySelectedTeam), String.valueOf(this.categoryId)};
        }
        // Rows come back sorted by team name, with upper and lower case ignored.
        return new CursorLoader(this, ProviderContract.MyTeam.CONTENT_URI, columns, where, selectionArgs, "teamname COLLATE NOCASE ASC");
    }

    /**
     * The callbacks are declared with raw types, so the result arrives as Object and is cast back
     * to Cursor.
     */
    public void onLoadFinished(Loader loader, Object o) {
        onCursorLoaded(loader, (Cursor) o);
    }

    public void onLoaderReset(Loader loader) {
        // Taking the cursor out of the adapter keeps the grid from reading a cursor that the
        // loader is releasing.
        this.teamAdapter.swapCursor(null);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow goes through onBackPressed so it also reports RESULT_CANCELED.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
