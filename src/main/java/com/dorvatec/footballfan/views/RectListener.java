package com.dorvatec.footballfan.views;

import android.graphics.RectF;

/**
 * Listener for bounds changes.
 */
public interface RectListener {
	/**
	 * Callback invoked with the new bounds.
	 * 
	 * @param nw New bounds
	 */
	public void onBoundsChanged(RectF nw);
}
