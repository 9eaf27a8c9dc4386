package com.dorvatec.footballfan.views;

import android.graphics.PorterDuff;
import android.widget.ImageView;

/**
 * Lays a dark veil over a video thumbnail once its image has loaded, so the player's start button
 * stands out on light pictures.
 */
public class OverlayHelper {

    /** Black at 40% opacity, drawn over the image's own pixels only. */
    private static final int OVERLAY_COLOR = 0x66000000;

    public OverlayHelper(ImageView imageView) {
        imageView.setColorFilter(OVERLAY_COLOR, PorterDuff.Mode.SRC_ATOP);
    }
}
