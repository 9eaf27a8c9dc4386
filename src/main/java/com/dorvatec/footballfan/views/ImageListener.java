package com.dorvatec.footballfan.views;

import android.widget.ImageView;

/**
 * Callback for when an image is ready.
 */
public interface ImageListener {
	/**
	 * Callback invoked when the image of the view is ready.
	 * 
	 * @param view Referrer of the callback
	 */
	public void onImageReady(ImageView view);
}
