package com.dorvatec.footballfan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AudioListActivityTest {

    private MediaChat chat;

    @After
    public void tearDown() throws Exception {
        if (chat != null) chat.close();
    }

    @Test
    public void songFromTheMediaStoreIsSentAndPlayedBackAtThePeer() throws Exception {
        chat = MediaChat.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The phone's music: two songs (MP3 frames after an ID3 tag).
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        File intro = writeMp3(new File(music, "intro.mp3"), 2048);
        File anthem = writeMp3(new File(music, "anthem.mp3"), 24 * 1024);
        PhoneMediaProvider.add(chat.context.getContentResolver(), intro, MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO, "audio/mpeg", "Music");
        PhoneMediaProvider.add(chat.context.getContentResolver(), anthem, MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO, "audio/mpeg", "Music");

        // The song list, from the chat's attach sheet: the anthem is picked and shown; the up
        // arrow leaves it, and the phone's song stays.
        ChatActivity chatScreen = chat.openChat().get();
        Intent shown = pickSong(chatScreen);
        shadowOf(Robolectric.buildActivity(OverviewOutgoingMedia.class, shown).setup().get()).clickMenuItem(android.R.id.home);
        assertTrue(anthem.isFile());

        // Picked again, it is sent with a caption.
        shown = pickSong(chatScreen);
        OverviewOutgoingMedia outgoing = Robolectric.buildActivity(OverviewOutgoingMedia.class, shown).setup().get();
        assertEquals("Send audio", outgoing.getSupportActionBar().getTitle().toString());
        ((EditText) outgoing.findViewById(R.id.input)).setText("Our anthem");
        outgoing.findViewById(R.id.send).performClick();

        // Through the queue, Bob gets the song, whole.
        Message sent = chat.awaitAtBob(m -> "audio".equals(new JSONObject(m.getBody()).optString("type")));
        assertNotNull(sent);
        JSONObject body = new JSONObject(sent.getBody());
        assertEquals("Our anthem", body.getString("caption"));
        assertArrayEquals(Files.readAllBytes(anthem.toPath()), MediaChat.fetch(body.getString("value")));

        // Bob's app sends it back: the app downloads it, and a tap hands it to the phone's player.
        String echoId = chat.echo(sent);
        File downloaded = chat.downloaded(echoId);
        assertTrue(chat.waitFor(() -> downloaded.length() == anthem.length()));
        assertArrayEquals(Files.readAllBytes(anthem.toPath()), Files.readAllBytes(downloaded.toPath()));
        ListView messages = (ListView) chatScreen.findViewById(R.id.list);
        assertTrue(chat.waitFor(() -> messages.getAdapter().getCount() == 2));
        // The sender's own row opens the song as it was picked.
        messages.performItemClick(null, 0, 0);
        Intent own = shadowOf(chatScreen).getNextStartedActivity();
        assertArrayEquals(Files.readAllBytes(anthem.toPath()), Files.readAllBytes(new File(own.getData().getPath()).toPath()));
        Cursor row = (Cursor) messages.getAdapter().getItem(1);
        assertEquals(echoId, row.getString(row.getColumnIndex("message_id")));
        messages.performItemClick(null, 1, 0);
        Intent player = shadowOf(chatScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals(Uri.fromFile(downloaded), player.getData());
        assertTrue(player.getType().startsWith("audio/"));
    }

    /** Picks the anthem in the song list from the chat's attach sheet; returns the preview's intent. */
    private Intent pickSong(ChatActivity chatScreen) {
        chat.attach(chatScreen, 2);
        ShadowActivity.IntentForResult pick = shadowOf(chatScreen).getNextStartedActivityForResult();
        AudioListActivity songs = Robolectric.buildActivity(AudioListActivity.class, pick.intent).setup().get();
        ListView list = (ListView) songs.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        int position = "anthem.mp3".equals(songs.songs.get(0).get("songTitle")) ? 0 : 1;
        assertEquals("anthem.mp3", ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.songTitle)).getText().toString());
        list.performItemClick(null, position, position);
        shadowOf(chatScreen).receiveResult(pick.intent, shadowOf(songs).getResultCode(), shadowOf(songs).getResultIntent());
        return shadowOf(chatScreen).getNextStartedActivity();
    }

    private static File writeMp3(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        bytes[0] = 'I';
        bytes[1] = 'D';
        bytes[2] = '3';
        bytes[3] = 3;
        for (int i = 10; i + 1 < size; i += 417) {
            bytes[i] = (byte) 0xFF;
            bytes[i + 1] = (byte) 0xFB;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }
}
