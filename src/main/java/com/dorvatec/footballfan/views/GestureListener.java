package com.dorvatec.footballfan.views;

import android.view.MotionEvent;

/**
 * Listener for fling gestures.
 */
public interface GestureListener {
	/**
	 * Notification of a fling gesture.
	 * 
	 * @param e1 The first motion event
	 * @param e2 The second motion event
	 * @param velocityX Velocity along the x-axis
	 * @param velocityY Velocity along the y-axis
	 * @return true if the event is consumed, otherwise false.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
