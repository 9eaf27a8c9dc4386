package com.dorvatec.footballfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.util.Base64;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.dorvatec.footballfan.database.ProviderContract;
import com.dorvatec.footballfan.service.DownloadService;
import com.dorvatec.footballfan.service.MessageService;
import com.dorvatec.footballfan.service.OfflineMessageService;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.MultipartUploader;
import com.dorvatec.footballfan.utils.NotificationHelper;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Test side: a one-to-one chat for the media jobs. The app is logged in as a fan (me) and chats
 * with Bob, whose phone is a Phones.Peer; the media store, the message service and the
 * services that the app starts (the offline queue, downloads) run as on a phone: pump() hands them
 * the intents the app started. Bob's phone can also send a received message back as its own
 * (echo), so the app receives what it sent, as a peer's app would.
 */
public final class MediaChat {

    public final Context context = RuntimeEnvironment.getApplication();
    public String me, bob, myJid, bobJid;
    public Phones.Peer bobPhone;

    private ServiceController<MessageService> messages;
    private ServiceController<OfflineMessageService> queue;
    private ServiceController<DownloadService> downloads;
    private int startId = 100;

    public interface Check {
        boolean test(Message message) throws Exception;
    }

    /**
     * Two fans with profiles; the app is logged in as the second, with the media store and media
     * auto-download on mobile data (the phone's network), as the data usage screen stores it.
     */
    public static MediaChat start() throws Exception {
        ServerAccounts.reset();
        // NotificationHelper keeps the first NotificationManager it was given.
        ReflectionHelpers.setStaticField(NotificationHelper.class, "notificationManager", null);
        Robolectric.setupContentProvider(PhoneMediaProvider.class, MediaStore.AUTHORITY);
        MediaChat chat = new MediaChat();
        chat.bob = Fans.register(chat.context);
        chat.me = Fans.register(chat.context);
        chat.bobJid = chat.bob + "@" + Fans.DOMAIN;
        chat.myJid = chat.me + "@" + Fans.DOMAIN;
        AppPreferences.setMobileDataMedia(chat.context, "[true,true,true,true]");
        chat.messages = ServerAccounts.connect(chat.context);
        // The login's pass over the offline queue has run once its start reached the queue.
        assertTrue(chat.waitFor(() -> AppPreferences.isPrimaryTeam(chat.context) && chat.queue != null));
        chat.bobPhone = new Phones.Peer(chat.bob);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(chat.context, MessageService.class), chat.messages.get().onBind(null));
        return chat;
    }

    /**
     * The chat with Bob, as the contacts list opens it.
     */
    public ActivityController<ChatActivity> openChat() {
        return Robolectric.buildActivity(ChatActivity.class, new Intent(context, ChatActivity.class)
                .putExtra("com.dorvatec.footballfan.To", bobJid)
                .putExtra("com.dorvatec.footballfan.chattype", 1)
                .putExtra("com.dorvatec.footballfan.shareinfo", 1)).setup();
    }

    /**
     * Picks an entry of the chat's attach sheet (0 gallery, 1 document, 2 audio, 3 location).
     */
    public void attach(ChatActivity chat, int option) {
        chat.findViewById(R.id.attachButtonWrapper).performClick();
        RecyclerView options = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        options.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        options.layout(0, 0, 1080, options.getMeasuredHeight());
        options.findViewHolderForAdapterPosition(option).itemView.performClick();
    }

    /**
     * Hands the intents that the app started for its services to them, as Android would.
     */
    public void pump() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String service = intent.getComponent().getClassName();
            if (service.equals(MessageService.class.getName())) {
                messages.withIntent(intent).startCommand(0, startId++);
            } else if (service.equals(OfflineMessageService.class.getName())) {
                if (queue == null) {
                    queue = Robolectric.buildService(OfflineMessageService.class).create();
                }
                queue.withIntent(intent).startCommand(0, startId++);
            } else if (service.equals(DownloadService.class.getName())) {
                // An IntentService stops itself when its work is done; the next start makes it anew.
                if (downloads == null || shadowOf(downloads.get()).isStoppedBySelf()) {
                    downloads = Robolectric.buildService(DownloadService.class).create();
                }
                downloads.withIntent(intent).startCommand(0, startId++);
            }
        }
    }

    /**
     * Runs the app (main looper, started services) until the condition holds; false after 15 s.
     */
    public boolean waitFor(Callable<Boolean> condition) throws Exception {
        return ServerAccounts.waitFor(() -> {
            pump();
            return condition.call();
        });
    }

    /**
     * The next message at Bob's phone that passes the check, skipping the others; null after 15 s.
     */
    public Message awaitAtBob(Check check) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            pump();
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Message message = bobPhone.inbox.poll(50, TimeUnit.MILLISECONDS);
            if (message != null && message.getBody() != null && check.test(message)) {
                return message;
            }
        }
        return null;
    }

    /**
     * Bob's app sends the media message it received back to me, as its own message; returns the
     * new message id.
     */
    public String echo(Message received) throws Exception {
        Message message = new Message(myJid, Message.Type.chat);
        message.setBody(new JSONObject(received.getBody()).put("username", bobJid)
                .put("messageid", message.getPacketID()).put("time", System.currentTimeMillis()).toString());
        for (PacketExtension extension : received.getExtensions()) {
            message.addExtension(extension);
        }
        bobPhone.connection.sendPacket(message);
        return message.getPacketID();
    }

    /**
     * Bob's app sends a photo or video: it uploads the file as the app does (with a green
     * thumbnail for a video) and sends the message with the links; returns its id.
     */
    public String bobSends(String type, File file, String caption) throws Exception {
        MultipartUploader uploader = new MultipartUploader("https://api.example/upload/api.php", "UTF-8");
        uploader.addFormField("cmd", type);
        uploader.addFormField("jid", bob);
        if (type.equals("video")) {
            Bitmap thumb = Bitmap.createBitmap(VideoDecoder.HEIGHT, VideoDecoder.HEIGHT, Bitmap.Config.ARGB_8888);
            thumb.eraseColor(Color.GREEN);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
            uploader.addFormField("thumb_byte", Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT));
        }
        uploader.addFilePart("uploaded", file);
        JSONObject uploaded = new JSONObject(uploader.finishAndReadResponse());
        return bobPhone.send(myJid, new JSONObject().put("type", type).put("value", uploaded.getString("link"))
                .put("thumblink", uploaded.getString("thumblink")).put("caption", caption)).getPacketID();
    }

    /**
     * The id of the last message that the chat's list shows, or null.
     */
    public static String lastMessageId(ListView list) {
        if (list.getAdapter().getCount() == 0) {
            return null;
        }
        Cursor row = (Cursor) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
        return row.getString(row.getColumnIndex("message_id"));
    }

    /**
     * The stored message, or null.
     */
    public ContentValues row(String messageId) {
        Cursor cursor = context.getContentResolver().query(ProviderContract.Message.CONTENT_URI, null,
                "message_id=?", new String[]{messageId}, null);
        ContentValues values = null;
        if (cursor.moveToFirst()) {
            values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, values);
        }
        cursor.close();
        return values;
    }

    /**
     * Waits until the app has downloaded the media of the received message (download 1) and
     * returns the file it stored it in.
     */
    public File downloaded(String messageId) throws Exception {
        assertTrue("not downloaded", waitFor(() -> row(messageId) != null && row(messageId).getAsInteger("download") == 1));
        return new File(row(messageId).getAsString("media_url"));
    }

    /**
     * The bytes at a link the server answered with.
     */
    public static byte[] fetch(String link) throws Exception {
        InputStream in = new URL(link).openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Writes a real JPEG of one colour, as a camera app saves a photo.
     */
    public static File writeJpeg(File file, int width, int height, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * Checks that the JPEG bytes are a picture of the size, whose middle has the colour (JPEG
     * shifts colours a little).
     */
    public static void assertPicture(byte[] jpeg, int width, int height, int color) {
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(width, picture.getWidth());
        assertEquals(height, picture.getHeight());
        int pixel = picture.getPixel(width / 2, height / 2);
        assertTrue(Math.abs(Color.red(pixel) - Color.red(color)) < 16
                && Math.abs(Color.green(pixel) - Color.green(color)) < 16
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 16);
    }

    public void close() throws Exception {
        if (bobPhone != null) bobPhone.close();
        if (queue != null) queue.destroy();
        if (downloads != null) downloads.destroy();
        if (messages != null) messages.destroy();
        ServerAccounts.reset();
    }
}
