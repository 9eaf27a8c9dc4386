/*
 * Lets the user name a new group chat, pick up to 30 contacts from a searchable list, and create
 * the chat room. Contacts come from the contact provider through a loader. Each change in the
 * search text restarts that loader, and the new cursor is swapped into the list adapter. Checking
 * rows opens a multi-select action mode. Its Done action checks the network, the name and the
 * selection, rebuilds selectedUsers by querying each checked row by id, and runs CreateGroupTask.
 * That task creates the room off the UI thread, and on success it opens the chat for the new room
 * and closes this screen.
 */
package com.dorvatec.footballfan;

import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.InputFilter;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatec.footballfan.adapters.ContactCursorAdapter;
import com.dorvatec.footballfan.database.ProviderContract;
import com.dorvatec.footballfan.emojinew.input.EmojiTextInputController;
import com.dorvatec.footballfan.task.ApiResult;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.TrafficStatsHelper;
import com.dorvatec.footballfan.xmpp.XmppManager;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupAddUserActivity extends android.support.v7.app.AppCompatActivity implements
        LoaderManager.LoaderCallbacks,
        MenuItemCompat.OnActionExpandListener,
        SearchView.OnQueryTextListener,
        ApiResult.Callback<Boolean> {

    private static final String LOG_TAG = "GroupAddUserActivity";
    Animation outAnimation;
    private  TextView emptyTextView;
    private View emptyContainer;
    private ContactCursorAdapter contactAdapter;
    private String searchQuery;
    private ListView contactList;
    Animation inAnimation;
    private EmojiTextInputController groupNameInput;
    /**
     * Kept so the anonymous listeners and CreateGroupTask can pass this activity wherever a
     * Context is needed.
     */
    Context activityContext;
    /**
     * Each Done press refills it with one JSON object per checked contact found in the provider.
     * CreateGroupTask passes the whole array as the room's members.
     */
    JSONArray selectedUsers=new JSONArray();
    /**
     * Sets the visibility of the empty list message and its container
     */
    private void setEmptyVisibility(int visibility) {
        emptyTextView.setVisibility(visibility);
        emptyContainer.setVisibility(visibility);
    }

    /************************************************************************
     * Search
     ************************************************************************/

    private void setSearchQuery(String query) {
        // The query is stored before the restart because restartLoader rebuilds the loader through
        // onCreateLoader, which reads searchQuery to build the filter. Loader id 0 is the only one
        // this activity uses.
        searchQuery = query;
        getLoaderManager().restartLoader(0, null, this);
    }


    private boolean hasSearchQuery() {
        // Null and the empty string both mean no filter, so clearing the search text and
        // collapsing the search view lead to the same unfiltered list.
        return searchQuery != null && ! searchQuery.equals("");
    }

    public void onContactsLoaded(Loader<Cursor> loader, Cursor cursor) {
        // Called from onLoadFinished. swapCursor returns the previous cursor without closing it,
        // which leaves the loader in charge of each cursor's lifetime.
        contactAdapter.swapCursor(cursor);
    }

    /**
     * Neither ApiResult callback does anything here; CreateGroupTask reports the result of group
     * creation itself.
     */
    public void onSuccess(Boolean aBoolean) {

    }

    @Override
    public void onFailure(Exception e) {

    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Submitting and every keystroke both re-run the query, so the list filters as the user
        // types. Returning true marks the event as handled.
        setSearchQuery(s);
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        setEmptyVisibility(View.GONE);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        setSearchQuery(s);
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        setEmptyVisibility(View.GONE);
        // The loader restarts only when a filter is active, so collapsing an already empty search
        // does not reload the list.
        if (hasSearchQuery()){
            setSearchQuery(null);
        }
        return true;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_group_add_user);
        this.groupNameInput = new EmojiTextInputController(this);
        groupNameInput.getInputLayout().setHint(getString(R.string.group_hint));
        // The counter only displays the 25-character limit. The LengthFilter set below is what
        // actually rejects longer input.
        groupNameInput.getInputLayout().setCounterMaxLength(25);
        groupNameInput.getInputField().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
        groupNameInput.getInputField().setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});

        contactList = (ListView) this.findViewById(R.id.list);
        activityContext=this;

        outAnimation = AnimationUtils.makeOutAnimation(getBaseContext(),true);
        inAnimation = AnimationUtils.makeInAnimation(getBaseContext(), false);

        // Setup contact list
        contactList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        // In MULTIPLE_MODAL mode, the first checked row opens an action mode. This listener builds
        // that mode's Done button, validates and submits the selection, and enforces the
        // 30-contact cap.
        contactList.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onCreateActionMode(final android.view.ActionMode mode, final android.view.Menu menu) {
                mode.getMenuInflater().inflate(R.menu.change_number, menu);
                final MenuItem doneItem=menu.findItem(R.id.action_menu_done);
                // The menu item is shown as a text button layout. The click listener forwards
                // clicks on that view through performIdentifierAction, which delivers them to
                // onActionItemClicked with the Done id.
                doneItem.setActionView(R.layout.actionbar_text_button);
                ((TextView) doneItem.getActionView().findViewById(R.id.text1)).setText("Done");
                doneItem.getActionView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menu.performIdentifierAction(doneItem.getItemId(), 0);
                    }
                });

                mode.setTitle(R.string.menuitem_groupchat);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, android.view.Menu menu) {
                // Returning false reports that the menu did not change.
                return false;
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, android.view.MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_menu_done: {

                        String groupName;
                        try{
                            // The checks run in order: network, then an empty name, then no
                            // checked contacts. Each failure shows a toast and stops before any
                            // query. The network case returns true and the other two return false.
                            if(!TrafficStatsHelper.isNetworkConnected(activityContext)){
                                AppUtils.showToast(activityContext,R.string.internetconnection);
                                return true;
                            }
                            groupName=groupNameInput.getText().toString().trim();

                            // A name made only of spaces trims to length 0 and is rejected.
                            if(groupName.trim().length()==0){
                                AppUtils.showToast(activityContext,R.string.empty_group_name);
                                return false;
                            }
                            if(contactList.getCheckedItemIds().length==0){

                                AppUtils.showToast(activityContext,R.string.empty_users);
                                return false;
                            }


                        }catch (Exception e){
                            e.printStackTrace();
                            return true;
                        }

                        try {
                            // The array is recreated on every Done press, so retrying after an
                            // error does not add the same contacts twice.
                            selectedUsers = new JSONArray();
                            long[] positions = contactList.getCheckedItemIds();
                            if (positions != null) {
                                for (long position : positions) {

                                    // Each checked id gets its own single-row query with a null
                                    // projection, which makes every column available. An id with
                                    // no matching row is skipped because moveToFirst returns
                                    // false.
                                    Cursor c = getContentResolver().query(ProviderContract.Contact.CONTENT_URI, null, "_id=?", (new String[]{String.valueOf(position)}), null);
                                    try {

                                    if (c.moveToFirst()) {
                                        JSONObject data=new JSONObject();

                                        // privacy settings are stored as indexes into the privacy level names
                                        data.put("username",c.getString(c.getColumnIndex("jid")));
                                        data.put("nickname",c.getString(c.getColumnIndex("nickname")));
                                        // The stored integer is an index into the privacy_levels
                                        // array; for example, a stored 1 becomes the second entry.
                                        // An index outside the array throws, which reaches the
                                        // outer catch and shows the generic toast.
                                        data.put("profilephoto",Arrays.asList(getResources().getStringArray(R.array.privacy_levels)).get(c.getInt(c.getColumnIndex("profilephoto"))));

                                        data.put("profilestatus",Arrays.asList(getResources().getStringArray(R.array.privacy_levels)).get(c.getInt(c.getColumnIndex("profilestatus"))));
                                        data.put("lastseen",Arrays.asList(getResources().getStringArray(R.array.privacy_levels)).get(c.getInt(c.getColumnIndex("lastseen"))));

                                        // The receipt flag is stored as an int: 1 becomes "Yes"
                                        // and any other value becomes "No".
                                        data.put("readreciept",c.getInt(c.getColumnIndex("readreceipt"))==1?"Yes":"No");

                                        data.put("status",c.getString(c.getColumnIndex("status")));
                                        data.put("avatar",c.getString(c.getColumnIndex("avatar")));
                                        selectedUsers.put(data);

                                    }
                                    } finally {
                                        // The cursor is closed in finally, so it is released even
                                        // when a column lookup or a JSON put throws.
                                        c.close();
                                    }

                                }

                            }


                            // The task reads selectedUsers in the background, so the array must be
                            // complete before execute is called.
                            new CreateGroupTask(groupName).execute();
                        } catch (Exception ce) {
                            ce.printStackTrace();
                            AppUtils.showToast(activityContext, R.string.something);
                        }
                        return true;
                    }
                    default: {
                        return false;
                    }
                }
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {
                // Nothing to do here
            }

            @Override
            public void onItemCheckedStateChanged(android.view.ActionMode mode, int position, long id, boolean checked) {

                    // This runs after the list has recorded the new check. The 31st check
                    // therefore raises the count to 31 and is undone at once. Unchecking it fires
                    // this callback again with 30, which shows "30 of 30". Otherwise the subtitle
                    // shows the running count, for example "5 of 30".
                    if (contactList.getCheckedItemCount()>30) {
                        contactList.setItemChecked(position, false);
                        AppUtils.showToast(activityContext,"Can't add more than 30 fans to the group.");
                    }else{
                        mode.setSubtitle(String.valueOf(contactList.getCheckedItemCount())+" of 30");
                    }

            }
        });

        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Header rows shift the reported position, so it is converted first, and taps on a
                // header give a negative value and are ignored. A tap only ever checks a row.
                final int adjustPosition = position - contactList.getHeaderViewsCount();
                if (adjustPosition < 0) return;

                contactList.setItemChecked(adjustPosition, true);
            }
        });

        // The adapter starts without a cursor. initLoader runs the first query, and onLoadFinished
        // supplies the rows.
        contactAdapter = new ContactCursorAdapter(activityContext, null);
        contactList.setAdapter(contactAdapter);
        getLoaderManager().initLoader(0, null, this);

    }



    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {


        final String[] CONTACT_FIELDS = new String[] { "_id", "jid", "nickname", "status", "hasapp", "contacttype", "share_info", "readreceipt", "profilephoto", "profilestatus", "lastseen", "avatar", "contactno", "email" };

        final String where;
        final String[] args2;

        // Only contacts whose hasapp, contacttype and share_info values all equal 1 are listed.
        final String wherebase = "hasapp = ?" + " AND contacttype = ? "+" AND share_info = ? ";



        if (hasSearchQuery()) {

            // Show name starting with query
            final String likePart = "nickname like ? ";
            where = likePart + " AND " + wherebase;
            // The arguments follow the placeholders in order: the LIKE pattern first, then the
            // three 1s. For example, the query "Jo" becomes "Jo%", which matches nicknames that
            // start with Jo.
            args2 = new String[] {searchQuery + "%", String.valueOf(1), String.valueOf(1),String.valueOf(1)};
        } else {
            where = wherebase;
            args2 = new String[] {String.valueOf(1), String.valueOf(1),String.valueOf(1)};
        }

        // Rows are sorted by hasapp descending, then nickname ascending. Because the filter keeps
        // only hasapp 1, the nickname order decides.
        return new CursorLoader( activityContext, ProviderContract.Contact.CONTENT_URI,
                CONTACT_FIELDS, where, args2, "hasapp DESC, nickname ASC");
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {

        // The raw LoaderCallbacks interface delivers the data as an Object, so it is cast to the
        // Cursor this loader produces.
        onContactsLoaded(loader, (Cursor)data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

        // Removing the cursor on reset stops the adapter from reading one the loader is about to
        // release.
        contactAdapter.swapCursor(null);
    }


    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {

        // The keyboard is hidden before any menu item is handled, including Up.
        AppUtils.hideKeyboard(this);
        // Handle presses on the action bar items
        switch (item.getItemId()) {

            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Async task to create group
     */


    private class CreateGroupTask extends AsyncTask<String, Void, String> {

        private ProgressDialog progressDialog;
        /**
         * errorMessage doubles as the outcome flag: it is empty after createRoom succeeds and
         * holds a message after any exception.
         */
        String groupName,errorMessage;

        CreateGroupTask(String groupName) {
            this.groupName = groupName;
        }

        @Override
        protected String doInBackground(String... results) {
            try {

                JSONObject meta=new JSONObject();
                meta.put("supportteam", 0);
                meta.put("opponentteam", 0);
                meta.put("roomtype","group");

                // random room name on the conference service
                String generatedRoomJid= AppUtils.generateRandomString()+"@conference.xmpp.example";

                // The last argument is one more than the number of selected contacts; for example,
                // 3 selected contacts pass 4. The room address is a random string under the
                // conference service.
                XmppManager.getInstance(activityContext).createRoom(generatedRoomJid,groupName,selectedUsers,meta,4,selectedUsers.length()+1);
                errorMessage="";
                return generatedRoomJid;
            } catch (Exception e) {
                // On failure, the message is returned in place of a room address. onGroupCreated
                // tells the two apart by errorMessage, not by this value.
                errorMessage=getResources().getString(R.string.something);
                return errorMessage;
            }
        }

        protected void onProgressValues(Void... progress) {

        }

        protected void onGroupCreated(String jID) {
            // Runs on the UI thread through onPostExecute. The dialog is dismissed first, whatever
            // the outcome.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            if (!errorMessage.isEmpty()) {
                AppUtils.showToast(activityContext,errorMessage);
            } else {
                // On success, opens the chat for the new room address, then finishes this screen
                // and any recorded ContactActivity instance, so neither picker stays on the back
                // stack.
                Intent intent = new Intent(activityContext, ChatActivity.class);
                intent.putExtra("com.dorvatec.footballfan.To", jID);
                intent.putExtra("com.dorvatec.footballfan.chattype", 4);
                startActivity(intent);
                finish();

                if (ContactActivity.activeInstance != null)
                    ContactActivity.activeInstance.finish();
                finish();

            }
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so it blocks input while the room is being created.
            this.progressDialog = ProgressDialog.show(activityContext, null,
                    getResources().getString(R.string.pleasewait));
            this.progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(final String result) {
            onGroupCreated(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            onProgressValues(values);
        }


    }
}
