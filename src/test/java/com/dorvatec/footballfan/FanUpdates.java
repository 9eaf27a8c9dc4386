package com.dorvatec.footballfan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatec.footballfan.fragments.FanUpdateFragment;
import com.dorvatec.footballfan.service.FanUpdateUploadService;
import com.dorvatec.footballfan.service.UpdateMaintenance;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.MultipartUploader;
import com.dorvatec.footballfan.xmpp.XmppManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test side: fan-update users on the running servers and the fan updates tab of MainActivity.
 * The app holds one account at a time, so the two users of a test take turns: switchTo logs the
 * other one in through the app's own XmppManager.
 */
public final class FanUpdates {

    private FanUpdates() {
    }

    /**
     * A new user who supports the team and follows the others, as registration leaves the app:
     * account, profile (teamsave, Fans.profile), primary team and banter nickname in the preferences.
     */
    public static String register(Context context, int team, int... followed) throws Exception {
        settle();
        XmppManager.getInstance(context).disconnect();
        String user = ServerAccounts.register(context);
        JSONObject result = XmppManager.getInstance(context).sendApiRequest("teamsave",
                Fans.profile(user, "Fan " + user, team, followed));
        assertTrue(result.optBoolean("success"));
        AppPreferences.setPrimaryTeam(context, team);
        AppPreferences.setBanterNickname(context, result.optJSONArray("responseData").optJSONObject(0).optString("nickname"));
        AppPreferences.setAlreadyTeam(context, true);
        return user;
    }

    /**
     * The app's session moves to the user (logged in again on the next request).
     */
    public static void switchTo(Context context, String user, int team) throws Exception {
        settle();
        XmppManager.getInstance(context).disconnect();
        AppPreferences.saveUserDetails(context, user, ServerAccounts.PASSWORD, "Fan " + user, user + "@mail.example");
        AppPreferences.setPrimaryTeam(context, team);
        JSONObject profile = XmppManager.getInstance(context).sendApiRequest("getmyteam", new JSONObject().put("jid", user));
        AppPreferences.setBanterNickname(context, profile.optJSONArray("responseData").optJSONObject(0).optString("nickname"));
    }

    /**
     * Waits until the requests the app has queued (AsyncTask's serial executor) are answered. A
     * session dropped under one (a user switch, a test's end) leaves it waiting out the reply
     * timeout, and every request queued after it waits too.
     */
    public static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue("requests still waiting", done.await(70, TimeUnit.SECONDS));
    }

    /**
     * A text update of the current user, sent as FanUpdatePostTask sends one; returns its id.
     */
    public static int postText(Context context, int team, String text) throws Exception {
        return post(context, team, "text", AppUtils.encodeBase64(text), "", "");
    }

    /**
     * A photo or video update of media already uploaded (link), sent as FanUpdateUploadService
     * sends one; returns its id.
     */
    public static int post(Context context, int team, String type, String value, String thumbLink, String caption)
            throws Exception {
        long now = System.currentTimeMillis();
        JSONObject message = new JSONObject().put("title", AppUtils.encodeBase64("")).put("type", type)
                .put("roomtype", "fanupdate").put("username", AppPreferences.getUsername(context))
                .put("banternickname", AppPreferences.getBanterNickname(context)).put("time", now)
                .put("relatedteam", team).put("messageid", AppUtils.generateRandomString())
                .put("value", value).put("thumblink", thumbLink).put("caption", AppUtils.encodeBase64(caption))
                .put("subtype", "post");
        JSONObject result = XmppManager.getInstance(context).sendApiRequest("savefanupdates", new JSONObject()
                .put("relatedteam", team).put("message", message).put("time", now)
                .put("username", AppPreferences.getUsername(context))
                .put("banternickname", AppPreferences.getBanterNickname(context)));
        assertTrue(result.optBoolean("success"));
        return result.optJSONArray("responseData").optJSONObject(0).optInt("id");
    }

    /**
     * Runs FanUpdateUploadService with the update a screen handed it, until it tells the feed
     * (the FanUpdate broadcast).
     */
    public static void upload(Context context) throws Exception {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!FanUpdateUploadService.class.getName().equals(intent.getComponent().getClassName()));
        final boolean[] posted = {false};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                posted[0] = true;
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("com.dorvatec.footballfan.FanUpdate"));
        ServiceController<FanUpdateUploadService> service = Robolectric.buildService(FanUpdateUploadService.class, intent)
                .create().startCommand(0, 1);
        try {
            assertTrue("not posted", ServerAccounts.waitFor(() -> posted[0]));
        } finally {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            service.destroy();
        }
    }

    /**
     * MainActivity on the fan updates tab ("id" 1, as the app opens it), once the app's start has
     * stored the teams of ffconfig (UpdateMaintenance); the feed's first page is loaded.
     */
    public static ActivityController<MainActivity> open(Context context) throws Exception {
        settle();
        start(context);
        Intent intent = new Intent(context, MainActivity.class).putExtra("id", "1");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        FanUpdateFragment feed = fragment(main.get());
        assertTrue("feed not loaded", ServerAccounts.waitFor(() -> feed.getView().findViewById(R.id.progress_view).getVisibility() == View.GONE));
        return main;
    }

    /**
     * What the app's start leaves (StartupActivity runs UpdateMaintenance): the teams of
     * ffconfig are stored.
     */
    public static void start(Context context) {
        Robolectric.buildIntentService(UpdateMaintenance.class, new Intent(context, UpdateMaintenance.class))
                .create().handleIntent().destroy();
    }

    public static FanUpdateFragment fragment(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FanUpdateFragment) {
                return (FanUpdateFragment) fragment;
            }
        }
        return null;
    }

    public static ListView list(FanUpdateFragment feed) {
        return feed.getView().findViewById(R.id.listView);
    }

    /**
     * The feed's rows (the list's adapter without its load-more footer).
     */
    public static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    public static int count(FanUpdateFragment feed) {
        ListAdapter rows = rows(list(feed));
        return rows == null ? 0 : rows.getCount();
    }

    /**
     * The row of a feed position, as the list shows it.
     */
    public static View row(FanUpdateFragment feed, int position) {
        ListView list = list(feed);
        return rows(list).getView(position, null, list);
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The texts (or captions) of the feed's rows, top first.
     */
    public static List<String> contents(FanUpdateFragment feed) {
        List<String> contents = new ArrayList<>();
        for (int i = 0; i < count(feed); i++) {
            contents.add(text(row(feed, i), R.id.label_content));
        }
        return contents;
    }

    /**
     * A small real photo, as a camera would leave it.
     */
    public static File jpeg(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * A tiny MP4 file (its file type box).
     */
    public static File mp4(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                    'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
        }
        return file;
    }

    /**
     * Uploads the file as FanUpdateUploadService does; returns the server's answer (link,
     * thumblink).
     */
    public static JSONObject uploadMedia(Context context, String cmd, File file) throws Exception {
        MultipartUploader multipart = new MultipartUploader("https://api.fanhub.example/api/api.php", "UTF-8");
        multipart.addFormField("cmd", cmd);
        multipart.addFormField("jid", AppPreferences.getUsername(context));
        if (cmd.equals("video")) {
            multipart.addFormField("thumb_byte", Base64.encodeToString(Files.readAllBytes(jpeg("frame.jpg").toPath()), Base64.DEFAULT));
        }
        multipart.addFilePart("uploaded", file);
        return new JSONObject(multipart.finishAndReadResponse());
    }
}
