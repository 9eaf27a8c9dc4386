package com.dorvatec.footballfan.views;

import android.view.View;

/**
 * Listener for view offset changes.
 */
public interface ViewOffsetListener {
	/**
	 * Callback invoked when the offset of the view changes.
	 * 
	 * @param child Referrer of the event
	 * @param left Horizontal offset
	 * @param top Vertical offset
	 */
	public void onViewOffset(View child, float left, float top);
}
