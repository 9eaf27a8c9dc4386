/*
 * A package-private sink for path steps: moveTo points, quadTo curves and three-float updates.
 */
package com.dorvatec.footballfan.views;

interface PathSegmentSink {
	public void moveTo(float x, float y);
	
	public void update(float first, float second, float third);
	
	public void quadTo(float cx1, float cy1, float x, float y);
}
