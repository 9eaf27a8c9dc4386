package com.dorvatec.footballfan.views;

/**
 * Generic callback for when a float triple value changes.
 */
public interface FloatTripleListener {
	/**
	 * Callback listener to notify of value changes.
	 * 
	 * @param first First returned value
	 * @param second Second returned value
	 * @param third Third returned value
	 */
	public void onValuesChanged(float first, float second, float third);
}
