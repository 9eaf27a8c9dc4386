package com.dorvatec.footballfan.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.dorvatec.footballfan.ChatActivity;
import com.dorvatec.footballfan.GalleryActivity;
import com.dorvatec.footballfan.GalleryChildActivity;
import com.dorvatec.footballfan.GalleryReviewActivity;
import com.dorvatec.footballfan.MediaChat;
import com.dorvatec.footballfan.PhoneMediaProvider;
import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.VideoDecoder;
import com.dorvatec.footballfan.database.ProviderContract;
import com.dorvatec.footballfan.xmpp.XmppManager;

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

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = VideoDecoder.class)
public class OfflineMessageServiceTest {

    private MediaChat chat;

    @After
    public void tearDown() throws Exception {
        if (chat != null) chat.close();
    }

    @Test
    public void refusedUploadMarksTheMessageFailedAndIsTriedAgainByTheNextPass() throws Exception {
        chat = MediaChat.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 9 MB clip: the app sends it as it is (it compresses from 10 MB), the server takes 8 MB.
        File clip = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"), "match.mp4");
        clip.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(clip, "rw")) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
            out.setLength(9 * 1024 * 1024);
        }
        PhoneMediaProvider.add(chat.context.getContentResolver(), clip, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, "video/mp4", "Camera");

        // Picked alone in the gallery and sent.
        ChatActivity chatScreen = chat.openChat().get();
        chat.attach(chatScreen, 0);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(chatScreen).getNextStartedActivity()).setup().get();
        GridView albums = (GridView) gallery.findViewById(R.id.gridView);
        assertTrue(chat.waitFor(() -> albums.getAdapter().getCount() == 1));
        albums.performItemClick(null, 0, 0);
        GalleryChildActivity album = Robolectric.buildActivity(GalleryChildActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        GridView media = (GridView) album.findViewById(R.id.gridView);
        assertTrue(chat.waitFor(() -> media.getAdapter().getCount() == 1));
        media.performItemClick(null, 0, 0);
        GalleryReviewActivity review = Robolectric.buildActivity(GalleryReviewActivity.class,
                shadowOf(album).getNextStartedActivity()).setup().get();
        review.findViewById(R.id.send).performClick();

        // The server refuses it (413): the message is marked failed (7) and shown so; Bob gets nothing.
        assertTrue(chat.waitFor(() -> video() != null && video().getAsInteger("message_status") == 7));
        ListView list = (ListView) chatScreen.findViewById(R.id.list);
        assertTrue(chat.waitFor(() -> list.getAdapter().getCount() == 1
                && list.getAdapter().getView(0, null, list).findViewById(R.id.failed_icon).getVisibility() == View.VISIBLE));
        for (Message message; (message = chat.bobPhone.inbox.poll()) != null; ) {
            assertTrue(message.getBody() == null || !"video".equals(new JSONObject(message.getBody()).optString("type")));
        }

        // The next pass of the queue (as at the next login) tries it again from a new copy; it is
        // refused again, and stays failed.
        String firstCopy = video().getAsString("media_url");
        XmppManager.getInstance(chat.context).startOfflineMessageService();
        assertTrue(chat.waitFor(() -> !firstCopy.equals(video().getAsString("media_url"))
                && video().getAsInteger("message_status") == 7));
        assertTrue(new File(video().getAsString("media_url")).isFile());
    }

    /**
     * The video message of the chat.
     */
    private ContentValues video() {
        Cursor cursor = chat.context.getContentResolver().query(ProviderContract.Message2.CONTENT_URI, null,
                "jid=? AND type=8", new String[]{chat.bobJid}, null);
        ContentValues values = null;
        if (cursor.moveToFirst()) {
            values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, values);
        }
        cursor.close();
        return values;
    }
}
