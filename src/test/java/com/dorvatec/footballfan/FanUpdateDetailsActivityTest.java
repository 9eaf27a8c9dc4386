package com.dorvatec.footballfan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.dorvatec.footballfan.fragments.FanUpdateFragment;
import com.dorvatec.footballfan.service.FanUpdateDownloadService;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.StoragePaths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FanUpdateDetailsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;
    private File clip;
    private String link;
    private String poster;
    private int id;

    @Before
    public void setUp() throws Exception {
        ServerAccounts.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A video post of another fan of the team.
        poster = FanUpdates.register(context, 8);
        clip = FanUpdates.mp4("winner.mp4");
        JSONObject uploaded = FanUpdates.uploadMedia(context, "video", clip);
        link = uploaded.getString("link");
        id = FanUpdates.post(context, 8, "video", link, uploaded.getString("thumblink"), "Last-minute winner");
        FanUpdates.register(context, 8);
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
    public void theSharedLinkOpensThePostWhoseVideoDownloadsAndPlaysAndWhoseAuthorOpensAChat() throws Exception {
        // The post is shared from the feed; its link, tapped on the phone, opens the app's start,
        // and the main screen that comes next opens the post.
        main = FanUpdates.open(context);
        FanUpdates.row(FanUpdates.fragment(main.get()), 0).findViewById(R.id.share_layout).performClick();
        String text = shadowOf(main.get()).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getStringExtra(Intent.EXTRA_TEXT);
        Intent tapped = new Intent(Intent.ACTION_VIEW, Uri.parse(text.substring(text.indexOf("http")).trim()));
        ResolveInfo app = context.getPackageManager().resolveActivity(tapped, 0);
        assertEquals(StartupActivity.class.getName(), app.activityInfo.name);
        main.pause().stop().destroy();
        Robolectric.buildActivity(StartupActivity.class, tapped.setClassName(context, app.activityInfo.name)).setup();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(FanUpdateDetailsActivity.class.getName(), opened.getComponent().getClassName());
        FanUpdateDetailsActivity detail = Robolectric.buildActivity(FanUpdateDetailsActivity.class, opened).setup().get();
        assertTrue(ServerAccounts.waitFor(() -> detail.findViewById(R.id.progress_view).getVisibility() == View.GONE));
        assertNull(AppPreferences.getFanUpdateObject(context));
        assertEquals("Last-minute winner", FanUpdates.text(detail.findViewById(android.R.id.content), R.id.label_content));
        assertEquals(poster, FanUpdates.text(detail.findViewById(android.R.id.content), R.id.label_user_name));
        assertEquals("Union Costa", FanUpdates.text(detail.findViewById(android.R.id.content), R.id.label_team_name));

        detail.findViewById(R.id.play_update_image).performClick();
        downloadOffline();
        assertEquals(View.GONE, detail.findViewById(R.id.view_progress).getVisibility());
        detail.findViewById(R.id.play_update_image).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.view_progress).getVisibility());
        download();
        assertEquals(View.GONE, detail.findViewById(R.id.view_progress).getVisibility());
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(local().toPath()));
        detail.findViewById(R.id.play_update_image).performClick();
        play(shadowOf(detail).getNextStartedActivity());

        detail.findViewById(R.id.label_user_name).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(poster + "@chat.service.example", chat.getStringExtra("com.dorvatec.footballfan.To"));
        assertEquals(1, chat.getIntExtra("com.dorvatec.footballfan.chattype", 0));
    }

    @Test
    public void aVideoOfTheFeedDownloadsAndPlaysInPlace() throws Exception {
        main = FanUpdates.open(context);
        FanUpdateFragment feed = FanUpdates.fragment(main.get());
        View row = FanUpdates.row(feed, 0);
        assertEquals("Last-minute winner", FanUpdates.text(row, R.id.label_content));

        row.findViewById(R.id.play_update_image).performClick();
        downloadOffline();
        row = FanUpdates.row(feed, 0);
        assertEquals(View.GONE, row.findViewById(R.id.view_progress).getVisibility());
        row.findViewById(R.id.play_update_image).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.view_progress).getVisibility());
        download();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, row.findViewById(R.id.view_progress).getVisibility());
        FanUpdates.row(feed, 0).findViewById(R.id.play_update_image).performClick();
        play(shadowOf(main.get()).getNextStartedActivity());
    }

    /**
     * Runs the download that the screen started, as Android would, and hands its progress back.
     */
    private void download() throws Exception {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!FanUpdateDownloadService.class.getName().equals(intent.getComponent().getClassName()));
        assertEquals(link, intent.getStringExtra("url"));
        Robolectric.buildIntentService(FanUpdateDownloadService.class, intent).create().handleIntent().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The phone is offline while the download runs: it fails, and the post can be downloaded again.
     */
    private void downloadOffline() throws Exception {
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        download();
        shadowOf(network).setActiveNetworkInfo(online);
    }

    private File local() {
        return new File(StoragePaths.Paths.fanUpdatesSlashDir + link.substring(link.lastIndexOf('/') + 1));
    }

    /**
     * The downloaded video opens in the player, which plays it at once (its start button stays
     * hidden until it is paused).
     */
    private void play(Intent intent) {
        assertEquals(FanUpdatePlayViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(local().getPath(), intent.getStringExtra("value"));
        FanUpdatePlayViewActivity player = Robolectric.buildActivity(FanUpdatePlayViewActivity.class, intent).setup().get();
        assertEquals(View.INVISIBLE, player.cropView.getVisibility());
        assertTrue(player.videoPlayer.startButton.isEnabled());
        assertEquals(View.GONE, player.videoPlayer.startButton.getVisibility());
    }
}
