package com.dorvatec.footballfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvatec.footballfan.utils.AppPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupNotificationActivityTest {

    /**
     * With the chat popup on, a message from another fan opens the popup, which shows it; the
     * reply typed there reaches that fan.
     */
    @Test
    public void incomingMessageOpensPopupWhoseReplyIsSent() throws Exception {
        Phones app = Phones.login();
        Phones.Peer bob = new Phones.Peer("Bob", 2);
        try {
            AppPreferences.getPrefs(app.context).edit().putInt("msgpopup", 3).apply();

            bob.sendText(app.jid(), "Are you at the ground?");
            Intent[] popup = new Intent[1];
            assertTrue(app.runUntil(() -> (popup[0] = app.started(PopupNotificationActivity.class)) != null));
            assertEquals(bob.jid(), popup[0].getStringExtra("com.dorvatec.footballfan.To"));

            PopupNotificationActivity activity = Robolectric.buildActivity(PopupNotificationActivity.class, popup[0]).setup().get();
            assertEquals("Are you at the ground?", ((TextView) activity.findViewById(R.id.message_text)).getText().toString());
            ((EditText) activity.findViewById(R.id.input)).setText("At the gate");
            activity.findViewById(R.id.send).performClick();
            assertTrue(activity.isFinishing());

            assertTrue(app.runUntil(() -> !bob.inbox.isEmpty()));
            JSONObject reply = bob.nextBody("type", "text");
            assertNotNull(reply);
            assertEquals("At the gate", reply.getString("value"));
        } finally {
            bob.close();
            app.close();
        }
    }

    /**
     * "Only when screen off" opens no popup while the screen is on, and one once it is off;
     * "No popup" opens none.
     */
    @Test
    public void popupFollowsTheScreenItIsSetFor() throws Exception {
        Phones app = Phones.login();
        Phones.Peer bob = new Phones.Peer("Bob", 2);
        try {
            PowerManager power = (PowerManager) app.context.getSystemService(Context.POWER_SERVICE);
            AppPreferences.getPrefs(app.context).edit().putInt("msgpopup", 2).apply();
            bob.sendText(app.jid(), "Screen on");
            assertTrue(app.runUntil(() -> app.messages(bob.jid()).contains("Screen on")));
            assertNull(app.started(PopupNotificationActivity.class));

            shadowOf(power).setIsInteractive(false);
            bob.sendText(app.jid(), "Screen off");
            assertTrue(app.runUntil(() -> app.messages(bob.jid()).contains("Screen off")));
            assertNotNull(app.started(PopupNotificationActivity.class));

            AppPreferences.getPrefs(app.context).edit().putInt("msgpopup", 0).apply();
            bob.sendText(app.jid(), "No popup");
            assertTrue(app.runUntil(() -> app.messages(bob.jid()).contains("No popup")));
            assertNull(app.started(PopupNotificationActivity.class));
        } finally {
            bob.close();
            app.close();
        }
    }
}
