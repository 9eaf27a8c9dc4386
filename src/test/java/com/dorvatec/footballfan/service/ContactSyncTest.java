package com.dorvatec.footballfan.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.dorvatec.footballfan.Fans;
import com.dorvatec.footballfan.PhoneBookProvider;
import com.dorvatec.footballfan.ServerAccounts;
import com.dorvatec.footballfan.database.ProviderContract;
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

@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    private ServiceController<MessageService> service;
    private ServiceController<ContactWatchService> watcher;

    @Before
    public void setUp() throws Exception {
        ServerAccounts.reset();
        // A sync of an earlier test's login may still wait for its server's answer.
        XmppManager.contactSyncing = false;
        Robolectric.setupContentProvider(PhoneBookProvider.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @After
    public void tearDown() {
        if (watcher != null) watcher.destroy();
        if (service != null) service.destroy();
    }

    @Test
    public void phoneContactsWhoAreFansBecomeContactsAndRosterEntries() throws Exception {
        String bob = Fans.register(context);
        String dan = Fans.register(context);
        Fans.register(context);
        PhoneBookProvider.add(resolver, "Bob", Fans.localNumber(bob));
        PhoneBookProvider.add(resolver, "Carol", "+44 7700 900 111");

        // The login runs XmppManager.initialise, whose first contact sync asks synccontacts.
        service = ServerAccounts.connect(context);
        assertTrue(ServerAccounts.waitFor(() -> {
            ServerAccounts.deliverStartedIntents(service);
            return AppPreferences.isContactSync(context);
        }));
        String bobJid = bob + "@" + Fans.DOMAIN;
        assertEquals("Bob|1|" + Fans.mobileWithCc(bob), contact("jid=?", bobJid));
        assertNotNull(XmppManager.getInstance(context).getRoster().getEntry(bobJid));
        assertEquals("Carol|0|+447700900111", contact("contactwithcc=?", "+447700900111"));

        // Later logins watch the phone book: a contact added then is synced by ContactsObserver.
        watcher = Robolectric.buildService(ContactWatchService.class).create().startCommand(0, 1);
        assertTrue(ServerAccounts.waitFor(() -> !shadowOf(resolver)
                .getContentObservers(ContactsContract.Contacts.CONTENT_URI).isEmpty()));
        PhoneBookProvider.add(resolver, "Dan", Fans.localNumber(dan));
        String danJid = dan + "@" + Fans.DOMAIN;
        assertTrue(ServerAccounts.waitFor(() -> ("Dan|1|" + Fans.mobileWithCc(dan)).equals(contact("jid=?", danJid))));
        assertNotNull(XmppManager.getInstance(context).getRoster().getEntry(danJid));
    }

    /**
     * Name, hasapp and number of the phone-book contact that matches.
     */
    private String contact(String selection, String arg) {
        Cursor cursor = resolver.query(ProviderContract.Contact.CONTENT_URI,
                new String[]{"nickname", "hasapp", "contactwithcc"}, selection + " AND contacttype=1",
                new String[]{arg}, null);
        String row = cursor.moveToFirst() ? cursor.getString(0) + "|" + cursor.getInt(1) + "|" + cursor.getString(2) : null;
        cursor.close();
        return row;
    }
}
