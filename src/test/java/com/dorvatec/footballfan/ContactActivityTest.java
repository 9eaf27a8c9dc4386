package com.dorvatec.footballfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.dorvatec.footballfan.service.MessageService;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.xmpp.XmppManager;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    private ServiceController<MessageService> service;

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
        if (service != null) service.destroy();
    }

    @Test
    public void newChatListsContactsOpensTheChatOfAFanAndInvitesOthersBySms() throws Exception {
        String bob = Fans.register(context);
        Fans.register(context);
        PhoneBookProvider.add(resolver, "Bob", Fans.localNumber(bob));
        PhoneBookProvider.add(resolver, "Carol", "+44 7700 900 222");
        service = ServerAccounts.connect(context);
        assertTrue(ServerAccounts.waitFor(() -> {
            ServerAccounts.deliverStartedIntents(service);
            return AppPreferences.isContactSync(context);
        }));

        // The chats tab's new-chat button opens the contacts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("id", "4")).setup().get();
        main.findViewById(R.id.newchat).performClick();
        Intent newChat = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), newChat.getComponent().getClassName());
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class, newChat).setup().get();
        ListView list = (ListView) contacts.findViewById(R.id.list);
        assertTrue(ServerAccounts.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        View bobRow = list.getAdapter().getView(0, null, list);
        View carolRow = list.getAdapter().getView(1, null, list);
        assertEquals("Bob", ((TextView) bobRow.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals(View.GONE, bobRow.findViewById(R.id.tv_invite).getVisibility());
        assertEquals("Carol", ((TextView) carolRow.findViewById(R.id.tv_nickname)).getText().toString());

        // Carol does not use the app: her invite goes out by SMS (the phone can send one).
        phoneCanSendSms();
        carolRow.findViewById(R.id.tv_invite).performClick();
        assertEquals("+447700900222", shadowOf(SmsManager.getDefault())
                .getLastSentMultipartTextMessageParams().getDestinationAddress());

        // Carol's row opens nothing; Bob's opens his chat and closes the contacts.
        shadowOf(list).performItemClick(1);
        assertEquals(null, shadowOf(contacts).getNextStartedActivity());
        shadowOf(list).performItemClick(0);
        Intent chat = shadowOf(contacts).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob + "@" + Fans.DOMAIN, chat.getStringExtra("com.dorvatec.footballfan.To"));
        assertEquals(1, chat.getIntExtra("com.dorvatec.footballfan.chattype", 0));
        assertTrue(contacts.isFinishing());
    }

    /**
     * The phone's SMS service, which Robolectric lacks (SmsManager.divideMessage asks it for the
     * subscription); the sending itself is recorded by Robolectric's SmsManager.
     */
    private static void phoneCanSendSms() {
        Binder binder = new Binder();
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(
                ISms.class.getClassLoader(), new Class<?>[]{ISms.class}, (proxy, method, args) ->
                        method.getName().equals("asBinder") ? binder : method.getReturnType() == int.class ? (Object) 0
                                : method.getReturnType() == boolean.class ? (Object) false : null));
    }
}
