package com.dorvatec.footballfan;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

/**
 * Test side: the phone's video decoder, which Robolectric lacks (a device, as the camera is). Every
 * video file that exists reads as a clip of 2 s at 160 x 120 whose frames are green, so the app
 * can make its thumbnails. Use it with @Config(shadows = VideoDecoder.class).
 */
@Implements(MediaMetadataRetriever.class)
public class VideoDecoder extends ShadowMediaMetadataRetriever {

    public static final int WIDTH = 160;
    public static final int HEIGHT = 120;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        if (new File(path).isFile()) {
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(WIDTH));
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(HEIGHT));
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
            Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GREEN);
            // The middle of the clip, where thumbnails are taken.
            addFrame(path, 1000000, frame);
        }
        super.setDataSource(path);
    }
}
