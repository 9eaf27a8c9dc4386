package com.dorvatec.footballfan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverviewOutgoingMediaTest {

    private MediaChat chat;

    @After
    public void tearDown() throws Exception {
        if (chat != null) chat.close();
    }

    @Test
    public void imageHandedInByAnotherAppIsPreviewedAndSentToTheChosenChat() throws Exception {
        chat = MediaChat.start();
        // Another app hands in a photo it saved, for the chat with Bob.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "goal.jpg");
        MediaChat.writeJpeg(photo, 320, 240, Color.RED);
        OverviewOutgoingMedia preview = Robolectric.buildActivity(OverviewOutgoingMedia.class,
                new Intent(chat.context, OverviewOutgoingMedia.class)
                        .putExtra("com.dorvatec.footballfan.To", chat.bobJid)
                        .putExtra("com.dorvatec.footballfan.Nickname", "Bob")
                        .putExtra("com.dorvatec.footballfan.chattype", 1)
                        .putExtra("com.dorvatec.footballfan.shareinfo", 1)
                        .putExtra("com.dorvatec.footballfan.fileuri", Uri.fromFile(photo))
                        .putExtra("com.dorvatec.footballfan.Type", 6)).setup().get();
        assertEquals("Send image", preview.getSupportActionBar().getTitle().toString());
        ImageView shown = (ImageView) preview.findViewById(R.id.imgPreview);
        assertTrue(chat.waitFor(() -> shown.getDrawable() != null));

        // Sent with a caption: the screen hands over to the chat.
        ((EditText) preview.findViewById(R.id.input)).setText("What a strike");
        preview.findViewById(R.id.send).performClick();
        assertTrue(chat.waitFor(preview::isFinishing));
        Intent back = shadowOf(preview).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(chat.bobJid, back.getStringExtra("com.dorvatec.footballfan.To"));

        // The queue uploads the photo, then Bob gets its link, thumbnail and caption.
        Message sent = chat.awaitAtBob(m -> "image".equals(new JSONObject(m.getBody()).optString("type")));
        assertNotNull(sent);
        JSONObject body = new JSONObject(sent.getBody());
        assertEquals("What a strike", body.getString("caption"));
        byte[] uploaded = MediaChat.fetch(body.getString("value"));
        MediaChat.assertPicture(uploaded, 320, 240, Color.RED);
        byte[] thumb = MediaChat.fetch(body.getString("thumblink"));
        MediaChat.assertPicture(thumb, 320, 240, Color.RED);
        assertTrue(chat.waitFor(() -> chat.row(sent.getPacketID()).getAsInteger("message_status") == 1));

        // Bob's app sends it back: the app keeps the thumbnail and downloads the photo.
        String echoId = chat.echo(sent);
        File downloaded = chat.downloaded(echoId);
        assertTrue(chat.waitFor(() -> downloaded.length() == uploaded.length));
        assertArrayEquals(uploaded, Files.readAllBytes(downloaded.toPath()));
        String thumbLink = body.getString("thumblink");
        assertArrayEquals(thumb, Files.readAllBytes(new File(chat.context.getFilesDir().getAbsolutePath() + "thumb",
                thumbLink.substring(thumbLink.lastIndexOf('/') + 1)).toPath()));
        assertEquals("What a strike", chat.row(echoId).getAsString("message_caption"));
    }
}
