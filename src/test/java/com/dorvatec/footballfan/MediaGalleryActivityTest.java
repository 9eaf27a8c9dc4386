package com.dorvatec.footballfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatec.footballfan.adapters.ImageViewHolder;
import com.dorvatec.footballfan.model.CountryLabel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaGalleryActivityTest {

    private MediaChat chat;

    @After
    public void tearDown() throws Exception {
        if (chat != null) chat.close();
    }

    @Test
    public void chatImagesAndVideosPageInOrderAndATapOpensOne() throws Exception {
        chat = MediaChat.start();
        // Bob sends a photo, a clip and a photo; the app downloads each as it comes.
        File bobsPhone = Environment.getExternalStoragePublicDirectory("Bob");
        File clip = new File(bobsPhone, "winner.mp4");
        clip.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
            out.write(new byte[16 * 1024]);
        }
        List<String> ids = new ArrayList<>();
        List<File> files = new ArrayList<>();
        ids.add(chat.bobSends("image", MediaChat.writeJpeg(new File(bobsPhone, "warmup.jpg"), 200, 100, Color.RED), "Warm-up"));
        files.add(chat.downloaded(ids.get(0)));
        ids.add(chat.bobSends("video", clip, "The winner"));
        files.add(chat.downloaded(ids.get(1)));
        ids.add(chat.bobSends("image", MediaChat.writeJpeg(new File(bobsPhone, "party.jpg"), 100, 200, Color.BLUE), ""));
        files.add(chat.downloaded(ids.get(2)));

        // The chat's media, from its menu: the three in order, the first shown with its caption.
        ChatActivity chatScreen = chat.openChat().get();
        shadowOf(chatScreen).clickMenuItem(R.id.action_chat_media);
        MediaGalleryActivity media = Robolectric.buildActivity(MediaGalleryActivity.class,
                shadowOf(chatScreen).getNextStartedActivity()).setup().get();
        assertEquals(3, media.mediaItems.size());
        for (int i = 0; i < 3; i++) {
            CountryLabel item = media.mediaItems.get(i);
            assertEquals(ids.get(i), item.getName());
            assertEquals(files.get(i).getPath(), item.getCode());
        }
        assertEquals(0, MediaGalleryActivity.viewPager.getCurrentItem());
        assertEquals("Warm-up", ((TextView) page(0).findViewById(R.id.caption)).getText().toString());
        assertTrue(page(0).findViewById(R.id.caption).isShown());

        // A tap on the strip's last thumbnail pages there; the clip's page has its player.
        RecyclerView strip = (RecyclerView) media.findViewById(R.id.imagesHorizontalList);
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
        strip.layout(0, 0, 1080, strip.getMeasuredHeight());
        ((ImageViewHolder) strip.findViewHolderForAdapterPosition(2)).thumbnail.performClick();
        assertEquals(2, MediaGalleryActivity.viewPager.getCurrentItem());
        assertEquals(View.GONE, page(2).findViewById(R.id.caption).getVisibility());
        assertEquals(files.get(1).getPath(), page(1).findViewById(R.id.video_preview).getContentDescription().toString());
        assertEquals("The winner", ((TextView) page(1).findViewById(R.id.caption)).getText().toString());

        // A tap on the clip in the chat opens the media at the clip.
        ListView list = (ListView) chatScreen.findViewById(R.id.list);
        assertTrue(chat.waitFor(() -> list.getAdapter().getCount() == 3));
        list.performItemClick(null, 1, 0);
        Intent opened = shadowOf(chatScreen).getNextStartedActivity();
        Robolectric.buildActivity(MediaGalleryActivity.class, opened).setup();
        assertEquals(1, MediaGalleryActivity.viewPager.getCurrentItem());
    }

    @Test
    public void aDownloadCutOffCanBeStartedAgain() throws Exception {
        chat = MediaChat.start();
        // The photo's server sends a part of it and drops the connection, each time.
        AtomicInteger served = new AtomicInteger();
        ServerSocket server = new ServerSocket(0);
        new Thread(() -> {
            try {
                while (true) {
                    try (Socket socket = server.accept()) {
                        socket.getInputStream().read(new byte[8192]);
                        socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes());
                        socket.getOutputStream().write(new byte[4096]);
                        served.incrementAndGet();
                    }
                }
            } catch (IOException closed) {
            }
        }).start();
        try {
            String id = chat.bobPhone.send(chat.myJid, new JSONObject().put("type", "image")
                    .put("value", "http://localhost:" + server.getLocalPort() + "/api/uploads/cut.jpg")
                    .put("thumblink", "http://api.example/api/logos/category2.png").put("caption", "")).getPacketID();
            // The automatic download fails: the photo can be downloaded again.
            assertTrue(chat.waitFor(() -> served.get() == 1 && chat.row(id).getAsInteger("download") == 0));

            // A tap downloads it; that fails too, and a tap can start it again.
            ChatActivity chatScreen = chat.openChat().get();
            ListView list = (ListView) chatScreen.findViewById(R.id.list);
            assertTrue(chat.waitFor(() -> list.getAdapter().getCount() == 1));
            list.performItemClick(null, 0, 0);
            assertEquals(2, (int) chat.row(id).getAsInteger("download"));
            assertTrue(chat.waitFor(() -> served.get() == 2 && chat.row(id).getAsInteger("download") == 0));
        } finally {
            server.close();
        }
    }

    /**
     * The pager's page at the position (the pager keeps the pages next to the current one).
     */
    private static View page(int position) {
        ViewGroup pager = MediaGalleryActivity.viewPager;
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == position * 1080) {
                return page;
            }
        }
        throw new AssertionError("no page " + position);
    }
}
