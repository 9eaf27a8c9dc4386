package com.dorvatec.footballfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.NotificationHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 4: notification settings. Who may alert (all, contacts, nobody) per kind of chat decides
 * whether an incoming message alerts; the conversation tones, vibrate, popup and light choices
 * are stored.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    private Phones app;
    private Phones.Peer bob;

    @Before
    public void setUp() {
        // NotificationHelper keeps the first NotificationManager it was given.
        ReflectionHelpers.setStaticField(NotificationHelper.class, "notificationManager", null);
    }

    @After
    public void tearDown() throws Exception {
        if (bob != null) bob.close();
        if (app != null) app.close();
        ServerAccounts.reset();
    }

    @Test
    public void choicesAreStoredAndDecideTheAlerts() throws Exception {
        app = Phones.login();
        bob = new Phones.Peer("Bob", 2);
        assertTrue(app.runUntil(() -> AppPreferences.isPrimaryTeam(app.context)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app.context, MainActivity.class).putExtra("id", "6")).setup().get();
        main.findViewById(R.id.notify).performClick();
        NotificationActivity settings = Robolectric.buildActivity(NotificationActivity.class,
                app.started(NotificationActivity.class)).setup().get();
        NotificationManager notifications = (NotificationManager) app.context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Messages from nobody: Bob's message comes in without an alert.
        choose(settings, R.id.msg_notify, 2, true);
        choose(settings, R.id.grp_notify, 1, true);
        choose(settings, R.id.banter_notify, 2, true);
        assertEquals("2 1 2", AppPreferences.getMsgNotify(app.context) + " " + AppPreferences.getGrpNotify(app.context)
                + " " + AppPreferences.getBanterNotify(app.context));
        assertEquals("Nobody", text(settings, R.id.msg_notify_status));
        bob.sendText(app.jid(), "Anyone there?");
        assertTrue(app.runUntil(() -> app.messages(bob.jid()).contains("Anyone there?")));
        app.runFor(500);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // The conversation tones are switched off and on again.
        settings.findViewById(R.id.contone).performClick();
        assertFalse(AppPreferences.isContOne(app.context));
        settings.findViewById(R.id.contone).performClick();
        assertTrue(AppPreferences.isContOne(app.context));

        // Messages from everyone, with a popup always, a long vibration and a red light.
        choose(settings, R.id.msg_notify, 0, true);
        choose(settings, R.id.msgpopup, 3, false);
        choose(settings, R.id.msgvibrate, 3, false);
        choose(settings, R.id.msglight, 2, false);
        choose(settings, R.id.grppopup, 1, false);
        choose(settings, R.id.bantervibrate, 1, false);
        choose(settings, R.id.banterlight, 4, false);
        choose(settings, R.id.fanpopup, 1, false);
        assertEquals("0 3 3 2", AppPreferences.getMsgNotify(app.context) + " " + AppPreferences.getMsgPopup(app.context)
                + " " + AppPreferences.getMsgVibrate(app.context) + " " + AppPreferences.getMsgLight(app.context));
        assertEquals("1 1 4", AppPreferences.getGrpPopup(app.context) + " " + AppPreferences.getBanterVibrate(app.context)
                + " " + AppPreferences.getBanterLight(app.context));
        assertEquals("Always show popup Long Red", text(settings, R.id.msgpopup_status) + " "
                + text(settings, R.id.msgvibrate_status) + " " + text(settings, R.id.msglight_status));
        assertNull(app.started(PopupNotificationActivity.class));
        bob.sendText(app.jid(), "Kick-off at three");
        assertTrue(app.runUntil(() -> shadowOf(notifications).getAllNotifications().size() == 1));
        assertNotNull(app.started(PopupNotificationActivity.class));

        // The screen shows what was stored when it opens again.
        NotificationActivity again = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertEquals("Everyone Always show popup Long Red Green", text(again, R.id.msg_notify_status) + " "
                + text(again, R.id.msgpopup_status) + " " + text(again, R.id.msgvibrate_status) + " "
                + text(again, R.id.msglight_status) + " " + text(again, R.id.banterlight_status));
        assertEquals("Only when screen \"on\"", text(again, R.id.fanpopup_status));
    }

    /** Opens the card's choices and picks one (confirmed with OK where the dialog asks for it). */
    private static void choose(Activity activity, int card, int choice, boolean confirm) {
        activity.findViewById(card).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        choices.performItemClick(choices.getChildAt(choice), choice, choice);
        if (confirm) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
