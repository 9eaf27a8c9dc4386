/*
 * Lets the user tick teams of one category, read from the MyTeam content provider, and writes the
 * ticks back to the multicheck column. loadTeams fills the static allTeams list and copies it into
 * filteredTeams, which is the list the grid adapter displays. The search box and the select-all
 * box both rebuild filteredTeams from allTeams and then notify the adapter. Both lists hold the
 * same SelectableTeam objects, so "Apply" reads the ticks from allTeams and saveSelection sets
 * multicheck to 1 for ticked ids and 0 for the rest before returning RESULT_OK. Back returns
 * RESULT_CANCELED without writing.
 */
package com.dorvatec.footballfan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dorvatec.footballfan.adapters.TeamSelectAdapter;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.database.ProviderContract;
import com.dorvatec.footballfan.model.SelectableTeam;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;

import java.util.ArrayList;
import java.util.Locale;

public class ViewTeamListActivity extends AppCompatActivity {
    public static final String TAG = "ViewTeamListActivity";
    /**
     * Every team of the category, sorted by name; loadTeams replaces it with a new list each time.
     */
    public static ArrayList<SelectableTeam> allTeams;
    /**
     * The subset the grid shows; its elements are the same objects as in allTeams, so a tick made
     * in the grid is visible through allTeams.
     */
    public ArrayList<SelectableTeam> filteredTeams;
    TeamSelectAdapter adapter;
    Context context;
    GridView gridView;
    TextView emptyView;
    EditText searchField;
    CardView likeCard;
    CheckBox selectAllCheckBox;
    MenuItem doneItem;
    TextView applyText;
    int categoryId;
    /**
     * Comma-joined ids of the teams ticked at load time, for example "3,7"; empty when none are
     * ticked.
     */
    String selectedIds;

    /**
     * Case-insensitive prefix match in the default locale: "ma" matches a name starting "Ma" but
     * not one that only contains "ma". Empty text shows every team, and a team whose name check
     * throws is skipped.
     */
    private void filterTeams(String s) {
        s = s.toLowerCase(Locale.getDefault());
        filteredTeams.clear();
        if (s.length() == 0) {
            filteredTeams.addAll(allTeams);
        } else {
            for (int i = 0; i < allTeams.size(); i++) {
                try {
                    if (allTeams.get(i).getName().toLowerCase(Locale.getDefault()).startsWith(s)) {
                        filteredTeams.add(allTeams.get(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Rows are sorted by teamname; a row becomes a ticked team when multicheck is 1 and an
     * unticked one when it is 0, and any other value leaves the row out.
     */
    private void loadTeams() {
        allTeams = new ArrayList<>();
        filteredTeams = new ArrayList<>();
        Cursor c = getContentResolver().query(
                ProviderContract.MyTeam.CONTENT_URI,
                new String[]{"_id", "teamid", "categoryid", "teamlogo", "teamname", "multicheck"},
                "categoryid = ?",
                new String[]{String.valueOf(categoryId)},
                "teamname ASC ");
        while (c.moveToNext()) {
            if (c.getInt(c.getColumnIndex("multicheck")) == 0) {
                allTeams.add(new SelectableTeam(false, c.getString(c.getColumnIndex("teamname")), c.getInt(c.getColumnIndex("teamid")), c.getString(c.getColumnIndex("teamlogo"))));
            } else if (c.getInt(c.getColumnIndex("multicheck")) == 1) {
                allTeams.add(new SelectableTeam(true, c.getString(c.getColumnIndex("teamname")), c.getInt(c.getColumnIndex("teamid")), c.getString(c.getColumnIndex("teamlogo"))));
            }
        }
        c.close();
        // The select-all state comes from DatabaseHelper's category check, not from the rows just
        // read, so selectAllCheckBox must already be bound.
        selectAllCheckBox.setChecked(DatabaseHelper.getInstance(context).isTeamCategoryComplete(categoryId));
        filteredTeams.addAll(allTeams);
        ArrayList<Integer> savedTeams = new ArrayList<>();
        for (int i = 0; i < allTeams.size(); i++) {
            if (allTeams.get(i).isChecked()) {
                savedTeams.add(allTeams.get(i).getId());
            }
        }
        // ArrayList.toString gives "[3, 7]"; removing the brackets and the spaces gives "3,7", and
        // an empty list gives "".
        String s = savedTeams.toString();
        selectedIds = s.substring(1, s.length() - 1).replace(", ", ",");
    }

    /**
     * Marks the given ids as selected and every other team of the category as unselected, then
     * closes with RESULT_OK.
     */
    private void saveSelection(ArrayList<Integer> savedTeams) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        String s = savedTeams.toString();
        s = s.substring(1, s.length() - 1).replace(", ", ",");
        // With ids [3, 7] this becomes "teamid IN (3,7)"; with none ticked, SQLite's empty IN list
        // matches nothing here, and the NOT IN update below resets every team to 0.
        Cursor check = db.rawQuery("UPDATE myteam SET multicheck = 1 WHERE categoryid = '" + categoryId + "' AND teamid IN (" + s + ")", null);
        // rawQuery does not run the statement until its cursor is stepped, so moveToNext is what
        // performs the UPDATE.
        check.moveToNext();
        check.close();

        check = db.rawQuery("UPDATE myteam SET multicheck = 0 WHERE categoryid = '" + categoryId + "' AND teamid NOT IN (" + s + ")", null);
        check.moveToNext();
        check.close();

        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchteam);
        context = this;
        initViews();
    }

    private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
        // Uses the categoryName extra as the title when it is present and non-empty, otherwise the
        // default string.
        getSupportActionBar().setTitle((getIntent().getStringExtra("categoryName") != null && !getIntent().getStringExtra("categoryName").equals("")) ? getIntent().getStringExtra("categoryName") : getString(R.string.searchteamactivity));
        categoryId = getIntent().getIntExtra("id", 0);

        searchField = (EditText) findViewById(R.id.teamsearch);
        likeCard = (CardView) findViewById(R.id.card_like);
        selectAllCheckBox = (CheckBox) findViewById(R.id.select_all_checkbox);
        likeCard.setVisibility(View.VISIBLE);
        searchField.setVisibility(View.VISIBLE);

        // The footer shows the stored team message and stays hidden when that message is null or
        // empty.
        if (AppPreferences.getTeamMsg(context) != null && !AppPreferences.getTeamMsg(context).equals("")) {
            ((TextView) findViewById(R.id.footer)).setText(AppPreferences.getTeamMsg(context));
            findViewById(R.id.footer).setVisibility(View.VISIBLE);
        } else
            findViewById(R.id.footer).setVisibility(View.GONE);

        // Must run after selectAllCheckBox is bound and before the adapter is built, because it
        // sets that box and creates filteredTeams.
        loadTeams();
        emptyView = (TextView) findViewById(R.id.empty2);
        emptyView.setVisibility(View.VISIBLE);
        gridView = (GridView) findViewById(R.id.grid_view_image_text);
        // The grid shows emptyView whenever the filter leaves no teams.
        gridView.setEmptyView(emptyView);
        gridView.setFastScrollEnabled(true);
        gridView.setScrollingCacheEnabled(true);
        adapter = new TeamSelectAdapter(this, R.layout.team_list_item, filteredTeams);
        gridView.setAdapter(adapter);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-filters on every keystroke from the full text.
                filterTeams(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onClick runs after the box has toggled, so isChecked is the new state. It is
                // applied to every team in allTeams, not only the visible ones, and filteredTeams
                // is reset to the full list while the search text stays as it is.
                if (!selectAllCheckBox.isChecked()) {
                    selectAllCheckBox.setChecked(false);
                    filteredTeams.clear();
                    for (int i = 0; i < allTeams.size(); i++) {
                        allTeams.get(i).setChecked(false);
                    }
                } else {
                    selectAllCheckBox.setChecked(true);
                    filteredTeams.clear();
                    for (int i = 0; i < allTeams.size(); i++) {
                        allTeams.get(i).setChecked(true);
                    }
                }
                filteredTeams.addAll(allTeams);
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The custom action view does not pass clicks to the menu itself, so its listener forwards
        // them through performIdentifierAction, which reaches onOptionsItemSelected with
        // action_menu_done.
        getMenuInflater().inflate(R.menu.change_number, menu);
        doneItem = menu.findItem(R.id.action_menu_done);
        doneItem.setActionView(R.layout.actionbar_text_button);
        applyText = (TextView) doneItem.getActionView().findViewById(R.id.text1);
        applyText.setText("Apply");
        doneItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.performIdentifierAction(doneItem.getItemId(), 0);
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppUtils.hideKeyboard(ViewTeamListActivity.this);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_menu_done:
                // Ticks are read from allTeams, so teams hidden by the search filter keep their
                // state when saved.
                ArrayList<Integer> selectedCheckboxList = new ArrayList<>();
                for (int i = 0; i < allTeams.size(); i++) {
                    if (allTeams.get(i).isChecked()) {
                        selectedCheckboxList.add(allTeams.get(i).getId());
                    }
                }
                saveSelection(selectedCheckboxList);
                return true;
        }
        // Every other item is consumed here without calling super.
        return true;
    }
}
