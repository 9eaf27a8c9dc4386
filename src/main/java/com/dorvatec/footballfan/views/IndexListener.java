package com.dorvatec.footballfan.views;

/**
 * Listener for index changes.
 */
public interface IndexListener {
	/**
	 * Callback invoked with the new index.
	 * 
	 * @param index New selected index
	 */
	public void onSelected(int index);
}
