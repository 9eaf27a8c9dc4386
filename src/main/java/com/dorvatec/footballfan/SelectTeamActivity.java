/*
 * Lists the teams of one category in a grid, loaded from ProviderContract.MyTeam through a
 * CursorLoader, and narrows them by name as the user types. The category comes from the "id"
 * intent extra. Each text change stores the filter in searchText and restarts loader 0, whose
 * onCreateLoader builds the query from both. Tapping a team hides the keyboard and returns the
 * team's teamid and teamname to the caller in a RESULT_OK intent.
 */
package com.dorvatec.footballfan;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

public class SelectTeamActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks {

    /**
     * Defaults to 0 when the intent carries no "id" extra.
     */
    int categoryId;
    TeamCursorAdapter adapter;
    Context context;
    TextView emptyView;
    EditText searchField;
    GridView gridView;
    /**
     * Null or empty means no name filter. onCreateLoader reads it on each restart.
     */
    private String searchText;

    private void startSearch(String filter) {
        searchText = filter;
        // Restarting drops the current query, so the next load uses the new searchText.
        getLoaderManager().restartLoader(0, null, SelectTeamActivity.this);
    }

    private boolean hasSearchText() {
        if (searchText != null && !searchText.equals(""))
            return true;
        else
            return false;
    }

    public void showTeams(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor returns the old cursor without closing it. The loader owns the cursors it
        // delivers and closes them itself.
        adapter.swapCursor(cursor);

        gridView.setFastScrollEnabled(true);
        gridView.setScrollingCacheEnabled(true);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_searchteam);
        context = SelectTeamActivity.this;

        searchField = (EditText) findViewById(R.id.teamsearch);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
        // The title is the "categoryName" extra when it is non-empty, and the default title string
        // otherwise.
        if (getIntent().getStringExtra("categoryName") != null && !getIntent().getStringExtra("categoryName").equals(""))
            getSupportActionBar().setTitle(getIntent().getStringExtra("categoryName"));
        else
            getSupportActionBar().setTitle(getString(R.string.searchteamactivity));


        // The footer shows a stored message and is hidden when there is none.
        if (AppPreferences.getTeamMsg(context) != null && !AppPreferences.getTeamMsg(context).equals("")) {
            ((TextView) findViewById(R.id.footer)).setText(AppPreferences.getTeamMsg(context));
            findViewById(R.id.footer).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.footer).setVisibility(View.GONE);
        }

        categoryId = getIntent().getIntExtra("id", 0);

        emptyView = (TextView) findViewById(R.id.empty2);
        // Once set as the grid's empty view below, the grid shows it only while the adapter has no
        // rows.
        emptyView.setVisibility(View.VISIBLE);

        gridView = (GridView) findViewById(R.id.grid_view_image_text);
        gridView.setEmptyView(emptyView);

        // The adapter starts with no cursor, and rows arrive in onLoadFinished.
        adapter = new TeamCursorAdapter(context, null);
        gridView.setAdapter(adapter);

        getLoaderManager().initLoader(0, null, SelectTeamActivity.this);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field passes null, so the query falls back to the category alone.
                if (s.length() != 0)
                    startSearch(s.toString());
                else
                    startSearch(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter item is the cursor moved to the tapped row, so its columns are read
                // straight away.
                Cursor cursor = (Cursor) adapter.getItem(position);
                AppUtils.hideKeyboard(SelectTeamActivity.this);

                Intent replyData = new Intent();
                // The caller reads the result from the "id" and "relatedteam" extras.
                replyData.putExtra("id", cursor.getInt(cursor.getColumnIndex("teamid")));
                replyData.putExtra("relatedteam", cursor.getString(cursor.getColumnIndex("teamname")));
                setResult(RESULT_OK, replyData);

                finish();
            }
        });

    }

    /**
     * Load teams info
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = {"_id",
                "teamid",
                "categoryid",
                "teamlogo",
                "teamname"};
        String[] args1;
        String select;
        String sortOrder = "teamname" + " ASC ";

        // Example: with category 5 and search "ars", the selection is "teamname like ? AND
        // categoryid = ?" with arguments "%ars%" and "5", which matches any name containing ars.
        // With no search, only categoryid = 5 applies. Either way, rows are sorted by teamname
        // ascending.
        if (!hasSearchText()) {
            args1 = new String[]{String.valueOf(categoryId)};
            select = "categoryid" + " = ?";
        } else {
            args1 = new String[]{"%" + searchText + "%", String.valueOf(categoryId)};
            select = "teamname" + " like ? AND " + "categoryid" + " = ?";
        }

        return new CursorLoader(context, ProviderContract.MyTeam.CONTENT_URI, projection, select, args1, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks use the raw LoaderCallbacks type, so the data arrives as Object and is
        // cast to Cursor.
        showTeams(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Detaches the cursor from the adapter before the loader closes it.
        adapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
