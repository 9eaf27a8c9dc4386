package com.dorvatec.footballfan.camera.internal.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Frame that keeps the 3:4 shape of a portrait camera picture: it takes the largest 3:4 box that
 * fits the space it is given, so a preview inside it is neither stretched nor squashed.
 */
public class AspectFrameLayout extends FrameLayout {

    /** Width over height of a portrait camera picture. */
    private static final double ASPECT_RATIO = 3.0 / 4.0;

    public AspectFrameLayout(Context context) {
        super(context);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // An unbounded height (e.g. in a scroll view) follows the width alone.
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED
                || width < height * ASPECT_RATIO) {
            height = (int) Math.round(width / ASPECT_RATIO);
        } else {
            width = (int) Math.round(height * ASPECT_RATIO);
        }
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }
}
