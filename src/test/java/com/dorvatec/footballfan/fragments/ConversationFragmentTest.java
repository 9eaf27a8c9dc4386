package com.dorvatec.footballfan.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatec.footballfan.Fans;
import com.dorvatec.footballfan.MainActivity;
import com.dorvatec.footballfan.PhoneBookProvider;
import com.dorvatec.footballfan.Phones;
import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.ServerAccounts;
import com.dorvatec.footballfan.database.ProviderContract;
import com.dorvatec.footballfan.service.MessageService;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.xmpp.XmppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    private ServiceController<MessageService> service;
    private Phones.Peer bobPhone, danPhone;

    @Before
    public void setUp() throws Exception {
        ServerAccounts.reset();
        // A sync of an earlier test's login may still wait for its server's answer.
        XmppManager.contactSyncing = false;
        Robolectric.setupContentProvider(PhoneBookProvider.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @After
    public void tearDown() throws Exception {
        if (bobPhone != null) bobPhone.close();
        if (danPhone != null) danPhone.close();
        if (service != null) service.destroy();
    }

    @Test
    public void chatsAreListedByLastMessageWithUnreadCountsAndCanBeSearchedAndDeleted() throws Exception {
        String bob = Fans.register(context);
        String dan = Fans.register(context);
        String me = Fans.register(context);
        String bobJid = bob + "@" + Fans.DOMAIN;
        String danJid = dan + "@" + Fans.DOMAIN;
        String myJid = me + "@" + Fans.DOMAIN;
        PhoneBookProvider.add(resolver, "Bob", Fans.localNumber(bob));
        PhoneBookProvider.add(resolver, "Dan", Fans.localNumber(dan));
        service = ServerAccounts.connect(context);
        assertTrue(ServerAccounts.waitFor(() -> {
            ServerAccounts.deliverStartedIntents(service);
            return AppPreferences.isContactSync(context);
        }));

        // Bob writes twice, then Dan once.
        bobPhone = new Phones.Peer(bob);
        bobPhone.sendText(myJid, "Did you see the match?");
        bobPhone.sendText(myJid, "What a finish");
        assertTrue(ServerAccounts.waitFor(() -> {
            ServerAccounts.deliverStartedIntents(service);
            return rows(ProviderContract.Message.CONTENT_URI, bobJid) == 2;
        }));
        danPhone = new Phones.Peer(dan);
        danPhone.sendText(myJid, "Tickets for Saturday?");
        assertTrue(ServerAccounts.waitFor(() -> {
            ServerAccounts.deliverStartedIntents(service);
            return rows(ProviderContract.Message.CONTENT_URI, danJid) == 1;
        }));
        // The senders, contacts from the phone book, stay one contact each.
        assertEquals(1, rows(ProviderContract.Contact.CONTENT_URI, bobJid));
        assertEquals(1, rows(ProviderContract.Contact.CONTENT_URI, danJid));

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("id", "4")).setup().get();
        ListView list = conversationList(main);
        // Below the list's spacer row: the newest chat first, each with its unread count.
        ServerAccounts.waitFor(() -> rows(list).equals("Dan:1:Tickets for Saturday? Bob:2:What a finish "));
        assertEquals("Dan:1:Tickets for Saturday? Bob:2:What a finish ", rows(list));

        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        search.setQuery("Bo", false);
        ServerAccounts.waitFor(() -> rows(list).equals("Bob:2:What a finish "));
        assertEquals("Bob:2:What a finish ", rows(list));
        search.setQuery("", false);
        assertTrue(ServerAccounts.waitFor(() -> list.getCount() == 3));

        // Deleting Bob's chat removes it with its messages.
        list.setItemChecked(2, true);
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        ServerAccounts.waitFor(() -> rows(list).equals("Dan:1:Tickets for Saturday? "));
        assertEquals("Dan:1:Tickets for Saturday? ", rows(list));
        assertEquals(0, rows(ProviderContract.Message.CONTENT_URI, bobJid));
        assertEquals(1, rows(ProviderContract.Message.CONTENT_URI, danJid));
    }

    private static ListView conversationList(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ConversationFragment) {
                return (ListView) fragment.getView().findViewById(R.id.list);
            }
        }
        return null;
    }

    /**
     * Name, unread count and last message of each listed chat.
     */
    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 1; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.tv_nickname)).getText()).append(':')
                    .append(((TextView) row.findViewById(R.id.tv_unread_count)).getText()).append(':')
                    .append(((TextView) row.findViewById(R.id.tv_message)).getText()).append(' ');
        }
        return rows.toString();
    }

    /**
     * The rows of the table (messages, contacts) that belong to the JID.
     */
    private int rows(Uri table, String jid) {
        Cursor cursor = resolver.query(table, null, "jid=?", new String[]{jid}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
