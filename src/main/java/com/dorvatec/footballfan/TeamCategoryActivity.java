/*
 * Lists team categories from the MasterTeamCategory provider, ordered by categoryid, and routes a
 * tapped category to a follow-up screen chosen by the caller's "value" extra. Each follow-up is
 * started for a result, and for most request codes a successful result is repackaged and returned
 * to this activity's caller before it finishes. Value 6 turns the screen into a multi-select
 * editor over the multicheck column of the myteam table, showing a selected-count label, a
 * select-all checkbox and a Done action. The checked ids are snapshotted when the menu is built;
 * Done keeps the database changes, while back or home writes the snapshot back.
 */
package com.dorvatec.footballfan;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog.Builder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatec.footballfan.adapters.CategoryCursorAdapter;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.database.ProviderContract;
import com.dorvatec.footballfan.utils.AppPreferences;

import java.util.ArrayList;

/**
 * LoaderCallbacks is used raw, which is why onLoadFinished receives an Object and casts it to
 * Cursor.
 */
public class TeamCategoryActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks {
    private static final String logTag = "TeamCategoryActivity";
    CardView likeCard;
    CheckBox selectAllCheckBox;
    CategoryCursorAdapter categoryAdapter;
    /**
     * Checked team ids captured in onCreateOptionsMenu, only in value-6 mode; it stays null
     * otherwise, and onBackPressed uses it to roll the selection back.
     */
    ArrayList<Integer> selectedTeamIds;
    MenuItem doneMenuItem;
    TextView doneText;
    private TextView selectedTeamsText;
    private Context context;
    private ListView listView;

    /**
     * swapCursor returns the old cursor without closing it; the CursorLoader that produced it
     * remains responsible for closing it.
     */
    public void bindCursor(Loader<Cursor> cursorLoader, Cursor cursor) {
        categoryAdapter.swapCursor(cursor);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled child leaves this screen open.
        if (resultCode == RESULT_OK) {
            Intent intent = null;
            // Codes 1002 to 1005 forward teamid (0 when absent) and 1000 forwards id and
            // relatedteam; each of these ends this screen with RESULT_OK. 1001 only refreshes the
            // count and stays, and unknown codes are ignored.
            switch (requestCode) {
                case 1004:
                    intent = new Intent();
                    intent.putExtra("teamid", data.getIntExtra("teamid", 0));
                    break;
                case 1003:
                    intent = new Intent();
                    intent.putExtra("teamid", data.getIntExtra("teamid", 0));
                    break;

                case 1002:
                    intent = new Intent();
                    intent.putExtra("teamid", data.getIntExtra("teamid", 0));
                    break;

                case 1005:
                    intent = new Intent();
                    intent.putExtra("teamid", data.getIntExtra("teamid", 0));
                    break;

                case 1000:
                    intent = new Intent();
                    intent.putExtra("id", data.getIntExtra("id", 0));
                    intent.putExtra("relatedteam", data.getStringExtra("relatedteam"));
                    break;

                case 1001:
                    selectedTeamsText.setVisibility(View.VISIBLE);
                    // The count is re-read from the database after the team list returns. Both
                    // branches produce the label, a space and the size, so 3 checked teams shows
                    // the label followed by 3 and none shows it followed by 0.
                    selectedTeamsText.setText(DatabaseHelper.getInstance(context).getCheckedTeamIds().size() > 0 ? (getResources().getString(R.string.selected_teams)) + " " + DatabaseHelper.getInstance(context).getCheckedTeamIds().size() : (getResources().getString(R.string.selected_teams)) + " " + 0);
                    categoryAdapter.notifyDataSetChanged();
                    return;
                default:
                    return;
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * The checkbox has already toggled when this is called. Yes keeps that state and writes it to
     * every row; No puts the checkbox back. The dialog cannot be cancelled, so one of the two
     * buttons always settles the checkbox.
     */
    private void confirmSelectAll(final Boolean isSelected) {
        Builder confirmBuilder = new Builder(TeamCategoryActivity.this);
        confirmBuilder.setCancelable(false);
        confirmBuilder.setMessage(isSelected ? "Are you sure you want to Select All teams?" : "Are you sure you want to Deselect All teams?");
        confirmBuilder.setPositiveButton(getResources().getString(R.string.yes_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                selectAllCheckBox.setChecked(isSelected);
                updateMultiCheck(isSelected);
            }
        });
        confirmBuilder.setNegativeButton(getResources().getString(R.string.no_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                selectAllCheckBox.setChecked(!isSelected);
            }
        });
        confirmBuilder.create().show();
    }

    private void initViews() {
        listView = ((ListView) findViewById(R.id.listView));
        selectedTeamsText = ((TextView) findViewById(R.id.selected_teams));
        likeCard = ((CardView) findViewById(R.id.card_like));
        selectAllCheckBox = ((CheckBox) findViewById(R.id.select_all_checkbox));
        // The same value-6 test as in onCreateOptionsMenu; here it sets the adapter's final
        // argument to 1, and to 0 otherwise.
        if (getIntent().getIntExtra("value", 0) == 6)
            categoryAdapter = new CategoryCursorAdapter(context, R.layout.team_category_item, null, 1);
        else
            categoryAdapter = new CategoryCursorAdapter(context, R.layout.team_category_item, null, 0);
        listView.setAdapter(categoryAdapter);
        // Loader id 0; the cursor arrives through onCreateLoader and onLoadFinished and is bound
        // in bindCursor.
        getLoaderManager().initLoader(0, null, TeamCategoryActivity.this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // getItem returns the adapter's cursor moved to this position, so these reads are
                // for the tapped row.
                Cursor cursor = (Cursor) categoryAdapter.getItem(position);
                String categoryName = cursor.getString(cursor.getColumnIndex("categoryname"));
                int categoryId = cursor.getInt(cursor.getColumnIndex("categoryid"));
                launchCategoryTarget(getIntent(), categoryName, categoryId);
            }
        });
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmSelectAll(selectAllCheckBox.isChecked() ? true : false);

            }
        });
    }

    /**
     * Drops the adapter's reference before the loader closes the cursor.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        categoryAdapter.swapCursor(null);
    }

    /**
     * A custom action view does not dispatch clicks to onOptionsItemSelected by itself, so its
     * click is replayed through performIdentifierAction to reach the done case there.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.change_number, menu);
        doneMenuItem = menu.findItem(R.id.action_menu_done);
        doneMenuItem.setActionView(R.layout.actionbar_text_button);
        doneText = ((TextView) doneMenuItem.getActionView().findViewById(R.id.text1));
        doneText.setText("Done");
        doneMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.performIdentifierAction(doneMenuItem.getItemId(), 0);
            }
        });
        // The snapshot is taken here, so it reflects the checks as they stood when the menu was
        // built; later changes, such as a select-all, are what back undoes.
        if (getIntent().getIntExtra("value", 0) == 6) {
            selectedTeamsText.setVisibility(View.VISIBLE);
            likeCard.setVisibility(View.VISIBLE);
            selectedTeamIds = DatabaseHelper.getInstance(context).getCheckedTeamIds();
            selectedTeamsText.setText(selectedTeamIds.size() > 0 ? (getResources().getString(R.string.selected_teams)) + " " + selectedTeamIds.size() : (getResources().getString(R.string.selected_teams)) + " " + 0);
            selectAllCheckBox.setChecked(DatabaseHelper.getInstance(context).allTeamsChecked());
            AppPreferences.setAlreadyTeam(context, true);
            doneMenuItem.setVisible(true);
        } else
            doneMenuItem.setVisible(false);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_team);
        context = this;
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // isAdmin set to "filter" picks the select-teams title; absent or any other value uses the
        // search title.
        if (getIntent().getStringExtra("isAdmin") != null
                && getIntent().getStringExtra("isAdmin").equals("filter")) {
            getSupportActionBar().setTitle(getString(R.string.select_teams));
        } else {
            getSupportActionBar().setTitle(getString(R.string.searchteamactivity));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
        initViews();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // _id is included because CursorAdapter requires a column with that name.
        String[] projection = {"_id",
                "categoryid",
                "categoryname",
                "categorylogo"};

        CursorLoader cursorLoader = new CursorLoader(context, ProviderContract.MasterTeamCategory.CONTENT_URI,
                projection,
                null,
                null,
                "categoryid ASC ");
        return cursorLoader;
    }

    @Override
    public void onBackPressed() {
        // An absent snapshot is not written. An empty one clears every check instead, since
        // saveSelection needs at least one id.
        // The result is always RESULT_CANCELED.
        if (selectedTeamIds != null) {
            if (selectedTeamIds.size() > 0)
                saveSelection(selectedTeamIds);
            else
                updateMultiCheck(false);
        }
        setResult(RESULT_CANCELED);
        finish();
        super.onBackPressed();
    }

    private void saveSelection(ArrayList<Integer> teamIds) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        // Turns the list's toString form into a bare id list: [3, 7, 12] becomes "3, 7, 12" once
        // the brackets are trimmed, then "3,7,12".
        String checkedIds = teamIds.toString().substring(1, teamIds.toString().length() - 1).replace(", ", ",");
        // rawQuery only compiles the UPDATE; it runs when the cursor is stepped, which is why
        // moveToNext is called before closing. Together the two statements leave exactly the
        // listed teams checked and all others unchecked.
        Cursor checkCursor = db.rawQuery("UPDATE myteam SET multicheck = 1 WHERE teamid IN (" + checkedIds + ")", null);
        checkCursor.moveToNext();
        checkCursor.close();
        Cursor uncheckCursor = db.rawQuery("UPDATE myteam SET multicheck = 0 WHERE teamid NOT IN (" + checkedIds + ")", null);
        uncheckCursor.moveToNext();
        uncheckCursor.close();
    }

    private void updateMultiCheck(Boolean isMultiCheck) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        Cursor cursor;
        // No WHERE clause, so every row gets the same value; the statement executes when
        // moveToNext steps the cursor.
        if (isMultiCheck)
            cursor = db.rawQuery("UPDATE myteam SET multicheck = 1 ", null);
        else
            cursor = db.rawQuery("UPDATE myteam SET multicheck = 0 ", null);
        cursor.moveToNext();
        cursor.close();
        // Afterwards the count is re-read and the list redrawn, so the label and visible rows
        // reflect the update.
        selectedTeamsText.setText((getResources().getString(R.string.selected_teams)) + " " + DatabaseHelper.getInstance(context).getCheckedTeamIds().size());
        categoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        bindCursor(loader, (Cursor) data);
    }

    /**
     * Done returns RESULT_OK with an empty intent and leaves the database changes in place. Home
     * goes through onBackPressed, so it rolls back like the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_menu_done:
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps value to target and request code. Values 1 and 2 open TeamSearchActivity with 1004 and
     * 1003, with isteamselection defaulting to true; values 3 and 4 open it with 1002 and 1005,
     * defaulting to false, and also pass issupportteam and alreadyslectedteam. Value 5 opens
     * SelectTeamActivity with 1000, and value 6 opens ViewTeamListActivity with 1001. A missing or
     * other value starts nothing.
     */
    private void launchCategoryTarget(Intent categoryIntent, String categoryName, int categoryId) {
        Intent newIntent;
        int requestId;
        switch (categoryIntent.getIntExtra("value", 0)) {
            case 1:
                newIntent = new Intent(context, TeamSearchActivity.class).putExtra("id", categoryId).putExtra("isteamselection", categoryIntent.getBooleanExtra("isteamselection", true)).putExtra("categoryName", categoryName);
                requestId = 1004;
                break;

            case 2:
                newIntent = new Intent(context, TeamSearchActivity.class).putExtra("id", categoryId).putExtra("isteamselection", categoryIntent.getBooleanExtra("isteamselection", true)).putExtra("categoryName", categoryName);
                requestId = 1003;
                break;
            case 3:
                newIntent = new Intent(context, TeamSearchActivity.class).putExtra("id", categoryId).putExtra("isteamselection", categoryIntent.getBooleanExtra("isteamselection", false)).putExtra("issupportteam", categoryIntent.getBooleanExtra("issupportteam", false)).putExtra("alreadyslectedteam", categoryIntent.getIntExtra("alreadyslectedteam", 0)).putExtra("categoryName", categoryName);
                requestId = 1002;
                break;
            case 4:
                newIntent = new Intent(context, TeamSearchActivity.class).putExtra("id", categoryId).putExtra("isteamselection", categoryIntent.getBooleanExtra("isteamselection", false)).putExtra("issupportteam", categoryIntent.getBooleanExtra("issupportteam", false)).putExtra("alreadyslectedteam", categoryIntent.getIntExtra("alreadyslectedteam", 0)).putExtra("categoryName", categoryName);
                requestId = 1005;
                break;
            case 5:
                newIntent = new Intent(context, SelectTeamActivity.class).putExtra("id", categoryId).putExtra("categoryName", categoryName);
                requestId = 1000;
                break;
            case 6:
                newIntent = new Intent(context, ViewTeamListActivity.class).putExtra("id", categoryId).putExtra("categoryName", categoryName);
                requestId = 1001;
                break;
            default:
                return;
        }
        startActivityForResult(newIntent, requestId);
    }
}
