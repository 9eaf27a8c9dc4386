package com.dorvatec.footballfan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.dorvatec.footballfan.fragments.FanUpdateFragment;
import com.dorvatec.footballfan.model.FanUpdate;
import com.dorvatec.footballfan.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoDecoder.class)
public class NewFanUpdateActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        ServerAccounts.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(PhoneMediaProvider.class, MediaStore.AUTHORITY);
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
    public void textPhotoAndVideoPostsReachTheOtherFansFeedWithThePostersNameAndTeam() throws Exception {
        // The phone's camera has taken a photo and a video.
        File photoFile = FanUpdates.jpeg("goal.jpg");
        File clip = FanUpdates.mp4("save.mp4");
        PhoneMediaProvider.add(context.getContentResolver(), photoFile, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE,
                "image/jpeg", "Camera");
        PhoneMediaProvider.add(context.getContentResolver(), clip, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO,
                "video/mp4", "Camera");
        String viewer = FanUpdates.register(context, 5);
        String poster = FanUpdates.register(context, 5);
        main = FanUpdates.open(context);

        NewFanUpdateActivity text = newUpdate();
        text.titleInput.setText("Derby day");
        text.emojiInput.setText("Kick-off at three");
        text.onOptionsItemSelected(new RoboMenuItem(R.id.action_menu_done));
        assertTrue(ServerAccounts.waitFor(text::isFinishing));

        NewFanUpdateActivity photo = newUpdate();
        pick(photo, photoFile);
        photo.emojiInput.setText("What a goal");
        photo.onOptionsItemSelected(new RoboMenuItem(R.id.action_menu_done));
        assertTrue(photo.isFinishing());
        FanUpdates.upload(context);

        NewFanUpdateActivity video = newUpdate();
        pick(video, clip);
        video.emojiInput.setText("The save");
        video.onOptionsItemSelected(new RoboMenuItem(R.id.action_menu_done));
        FanUpdates.upload(context);

        String nickname = AppPreferences.getBanterNickname(context);
        main.pause().stop().destroy();
        FanUpdates.switchTo(context, viewer, 5);
        main = FanUpdates.open(context);
        FanUpdateFragment feed = FanUpdates.fragment(main.get());
        View videoRow = FanUpdates.row(feed, 0);
        View photoRow = FanUpdates.row(feed, 1);
        View textRow = FanUpdates.row(feed, 2);
        assertEquals("The save", FanUpdates.text(videoRow, R.id.label_content));
        assertEquals(View.VISIBLE, videoRow.findViewById(R.id.play_update_image).getVisibility());
        assertEquals("What a goal", FanUpdates.text(photoRow, R.id.label_content));
        assertEquals(View.VISIBLE, photoRow.findViewById(R.id.update_image).getVisibility());
        assertEquals("Derby day", FanUpdates.text(textRow, R.id.label_title));
        assertEquals("Kick-off at three", FanUpdates.text(textRow, R.id.label_content));
        for (int i = 0; i < 3; i++) {
            View row = FanUpdates.row(feed, i);
            assertEquals(poster, FanUpdates.text(row, R.id.label_user_name));
            assertEquals("Real Solana", FanUpdates.text(row, R.id.label_team_name));
            assertEquals(nickname, ((FanUpdate) FanUpdates.rows(FanUpdates.list(feed)).getItem(i)).getNickname());
        }
        // The uploads are served: the video as sent, its frame and the photo as JPEGs.
        FanUpdate posted = (FanUpdate) FanUpdates.rows(FanUpdates.list(feed)).getItem(0);
        assertArrayEquals(Files.readAllBytes(clip.toPath()), fetch(posted.getValue()));
        assertEquals((byte) 0xFF, fetch(posted.getThumbLink())[0]);
        assertEquals((byte) 0xFF, fetch(((FanUpdate) FanUpdates.rows(FanUpdates.list(feed)).getItem(1)).getValue())[0]);
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * The feed's button opens the new update screen.
     */
    private NewFanUpdateActivity newUpdate() {
        FanUpdateFragment feed = FanUpdates.fragment(main.get());
        feed.getView().findViewById(R.id.new_update).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        return Robolectric.buildActivity(NewFanUpdateActivity.class, intent).setup().get();
    }

    /**
     * The user picks the file in the gallery: its folder, then the file.
     */
    private static void pick(NewFanUpdateActivity update, File file) throws Exception {
        update.findViewById(R.id.add_gallery).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(update).getNextStartedActivityForResult();
        FanUpdateGalleryActivity gallery = Robolectric.buildActivity(FanUpdateGalleryActivity.class, opened.intent).setup().get();
        GridView folders = gallery.findViewById(R.id.gridView);
        assertTrue(ServerAccounts.waitFor(() -> folders.getCount() == 1));
        folders.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult openedFolder = shadowOf(gallery).getNextStartedActivityForResult();
        FanUpdateGalleryChildActivity folder = Robolectric.buildActivity(FanUpdateGalleryChildActivity.class,
                openedFolder.intent).setup().get();
        GridView files = folder.findViewById(R.id.gridView);
        assertTrue(ServerAccounts.waitFor(() -> files.getCount() == 2));
        for (int i = 0; i < files.getCount(); i++) {
            Cursor row = (Cursor) files.getItemAtPosition(i);
            if (file.getAbsolutePath().equals(row.getString(row.getColumnIndex(MediaStore.MediaColumns.DATA)))) {
                files.performItemClick(null, i, 0);
            }
        }
        assertTrue(folder.isFinishing());
        shadowOf(gallery).receiveResult(openedFolder.intent, shadowOf(folder).getResultCode(), shadowOf(folder).getResultIntent());
        assertTrue(gallery.isFinishing());
        shadowOf(update).receiveResult(opened.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    }
}
