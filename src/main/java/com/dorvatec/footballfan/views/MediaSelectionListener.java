package com.dorvatec.footballfan.views;

/**
 * Listener of a media grid that only picks single items, such as the wallpaper gallery. It is
 * handed to MediaSelectionAdapter like any GalleryActionListener.
 */
public interface MediaSelectionListener extends GalleryActionListener {
}
