package com.dorvatec.footballfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;

import com.dorvatec.footballfan.model.ForwardItem;
import com.dorvatec.footballfan.utils.AppUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ForwardFanUpdateActivityTest {

    private ActivityController<MainActivity> main;

    @After
    public void tearDown() throws Exception {
        if (main != null && !main.get().isDestroyed()) {
            main.pause().stop().destroy();
        }
        FanUpdates.settle();
        ServerAccounts.reset();
    }

    /**
     * The share text of a post holds its link; forwarded to the contact Bob, it reaches Bob.
     */
    @Test
    public void theSharedPostCarriesItsLinkAndIsForwardedIntoAChosenChat() throws Exception {
        Phones app = Phones.login();
        Phones.Peer bob = new Phones.Peer("Bob", 2);
        try {
            int id = FanUpdates.postText(app.context, 1, "Tickets for Saturday");
            bob.sendText(app.jid(), "Send me the news");
            assertTrue(app.runUntil(() -> app.messages(bob.jid()).length() > 0));
            main = FanUpdates.open(app.context);
            View row = FanUpdates.row(FanUpdates.fragment(main.get()), 0);
            assertEquals("Tickets for Saturday", FanUpdates.text(row, R.id.label_content));

            row.findViewById(R.id.share_layout).performClick();
            Intent chooser = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            String text = send.getStringExtra(Intent.EXTRA_TEXT);
            String link = text.substring(text.indexOf("http")).trim();
            JSONObject shared = new JSONObject(AppUtils.decodeBase64(Uri.parse(link).getQueryParameter("q")));
            assertEquals(id, shared.getInt("id"));
            assertEquals("fanupdate", shared.getString("type"));

            ArrayList<ForwardItem> items = new ArrayList<>();
            items.add(textItem(text));
            ForwardFanUpdateActivity forward = Robolectric.buildActivity(ForwardFanUpdateActivity.class,
                    new Intent(app.context, ForwardFanUpdateActivity.class).putParcelableArrayListExtra("Data", items))
                    .setup().get();
            ListView list = forward.findViewById(R.id.list);
            assertTrue(app.runUntil(() -> list.getCount() == 1));
            Cursor contact = (Cursor) list.getItemAtPosition(0);
            assertEquals(bob.jid(), contact.getString(contact.getColumnIndex("jid")));
            list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
            forward.findViewById(R.id.fab).performClick();
            assertTrue(forward.isFinishing());
            assertTrue(app.runUntil(() -> !bob.inbox.isEmpty()));
            JSONObject forwarded = bob.nextBody("type", "text");
            assertNotNull(forwarded);
            assertEquals(text, forwarded.getString("value"));
        } finally {
            bob.close();
            app.close();
        }
    }

    /**
     * A text to forward, as a screen that forwards one hands it over.
     */
    private static ForwardItem textItem(String text) {
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(1);
        parcel.writeString(text);
        parcel.writeDouble(0);
        parcel.writeDouble(0);
        parcel.writeString("");
        parcel.writeString("");
        parcel.writeString("");
        parcel.writeString("");
        parcel.setDataPosition(0);
        ForwardItem item = ForwardItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return item;
    }
}
