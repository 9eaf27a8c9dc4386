package com.dorvatec.footballfan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.yalantis.ucrop.UCrop;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = VideoDecoder.class)
public class GalleryReviewActivityTest {

    private MediaChat chat;

    @After
    public void tearDown() throws Exception {
        if (chat != null) chat.close();
    }

    @Test
    public void twoPhotosWithCaptionsAndAVideoFromTheGalleryReachThePeerWhoOpensThem() throws Exception {
        chat = MediaChat.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The phone's media: a photo saved from a chat app, and two photos and a clip taken at the match.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File saved = MediaChat.writeJpeg(new File(pictures, "saved.jpg"), 100, 100, Color.WHITE);
        File kickOff = MediaChat.writeJpeg(new File(camera, "kickoff.jpg"), 400, 300, Color.RED);
        File goal = MediaChat.writeJpeg(new File(camera, "goal.jpg"), 300, 400, Color.BLUE);
        File clip = new File(camera, "goal.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
            out.write(new byte[64 * 1024]);
        }
        PhoneMediaProvider.add(chat.context.getContentResolver(), saved, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/jpeg", "Pictures");
        PhoneMediaProvider.add(chat.context.getContentResolver(), kickOff, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/jpeg", "Camera");
        PhoneMediaProvider.add(chat.context.getContentResolver(), goal, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/jpeg", "Camera");
        PhoneMediaProvider.add(chat.context.getContentResolver(), clip, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, "video/mp4", "Camera");

        // The chat's attach sheet opens the gallery: its albums, then the Camera album's media.
        ChatActivity chatScreen = chat.openChat().get();
        chat.attach(chatScreen, 0);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(chatScreen).getNextStartedActivity()).setup().get();
        GridView albums = (GridView) gallery.findViewById(R.id.gridView);
        assertTrue(chat.waitFor(() -> albums.getAdapter().getCount() == 2));
        int cameraAlbum = 0;
        while (!"Camera".equals(((Cursor) albums.getAdapter().getItem(cameraAlbum)).getString(2))) {
            cameraAlbum++;
        }
        assertEquals(3, ((Cursor) albums.getAdapter().getItem(cameraAlbum)).getInt(4));
        albums.performItemClick(null, cameraAlbum, 0);
        GalleryChildActivity album = Robolectric.buildActivity(GalleryChildActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        GridView media = (GridView) album.findViewById(R.id.gridView);
        assertTrue(chat.waitFor(() -> media.getAdapter().getCount() == 3));

        // A long press starts the selection, taps add to it; share hands all three to the review.
        media.getOnItemLongClickListener().onItemLongClick(media, null, 0, 0);
        media.performItemClick(null, 1, 1);
        media.performItemClick(null, 2, 2);
        ActionMode selection = ReflectionHelpers.getField(ReflectionHelpers.getField(media.getAdapter(), "selection"), "actionMode");
        selection.getMenu().performIdentifierAction(R.id.menu_share, 0);
        GalleryReviewActivity review = Robolectric.buildActivity(GalleryReviewActivity.class,
                shadowOf(album).getNextStartedActivity()).setup().get();

        // Each photo gets its caption; the kick-off photo is cropped square (the crop screen, a
        // library's, writes its result over the file).
        EditText caption = (EditText) review.findViewById(R.id.input);
        assertTrue(caption.isShown());
        int goalPage = pageOf(review, "goal.jpg"), kickOffPage = pageOf(review, "kickoff.jpg");
        GalleryReviewActivity.pager.setCurrentItem(goalPage);
        caption.setText("The goal");
        GalleryReviewActivity.pager.setCurrentItem(kickOffPage);
        caption.setText("Kick-off");
        shadowOf(review).clickMenuItem(R.id.crop_image_menu_crop);
        ShadowActivity.IntentForResult crop = shadowOf(review).getNextStartedActivityForResult();
        Uri cropped = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        MediaChat.writeJpeg(new File(cropped.getPath()), 300, 300, Color.RED);
        shadowOf(review).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        review.findViewById(R.id.send).performClick();
        assertTrue(review.isFinishing() && gallery.isFinishing() && album.isFinishing());

        // Through the queue, Bob gets both photos with their captions and the clip with its thumbnail.
        Map<String, Message> atBob = new HashMap<>();
        for (int i = 0; i < 3; i++) {
            Message sent = chat.awaitAtBob(m -> new JSONObject(m.getBody()).has("thumblink"));
            assertNotNull(sent);
            JSONObject body = new JSONObject(sent.getBody());
            atBob.put(body.getString("type") + ":" + body.getString("caption"), sent);
        }
        MediaChat.assertPicture(MediaChat.fetch(new JSONObject(atBob.get("image:Kick-off").getBody()).getString("value")),
                300, 300, Color.RED);
        MediaChat.assertPicture(MediaChat.fetch(new JSONObject(atBob.get("image:The goal").getBody()).getString("value")),
                300, 400, Color.BLUE);
        JSONObject video = new JSONObject(atBob.get("video:").getBody());
        assertArrayEquals(Files.readAllBytes(clip.toPath()), MediaChat.fetch(video.getString("value")));
        MediaChat.assertPicture(MediaChat.fetch(video.getString("thumblink")), VideoDecoder.HEIGHT, VideoDecoder.HEIGHT, Color.GREEN);

        // Bob's app sends them back: the app downloads each, and a tap opens it in the chat's media.
        ListView list = (ListView) chatScreen.findViewById(R.id.list);
        for (Message sent : atBob.values()) {
            String echoId = chat.echo(sent);
            File file = chat.downloaded(echoId);
            byte[] uploaded = MediaChat.fetch(new JSONObject(sent.getBody()).getString("value"));
            assertTrue(chat.waitFor(() -> Arrays.equals(uploaded, Files.readAllBytes(file.toPath()))));
            assertTrue(chat.waitFor(() -> echoId.equals(MediaChat.lastMessageId(list))));
            list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
            Intent opened = shadowOf(chatScreen).getNextStartedActivity();
            assertEquals(MediaGalleryActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(echoId, opened.getStringExtra("com.dorvatec.footballfan.messageid"));
        }
    }

    private static int pageOf(GalleryReviewActivity review, String name) {
        int page = 0;
        while (!review.imageList.get(page).endsWith(name)) {
            page++;
        }
        return page;
    }
}
