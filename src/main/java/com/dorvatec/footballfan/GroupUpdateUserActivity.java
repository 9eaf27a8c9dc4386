/*
 * Adds contacts to an existing group chat whose room address arrives in the launching intent. A
 * loader fills the contact list, filtered by the search text and by a list of excluded addresses
 * parsed from the "username" extra. Checking rows opens a multi-select action mode that caps the
 * selection at 30 minus the room's current users and slides a floating button in or out. The
 * button reads each checked contact, passes it to XmppManager.createGroupRoom, raises the stored
 * fan count by the number checked, and closes the screen.
 */
package com.dorvatec.footballfan;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatec.footballfan.adapters.ContactCursorAdapter;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.database.ProviderContract;
import com.dorvatec.footballfan.task.ApiResult;
import com.dorvatec.footballfan.emojinew.EmojiTextView;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.ContactProviderBatch;
import com.dorvatec.footballfan.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;

public class GroupUpdateUserActivity extends android.support.v7.app.AppCompatActivity implements LoaderManager.LoaderCallbacks,
        MenuItemCompat.OnActionExpandListener,
        SearchView.OnQueryTextListener,
        ApiResult.Callback<Boolean> {
    private EmojiTextView emptyTextView;
    private TextView emptyLinkView;
    private ContactCursorAdapter contactAdapter;
    /**
     * A static reference to the most recently created instance, set in onCreate.
     */
    public static Activity currentActivity;
    private ListView contactList;
    Animation fadeOutAnimation,fadeInAnimation;
    FloatingActionButton fab;
    private String groupJid;
    /**
     * Raw text of the "username" extra. parseJidList splits it into the addresses kept out of the
     * list; null yields an empty list.
     */
    String excludedJid;

    /************************************************************************
     * Search
     ************************************************************************/

    private String searchQuery;

    private void setSearchQuery(String query) {
        this.searchQuery = query;
        getLoaderManager().restartLoader(0, null, this);
    }
    private boolean hasSearchQuery() {
        return searchQuery != null && ! searchQuery.equals("");
    }
    public void onContactsLoaded(Loader<Cursor> loader, Cursor cursor) {

        // When contacts have been synced but no app contact remains outside the excluded list, the
        // empty view says nothing is left to add and names the group by its stored nickname.
        // Otherwise, the text set in onCreate stays.
        if(AppPreferences.isContactSync(GroupUpdateUserActivity.this)&&!DatabaseHelper.getInstance(GroupUpdateUserActivity.this).hasAppContactsExcept(excludedJid)){

            emptyTextView.setText("No more Football Fan contacts available to add your "+DatabaseHelper.getInstance(GroupUpdateUserActivity.this).getNickname(groupJid) +" group.");
        }
        contactAdapter.swapCursor(cursor);

    }
    public void onSuccess(Boolean aBoolean) {
    }
    @Override
    public void onFailure(Exception e) {
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        setSearchQuery(s);
        return true;
    }
    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }
    @Override
    public boolean onQueryTextChange(String s) {
        setSearchQuery(s);
        return true;
    }
    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        if (hasSearchQuery()){
            setSearchQuery(null);
        }
        return true;
    }
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.fragment_conversation);

        groupJid=getIntent().getStringExtra("com.dorvatec.footballfan.To");
        excludedJid=getIntent().getStringExtra("username");
        currentActivity=this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);

        emptyTextView = (EmojiTextView) findViewById(R.id.empty2);
        emptyTextView.setText(getString(R.string.no_contact_found));
        emptyTextView.setVisibility(View.VISIBLE);

        contactList = (ListView) findViewById(R.id.list);

        contactList.setEmptyView(emptyTextView);

        // Without contact sync, a second empty view shows a link. It restarts MainActivity with
        // extra id "5" and closes this screen. onResume hides the link once the database holds
        // contacts.
        if(!AppPreferences.isContactSync(GroupUpdateUserActivity.this)){
            emptyLinkView= (TextView) findViewById(R.id.empty);
            emptyLinkView.setText(getString(R.string.go_to_contact));
            emptyLinkView.setTextColor(getResources().getColor(R.color.hyperlink));
            emptyLinkView.setVisibility(View.VISIBLE);


            emptyLinkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(GroupUpdateUserActivity.this, MainActivity.class);
                    intent.putExtra("id", "5");
                    // NEW_TASK combined with CLEAR_TASK removes the existing activities of the
                    // task before MainActivity starts.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();


                   }
            });
        }






        fab= (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Each checked id is looked up by _id with all columns. A found contact's
                    // address, privacy values, receipt flag, status, avatar, email and number go
                    // to createGroupRoom, together with the group's nickname.
                    long[] positions = contactList.getCheckedItemIds();
                    if (positions != null) {
                        for (long position : positions) {

                            Cursor c = getContentResolver().query(ProviderContract.Contact.CONTENT_URI, null, "_id=?", (new String[]{String.valueOf(position)}), null);
                            try {
                            if (c.moveToFirst()) {

                               XmppManager.getInstance(GroupUpdateUserActivity.this).createGroupRoom(groupJid,c.getString(c.getColumnIndex("jid")), DatabaseHelper.getInstance(GroupUpdateUserActivity.this).getNickname(groupJid),c.getString(c.getColumnIndex("banternickname")), c.getInt(c.getColumnIndex("profilephoto")), c.getInt(c.getColumnIndex("profilestatus")),  c.getInt(c.getColumnIndex("profilestatus")), c.getInt(c.getColumnIndex("readreceipt")), c.getString(c.getColumnIndex("status")), c.getString(c.getColumnIndex("avatar")),c.getString(c.getColumnIndex("email")),c.getString(c.getColumnIndex("contactno")));

                            }
                            } finally {
                                // The cursor is closed in finally, so it is released even when a
                                // column lookup or the XMPP call throws.
                                c.close();
                            }

                        }

                        // The stored count grows by the number of checked ids, not by the number
                        // of rows found. For example, 7 stored and 3 checked saves 10.
                        int oldUserCount=DatabaseHelper.getInstance(GroupUpdateUserActivity.this).getFanCount(groupJid);
                        ContactProviderBatch.updateFanCount(GroupUpdateUserActivity.this,groupJid,oldUserCount+positions.length);

                    }

                } catch (Exception ce) {
                    ce.printStackTrace();
                }
                // The screen closes whether or not a step threw; errors are only printed.
                finish();

            }
        });

        fadeOutAnimation = AnimationUtils.makeOutAnimation(getBaseContext(),true);
        fadeInAnimation = AnimationUtils.makeInAnimation(getBaseContext(), false);

        // The button is shown as the slide-in starts and hidden only after the slide-out ends, so
        // it stays visible while it moves out.
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                fab.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fab.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Setup contact list
        contactList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        contactList.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onCreateActionMode(final android.view.ActionMode mode, android.view.Menu menu) {
                // No menu is inflated for this action mode; the floating button takes the place of
                // a Done action.
                mode.getMenuInflater();

                mode.setTitle(R.string.menuitem_groupchat);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, android.view.Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, android.view.MenuItem item) {
                switch (item.getItemId()) {

                    default: {
                        return false;
                    }
                }
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {

                // Leaving the action mode clears the checked rows, so the button slides out.
                fab.startAnimation(fadeOutAnimation);

            }

            @Override
            public void onItemCheckedStateChanged(android.view.ActionMode mode, int position, long id, boolean checked) {
                // a group holds at most 30 fans including the current members
                if (contactList.getCheckedItemCount()>30-DatabaseHelper.getInstance(GroupUpdateUserActivity.this).getRoomUserCount(groupJid)) {
                    // The limit is 30 minus getRoomUserCount, read from the database on every
                    // check. For example, a room with 26 users allows 4, and a fifth check is
                    // undone here with a toast that names the limit.
                    contactList.setItemChecked(position, false);
                    Toast.makeText(GroupUpdateUserActivity.this, "Can't add more than "+(30-DatabaseHelper.getInstance(GroupUpdateUserActivity.this).getRoomUserCount(groupJid))+" fans to the group.", Toast.LENGTH_SHORT).show();
                }else{
                    // The subtitle shows selected versus allowed, for example "2 of 4". The button
                    // slides in on a selection unless it is already shown, and slides out when the
                    // count drops to 0.
                    mode.setSubtitle(String.valueOf(contactList.getCheckedItemCount())+" of "+(30-DatabaseHelper.getInstance(GroupUpdateUserActivity.this).getRoomUserCount(groupJid)));
                    if(contactList.getCheckedItemCount()>0){
                        if(!fab.isShown()){
                            fab.startAnimation(fadeInAnimation);
                        }


                    }else{

                        fab.startAnimation(fadeOutAnimation);

                    }
                }



            }
        });

        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Header rows shift the reported position, so it is converted first, and taps on a
                // header give a negative value and are ignored.
                final int adjustPosition = position - contactList.getHeaderViewsCount();
                if (adjustPosition < 0) return;

                contactList.setItemChecked(adjustPosition, true);
            }
        });

        contactAdapter = new ContactCursorAdapter(GroupUpdateUserActivity.this, null);
        contactList.setAdapter(contactAdapter);
        getLoaderManager().initLoader(0, null, this);

    }
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

        final String[] CONTACT_FIELDS = new String[] { "_id", "jid", "nickname", "status", "hasapp", "contacttype", "share_info", "readreceipt", "profilephoto", "profilestatus", "lastseen", "avatar", "contactno", "email"};

        final String where;
        final String[] args2;

        // Each excluded address gets one "?"; for example, two addresses give "jid NOT IN (?,?)".
        // An empty list gives "NOT IN ()", which SQLite accepts and which then excludes nothing.
        final List<String> excludedJids = parseJidList(excludedJid);
        final StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < excludedJids.size(); i++) {
            placeholders.append(i == 0 ? "?" : ",?");
        }

        final String wherebase = "hasapp = ?" + " AND contacttype = ? "+" AND share_info = ? "+" AND jid NOT IN (" + placeholders+")";

        final List<String> argList = new ArrayList<>();

        if (hasSearchQuery()) {

            // Show name starting with query
            final String likePart = "nickname like ? ";
            where = likePart + " AND " + wherebase;
            argList.add(searchQuery + "%");
        } else {
            where = wherebase;
        }
        // The argument order must follow the placeholders: the optional LIKE pattern, then the
        // three 1s, then the excluded addresses.
        argList.add(String.valueOf(1));
        argList.add(String.valueOf(1));
        argList.add(String.valueOf(1));
        argList.addAll(excludedJids);
        args2 = argList.toArray(new String[argList.size()]);

        return new CursorLoader( GroupUpdateUserActivity.this, ProviderContract.Contact.CONTENT_URI,
                CONTACT_FIELDS, where, args2, "hasapp DESC, nickname ASC");
    }
    /**
     * Splits a comma-separated list into values, skipping commas and whitespace between items. A
     * value that opens with a single or double quote runs to the matching quote and keeps inner
     * commas. Other values run to the next comma and are trimmed. For example, a@x, 'b,c' gives
     * [a@x, b,c]. Null or blank input gives an empty list, and an unclosed quote runs to the end
     * of the text.
     */
    private static List<String> parseJidList(String list) {
        final List<String> values = new ArrayList<>();
        if (list == null) return values;
        int i = 0;
        final int n = list.length();
        while (i < n) {
            final char ch = list.charAt(i);
            if (ch == ',' || Character.isWhitespace(ch)) {
                i++;
                continue;
            }
            final StringBuilder value = new StringBuilder();
            if (ch == '\'' || ch == '"') {
                i++;
                while (i < n) {
                    final char cur = list.charAt(i++);
                    if (cur == ch) {
                        // A doubled quote stands for one literal quote, so 'it''s' reads as it's.
                        // A single quote ends the value.
                        if (i < n && list.charAt(i) == ch) {
                            value.append(ch);
                            i++;
                        } else {
                            break;
                        }
                    } else {
                        value.append(cur);
                    }
                }
                values.add(value.toString());
            } else {
                // An unquoted value stops only at a comma, so its inner spaces are kept and only
                // the ends are trimmed.
                while (i < n && list.charAt(i) != ',') {
                    value.append(list.charAt(i++));
                }
                values.add(value.toString().trim());
            }
        }
        return values;
    }
    @Override
    public void onLoadFinished(Loader loader, Object data) {

        // The raw LoaderCallbacks interface delivers the data as an Object, so it is cast to the
        // Cursor this loader produces.
        onContactsLoaded(loader, (Cursor)data);
    }
    @Override
    public void onLoaderReset(Loader loader) {

        contactAdapter.swapCursor(null);
    }
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {

        // Handle presses on the action bar items
        switch (item.getItemId()) {

            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so the contacts link disappears once the user returns with
        // contacts in the database. emptyLinkView stays null when contact sync was already on
        // during onCreate.
        if(DatabaseHelper.getInstance(GroupUpdateUserActivity.this).hasMyContacts()&&emptyLinkView!=null){

            emptyLinkView.setVisibility(View.GONE);
        }
    }
}
