package com.dorvatec.footballfan.views;

import android.widget.ImageView;

/**
 * Listener for transformations of an image view.
 */
public interface ImageTransformListener {
	/**
	 * Callback invoked when the image has been transformed.
	 * 
	 * @param view Referrer to the callback
	 * @param scrollX Horizontal value
	 * @param scrollY Vertical value
	 */
	public void onImageTransformed(ImageView view, float scrollX, float scrollY);
}
