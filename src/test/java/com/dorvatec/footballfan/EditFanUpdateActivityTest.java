package com.dorvatec.footballfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.dorvatec.footballfan.fragments.FanUpdateFragment;
import com.dorvatec.footballfan.xmpp.XmppManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditFanUpdateActivityTest {

    private static final String PHOTO = "http://api.example/api/logos/team6.png";

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        ServerAccounts.reset();
    }

    @After
    public void tearDown() throws Exception {
        if (main != null && !main.get().isDestroyed()) {
            main.pause().stop().destroy();
        }
        FanUpdates.settle();
        ServerAccounts.reset();
    }

    @Test
    public void myPostIsEditedAndDeletedForBothFansWhileAnothersPostOffersNeither() throws Exception {
        String viewer = FanUpdates.register(context, 6);
        FanUpdates.register(context, 6);
        int inDetail = FanUpdates.postText(context, 6, "Deleted in its own screen");
        FanUpdates.postText(context, 6, "Deleted in the feed");
        int photo = FanUpdates.post(context, 6, "image", PHOTO, PHOTO, "Old caption");
        main = FanUpdates.open(context);
        FanUpdateFragment feed = FanUpdates.fragment(main.get());

        FanUpdates.row(feed, 0).findViewById(R.id.layout_edit).performClick();
        EditFanUpdateActivity edit = Robolectric.buildActivity(EditFanUpdateActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        assertEquals("Old caption", edit.emojiInput.getText());
        edit.emojiInput.setText("New caption");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_menu_done));
        FanUpdates.upload(context);
        assertTrue(ServerAccounts.waitFor(() -> FanUpdates.count(feed) > 0
                && FanUpdates.text(FanUpdates.row(feed, 0), R.id.label_content).equals("New caption")));

        assertEquals("Deleted in the feed", FanUpdates.text(FanUpdates.row(feed, 1), R.id.label_content));
        FanUpdates.row(feed, 1).findViewById(R.id.layout_delete).performClick();
        confirm();
        assertTrue(ServerAccounts.waitFor(() -> !FanUpdates.contents(feed).contains("Deleted in the feed")));

        FanUpdateDetailsActivity detail = Robolectric.buildActivity(FanUpdateDetailsActivity.class,
                new Intent(context, FanUpdateDetailsActivity.class).putExtra("id", inDetail)).setup().get();
        assertTrue(ServerAccounts.waitFor(() -> detail.findViewById(R.id.progress_view).getVisibility() == View.GONE));
        detail.findViewById(R.id.layout_delete).performClick();
        confirm();
        assertTrue(ServerAccounts.waitFor(detail::isFinishing));

        main.pause().stop().destroy();
        FanUpdates.switchTo(context, viewer, 6);
        main = FanUpdates.open(context);
        FanUpdateFragment viewersFeed = FanUpdates.fragment(main.get());
        View edited = FanUpdates.row(viewersFeed, 0);
        assertEquals("New caption", FanUpdates.text(edited, R.id.label_content));
        assertFalse(FanUpdates.contents(viewersFeed).contains("Deleted in the feed"));
        assertFalse(FanUpdates.contents(viewersFeed).contains("Deleted in its own screen"));
        assertEquals(View.GONE, edited.findViewById(R.id.layout_edit).getVisibility());
        assertEquals(View.GONE, edited.findViewById(R.id.layout_delete).getVisibility());
        // Nor does the server let another fan change or delete it.
        XmppManager xmpp = XmppManager.getInstance(context);
        assertFalse(xmpp.sendApiRequest("deletefanupdate", new JSONObject().put("fanupdateid", photo)
                .put("username", viewer)).optBoolean("success"));
        assertFalse(xmpp.sendApiRequest("editfanupdate", new JSONObject().put("fanupdateid", String.valueOf(photo))
                .put("username", viewer).put("message", new JSONObject().put("type", "text"))).optBoolean("success"));
    }

    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
