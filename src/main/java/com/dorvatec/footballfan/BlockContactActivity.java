package com.dorvatec.footballfan;

import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatec.footballfan.adapters.BlockedUsersAdapter;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.database.ProviderContract;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.TrafficStatsHelper;
import com.dorvatec.footballfan.xmpp.XmppManager;

/**
 * The blocked list from the provider's blockcontact table: fans blocked one to one and users
 * blocked in banter rooms and groups. The button adds fans picked in BlockAddUserActivity; a tap on
 * a row offers to unblock it. The list follows the table, so it updates after either.
 */
public class BlockContactActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {

    /**
     * Request code of BlockAddUserActivity, which returns the contact row ids under "ids".
     */
    final int REQUEST_BLOCK = 1;
    ListView blockedList;
    TextView emptyText;
    FloatingActionButton addButton;
    BlockedUsersAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blockcontact);
        getSupportActionBar().setTitle(R.string.label_blocked_contacts);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);

        blockedList = (ListView) findViewById(R.id.list);
        emptyText = (TextView) findViewById(R.id.empty);
        addButton = (FloatingActionButton) findViewById(R.id.fab);

        emptyText.setText(R.string.no_blocked_contacts);
        blockedList.setEmptyView(emptyText);
        adapter = new BlockedUsersAdapter(this, null);
        blockedList.setAdapter(adapter);
        blockedList.setOnItemClickListener(this);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(BlockContactActivity.this, BlockAddUserActivity.class), REQUEST_BLOCK);
            }
        });

        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] columns = new String[]{
                "_id",
                "jid",
                "contacttype",
                "roomjid",
                "roomname"
        };
        // BlockedUsersAdapter labels each run of one contact type, so the rows come grouped by it.
        return new CursorLoader(this, ProviderContract.BlockContact.CONTENT_URI,
                columns, null, null, "contacttype ASC, _id DESC");
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        adapter.swapCursor((Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        adapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) adapter.getItem(position);
        final String jid = cursor.getString(cursor.getColumnIndex("jid"));
        final String roomJid = cursor.getString(cursor.getColumnIndex("roomjid"));
        final int contactType = cursor.getInt(cursor.getColumnIndex("contacttype"));

        String name = DatabaseHelper.getInstance(this).getContactName(jid);
        if (name == null) {
            name = jid.split("@")[0];
        }
        new AlertDialog.Builder(this).setTitle("Unblock")
                .setMessage("Do you really want to unblock " + name + "?")
                .setCancelable(false)
                .setPositiveButton(R.string.yes_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!TrafficStatsHelper.isNetworkConnected(BlockContactActivity.this)) {
                            AppUtils.showToast(BlockContactActivity.this, R.string.Please_be_online_to_unblock_this_user);
                            return;
                        }
                        // The unblock requests go to the server from this click handler, as in
                        // UserActivity.
                        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
                        // A fan blocked one to one has the row (jid, jid, 1); a user blocked in a
                        // banter room (2) or a group (4) has the room's jid as roomjid.
                        if (contactType == 1) {
                            XmppManager.getInstance(BlockContactActivity.this).unblockUser(jid);
                        } else {
                            XmppManager.getInstance(BlockContactActivity.this).unblockUserInRoom(roomJid, contactType, jid, false);
                        }
                    }
                })
                .setNegativeButton(R.string.no_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Blocks each contact picked in BlockAddUserActivity, by its contact row id.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_BLOCK) {
            long[] ids = data.getLongArrayExtra("ids");
            if (!TrafficStatsHelper.isNetworkConnected(this)) {
                AppUtils.showToast(this, R.string.internetconnection);
                return;
            }
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            for (long contactId : ids) {
                Cursor contactCursor = getContentResolver().query(
                        ContentUris.withAppendedId(ProviderContract.Contact.CONTENT_URI, contactId),
                        new String[]{"jid", "nickname"}, null, null, null);
                if (contactCursor.moveToFirst()) {
                    XmppManager.getInstance(this).blockUser(
                            contactCursor.getString(contactCursor.getColumnIndex("jid")),
                            contactCursor.getString(contactCursor.getColumnIndex("nickname")));
                }
                contactCursor.close();
            }
        }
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
