package com.dorvatec.footballfan.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorvatec.footballfan.ChatActivity;
import com.dorvatec.footballfan.ContactActivity;
import com.dorvatec.footballfan.MainActivity;
import com.dorvatec.footballfan.PermissionActivity;
import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.adapters.ContactCursorAdapter2;
import com.dorvatec.footballfan.database.ProviderContract;
import com.dorvatec.footballfan.service.MessageService;

/**
 * The phone-book contacts (contacttype 1 rows kept by the contact sync), by name. Tapping one who
 * uses the app opens the chat with them; the others have an invite button that sends an SMS. Shown
 * as a tab without the contacts permission, it explains it (PermissionActivity type 6), asks for
 * it and, once granted, has MessageService sync the phone book.
 */
public class ContactsFragment extends PermissionFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int REQUEST_CONTACTS = 6;

    private ListView listView;
    private ContactCursorAdapter2 adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_contacts, container, false);
        listView = (ListView) root.findViewById(R.id.list);
        listView.setEmptyView(root.findViewById(R.id.empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openChat((Cursor) adapter.getItem(position));
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts with no cursor; onLoadFinished supplies one.
        adapter = new ContactCursorAdapter2(getActivity(), null);
        listView.setAdapter(adapter);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed() && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // MainActivity hands its results to currentFragment.
            MainActivity.currentFragment = this;
            getActivity().startActivityForResult(new Intent(getActivity(), PermissionActivity.class).putExtra("type", 6), REQUEST_CONTACTS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CONTACTS) {
            checkPermissions(new String[]{Manifest.permission.READ_CONTACTS}, R.string.contact_permisson, REQUEST_CONTACTS);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        getActivity().startService(new Intent("com.dorvatec.footballfan.intent.action.CONTACT_SYNC", null, getActivity(), MessageService.class));
    }

    @Override
    public void onPermissionsDenied(int requestCode) {
        // Nothing is synced; the tab explains and asks again the next time it is shown.
    }

    /**
     * Only contacts who use the app have a chat. Picking one on the new-chat screen also closes
     * that screen.
     */
    private void openChat(Cursor cursor) {
        if (cursor.getInt(cursor.getColumnIndex("hasapp")) != 1) {
            return;
        }
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("com.dorvatec.footballfan.To", cursor.getString(cursor.getColumnIndex("jid")));
        intent.putExtra("com.dorvatec.footballfan.chattype", 1);
        intent.putExtra("com.dorvatec.footballfan.shareinfo", cursor.getInt(cursor.getColumnIndex("share_info")));
        startActivity(intent);
        if (getActivity() instanceof ContactActivity) {
            getActivity().finish();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = new String[]{"_id", "jid", "nickname", "status", "hasapp", "share_info", "avatar"};
        // Sorted by nickname alone, as the adapter's alphabet index needs.
        return new CursorLoader(getActivity(), ProviderContract.Contact.CONTENT_URI, projection,
                "contacttype = ? AND ismycontact = ?", new String[]{String.valueOf(1), String.valueOf(1)},
                "nickname COLLATE NOCASE ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
        // The adapter's alphabet sections exist only once it has a cursor.
        listView.setFastScrollEnabled(true);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // swapCursor does not close the old cursor; the loader owns and closes it.
        adapter.swapCursor(null);
    }
}
