package com.dorvatec.footballfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.fragments.ProfileSettingFragment;
import com.dorvatec.footballfan.service.MessageService;
import com.dorvatec.footballfan.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BlockContactActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ServiceController<MessageService> service;
    private ActivityController<MainActivity> main;
    private final List<Phones.Peer> peers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ServerAccounts.reset();
        Robolectric.setupContentProvider(PhoneBookProvider.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @After
    public void tearDown() throws Exception {
        if (main != null) {
            main.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        for (Phones.Peer peer : peers) {
            peer.close();
        }
        ServerAccounts.reset();
    }

    @Test
    public void pickedFansAreBlockedAndToldUnblockingRemovesOneAndANewLoginRestoresTheList() throws Exception {
        String user = Fans.register(context);
        Phones.Peer bob = peer("Bob");
        Phones.Peer dan = peer("Dan");
        PhoneBookProvider.add(context.getContentResolver(), "Bob", Fans.localNumber(bob.username));
        PhoneBookProvider.add(context.getContentResolver(), "Dan", Fans.localNumber(dan.username));
        // The login's set-up finds both in the phone book.
        service = AppRestart.login(context);

        main = MainTab.open(6);
        MainTab.fragment(main.get(), ProfileSettingFragment.class).getView().findViewById(R.id.account).performClick();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, started(AccountActivity.class)).setup().get();
        account.findViewById(R.id.privacy).performClick();
        ActivityController<PrivacyActivity> privacy = Robolectric.buildActivity(PrivacyActivity.class, started(PrivacyActivity.class)).setup();
        TextView blockedCount = (TextView) privacy.get().findViewById(R.id.block_title);
        assertEquals("Blocked contacts: None", blockedCount.getText().toString());
        privacy.get().findViewById(R.id.blockcontact).performClick();
        BlockContactActivity blocked = Robolectric.buildActivity(BlockContactActivity.class, started(BlockContactActivity.class)).setup().get();

        // Both fans picked in BlockAddUserActivity are blocked, and each is told.
        blocked.findViewById(R.id.fab).performClick();
        Intent pick = shadowOf(blocked).getNextStartedActivity();
        BlockAddUserActivity add = Robolectric.buildActivity(BlockAddUserActivity.class, pick).setup().get();
        ListView fans = (ListView) add.findViewById(R.id.list);
        assertTrue(ServerAccounts.waitFor(() -> fans.getCount() == 2));
        fans.performItemClick(null, 0, fans.getItemIdAtPosition(0));
        fans.performItemClick(null, 1, fans.getItemIdAtPosition(1));
        add.findViewById(R.id.fab).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(blocked).receiveResult(pick, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        assertNotNull(bob.nextBody("type", "userblock"));
        assertNotNull(dan.nextBody("type", "userblock"));
        ListView list = (ListView) blocked.findViewById(R.id.list);
        assertTrue(ServerAccounts.waitFor(() -> names(list).equals("Bob,Dan")));
        assertEquals(context.getString(R.string.blocked_fans), text(row(list, 0), R.id.blocked_type));

        // Unblocking Dan.
        list.performItemClick(null, rowOf(list, "Dan"), 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dan.nextBody("type", "userunblock"));
        assertTrue(ServerAccounts.waitFor(() -> names(list).equals("Bob")));
        privacy.pause().resume();
        assertEquals("Blocked contacts: 1", blockedCount.getText().toString());

        // A new login with nothing kept on the phone: blockusers restores the list.
        service.destroy();
        AppPreferences.getPrefs(context).edit().clear().commit();
        DatabaseHelper.getInstance(context).clearAllData();
        AppPreferences.saveCredentials(context, user, ServerAccounts.PASSWORD);
        service = AppRestart.login(context);
        ListView restored = (ListView) Robolectric.buildActivity(BlockContactActivity.class).setup().get().findViewById(R.id.list);
        assertTrue(ServerAccounts.waitFor(() -> names(restored).equals("Bob")));
    }

    private Phones.Peer peer(String name) throws Exception {
        Phones.Peer peer = new Phones.Peer(name, 2);
        peers.add(peer);
        return peer;
    }

    private static Intent started(Class<?> cls) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The names of the blocked fans, sorted, joined by commas. */
    private static String names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(text(row(list, i), R.id.tv_nickname_one_to_one));
        }
        Collections.sort(names);
        return String.join(",", names);
    }

    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(text(row(list, i), R.id.tv_nickname_one_to_one))) {
                return i;
            }
        }
        throw new AssertionError("no " + name);
    }
}
