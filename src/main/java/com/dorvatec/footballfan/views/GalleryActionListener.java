package com.dorvatec.footballfan.views;

/**
 * Callback of MediaSelectionAdapter's action mode.
 */
public interface GalleryActionListener {
	/**
	 * Callback invoked when the share item is pressed. The checked items are read from the
	 * adapter by the implementer.
	 */
	public void onShareSelected();
}
