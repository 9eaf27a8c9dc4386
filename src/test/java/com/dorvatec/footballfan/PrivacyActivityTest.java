package com.dorvatec.footballfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatec.footballfan.service.MessageService;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.xmpp.XmppManager;

import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Job 2: account and privacy. Each level lands in its own field of the own vCard and decides what
 * another user's contact info shows; the read-receipt switch stops the read marks.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    private Phones app;
    private Phones.Peer bob;
    private ServiceController<MessageService> viewer;

    @After
    public void tearDown() throws Exception {
        if (bob != null) bob.close();
        if (app != null) app.close();
        if (viewer != null) viewer.destroy();
        ServerAccounts.reset();
    }

    @Test
    public void eachLevelLandsInItsOwnFieldAndRulesWhatOthersSee() throws Exception {
        app = Phones.login();
        bob = new Phones.Peer("Bob", 2);
        XmppManager.getInstance(app.context).setStatus("Up the Rovers");
        XmppManager.getInstance(app.context).sendAvatarUpdate("http://api.example/api/logos/category1.png");

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app.context, MainActivity.class).putExtra("id", "6")).setup().get();
        main.findViewById(R.id.account).performClick();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, app.started(AccountActivity.class)).setup().get();
        account.findViewById(R.id.privacy).performClick();
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, app.started(PrivacyActivity.class)).setup().get();

        choose(privacy, R.id.lastseen, 2);
        choose(privacy, R.id.profilepic, 2);
        choose(privacy, R.id.mobile, 0);
        choose(privacy, R.id.email, 2);
        choose(privacy, R.id.status, 1);
        assertEquals("Nobody Nobody Everyone Nobody My Contacts", text(privacy, R.id.lastseen_status) + " "
                + text(privacy, R.id.profilepic_status) + " " + text(privacy, R.id.mobile_status) + " "
                + text(privacy, R.id.email_status) + " " + text(privacy, R.id.status_status));
        assertEquals("2 2 0 2 1", AppPreferences.getLastSeen(app.context) + " " + AppPreferences.getProfilePhoto(app.context)
                + " " + AppPreferences.getProfileMobile(app.context) + " " + AppPreferences.getProfileEmail(app.context)
                + " " + AppPreferences.getProfileStatus(app.context));
        VCard vCard = new VCard();
        vCard.load(bob.connection, app.jid());
        assertEquals("Nobody Nobody Everyone Nobody my contacts", vCard.getField("lastseen") + " "
                + vCard.getField("profilephoto") + " " + vCard.getField("profilemobile") + " "
                + vCard.getField("profileemail") + " " + vCard.getField("profilestatus"));

        // Read receipts off: a message Bob sent is read without a read mark going back.
        BlockingQueue<Message> atBob = new LinkedBlockingQueue<>();
        bob.connection.addPacketListener((Packet packet) -> atBob.add((Message) packet), new MessageTypeFilter(Message.Type.normal));
        privacy.findViewById(R.id.readreceipt).performClick();
        assertFalse(((CheckBox) privacy.findViewById(R.id.readreceipt_checkbox)).isChecked());
        assertFalse(AppPreferences.isReadReceipt(app.context));
        vCard.load(bob.connection, app.jid());
        assertEquals("No", vCard.getField("readreciept"));
        bob.sendText(app.jid(), "Did you see it?");
        assertTrue(app.runUntil(() -> app.messages(bob.jid()).contains("Did you see it?")));
        Robolectric.buildActivity(ChatActivity.class, new Intent(app.context, ChatActivity.class)
                .putExtra("com.dorvatec.footballfan.To", bob.jid())
                .putExtra("com.dorvatec.footballfan.chattype", 1)).setup();
        Message seen = atBob.poll(15, TimeUnit.SECONDS);
        assertNotNull("the chat was not read", seen);
        assertFalse(seen.toXML().toString(), seen.toXML().toString().contains("urn:xmpp:read"));

        // Another user's contact info of this user: the mobile number only.
        String alice = app.username;
        app.close();
        app = null;
        ServerAccounts.reset();
        Context context = RuntimeEnvironment.getApplication();
        Fans.register(context);
        viewer = ServerAccounts.connect(context);
        UserActivity info = Robolectric.buildActivity(UserActivity.class, new Intent(context, UserActivity.class)
                .putExtra("com.dorvatec.footballfan.To", alice + "@" + Fans.DOMAIN)
                .putExtra("com.dorvatec.footballfan.chattype", 1)).setup().get();
        assertEquals(alice.substring(2), text(info, R.id.mobile_title));
        assertEquals(info.getString(R.string.privacy_hidden), text(info, R.id.email_title));
        assertEquals("", text(info, R.id.status_title));
        // No photo to open: a tap on the avatar opens nothing.
        shadowOf(info).clearNextStartedActivities();
        info.findViewById(R.id.image).performClick();
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    /** Opens the card's dialog, checks the level and confirms it. */
    private static void choose(Activity activity, int card, int level) {
        activity.findViewById(card).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView levels = dialog.getListView();
        levels.performItemClick(levels.getChildAt(level), level, level);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
