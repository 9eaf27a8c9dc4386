package com.dorvatec.footballfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatec.footballfan.fragments.FanUpdateFragment;
import com.dorvatec.footballfan.utils.AppUtils;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FanUpdateLikesCommentsTest {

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
    public void likesAndCommentsShowForBothFansAndAreTakenBack() throws Exception {
        String viewer = FanUpdates.register(context, 7);
        String poster = FanUpdates.register(context, 7);
        int id = FanUpdates.postText(context, 7, "Who wins tonight?");
        FanUpdates.switchTo(context, viewer, 7);
        main = FanUpdates.open(context);
        FanUpdateFragment feed = FanUpdates.fragment(main.get());
        View row = FanUpdates.row(feed, 0);

        row.findViewById(R.id.like_layout).performClick();
        assertTrue(ServerAccounts.waitFor(() -> FanUpdates.text(row, R.id.label_liked_count).equals("1 Like")));
        assertEquals("Liked", FanUpdates.text(row, R.id.btn_like));
        row.findViewById(R.id.label_liked_count).performClick();
        assertEquals("You", firstName(Robolectric.buildActivity(ViewLikesActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get()));

        row.findViewById(R.id.comment_layout).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main.get()).getNextStartedActivityForResult();
        ViewCommentsActivity comments = Robolectric.buildActivity(ViewCommentsActivity.class, opened.intent).setup().get();
        assertTrue(ServerAccounts.waitFor(() -> comments.findViewById(R.id.empty).getVisibility() == View.VISIBLE));
        comments.findViewById(R.id.send).performClick();
        assertEquals(context.getString(R.string.comment_empty), ShadowToast.getTextOfLatestToast());
        comments.emojiEditor.getInputField().setText("Home win, 2-1");
        comments.findViewById(R.id.send).performClick();
        assertTrue(ServerAccounts.waitFor(() -> comments.comments.size() == 1));
        assertEquals("You", text(comments, R.id.label_name));
        assertEquals("Home win, 2-1", text(comments, R.id.label_comment));
        // The comment travels and is kept Base64 encoded.
        JSONObject stored = XmppManager.getInstance(context).sendApiRequest("getupdatecomments",
                new JSONObject().put("lastindex", 0).put("fanupdateid", id)).optJSONArray("responseData").optJSONObject(0);
        assertEquals(AppUtils.encodeBase64("Home win, 2-1"), stored.optString("comment"));
        comments.onBackPressed();
        shadowOf(main.get()).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(comments).getResultIntent());
        assertEquals("1 Comment", FanUpdates.text(FanUpdates.row(feed, 0), R.id.label_comment_count));

        main.pause().stop().destroy();
        FanUpdates.switchTo(context, poster, 7);
        main = FanUpdates.open(context);
        FanUpdateFragment postersFeed = FanUpdates.fragment(main.get());
        View postersRow = FanUpdates.row(postersFeed, 0);
        assertEquals("1 Like", FanUpdates.text(postersRow, R.id.label_liked_count));
        assertEquals("Like", FanUpdates.text(postersRow, R.id.btn_like));
        postersRow.findViewById(R.id.label_liked_count).performClick();
        assertEquals(viewer, firstName(Robolectric.buildActivity(ViewLikesActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get()));
        postersRow.findViewById(R.id.comment_layout).performClick();
        ViewCommentsActivity postersComments = Robolectric.buildActivity(ViewCommentsActivity.class,
                shadowOf(main.get()).getNextStartedActivityForResult().intent).setup().get();
        assertTrue(ServerAccounts.waitFor(() -> postersComments.comments.size() == 1));
        assertEquals(viewer, text(postersComments, R.id.label_name));
        assertEquals(View.INVISIBLE, row(postersComments).findViewById(R.id.label_delete).getVisibility());
        // Nor does the server let anyone but its author delete it.
        assertFalse(XmppManager.getInstance(context).sendApiRequest("deletecomment", new JSONObject()
                .put("username", poster).put("fanupdateid", String.valueOf(id)).put("commentid", stored.optString("id")))
                .optBoolean("success"));

        // The fan takes the comment and the like back.
        main.pause().stop().destroy();
        FanUpdates.switchTo(context, viewer, 7);
        main = FanUpdates.open(context);
        View again = FanUpdates.row(FanUpdates.fragment(main.get()), 0);
        again.findViewById(R.id.comment_layout).performClick();
        ViewCommentsActivity mine = Robolectric.buildActivity(ViewCommentsActivity.class,
                shadowOf(main.get()).getNextStartedActivityForResult().intent).setup().get();
        assertTrue(ServerAccounts.waitFor(() -> mine.comments.size() == 1));
        row(mine).findViewById(R.id.label_delete).performClick();
        assertTrue(ServerAccounts.waitFor(() -> mine.comments.isEmpty()));
        again.findViewById(R.id.like_layout).performClick();
        assertTrue(ServerAccounts.waitFor(() -> FanUpdates.text(again, R.id.label_liked_count).equals("0 Like")));
        FanUpdates.switchTo(context, poster, 7);
        JSONObject update = XmppManager.getInstance(context).sendApiRequest("getfanupdatebyid",
                new JSONObject().put("id", id).put("username", poster)).optJSONArray("responseData").optJSONObject(0);
        assertEquals(0, update.optInt("likecount"));
        assertEquals(0, update.optInt("commentcount"));
    }

    private static String firstName(ViewLikesActivity likes) throws Exception {
        ListView list = likes.findViewById(R.id.listView);
        assertTrue(ServerAccounts.waitFor(() -> FanUpdates.rows(list) != null && FanUpdates.rows(list).getCount() == 1));
        return ((TextView) FanUpdates.rows(list).getView(0, null, list).findViewById(R.id.label_name)).getText().toString();
    }

    private static View row(ViewCommentsActivity comments) {
        ListView list = comments.findViewById(R.id.listView);
        return FanUpdates.rows(list).getView(0, null, list);
    }

    private static String text(ViewCommentsActivity comments, int id) {
        return ((TextView) row(comments).findViewById(id)).getText().toString();
    }
}
