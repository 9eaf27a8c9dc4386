package com.dorvatec.footballfan.views;

/**
 * Generic callback for when a float pair value changes.
 */
public interface FloatPairListener {
	/**
	 * 
	 * @param first First returned value
	 * @param second Second returned value
	 */
	public void onOffsetChanged(float first, float second);
}
