/*
 * CoordinatorLayout behavior that ties a HeaderView to the AppBarLayout it depends on. Each time
 * the bar moves, the header's vertical position, left margin and text size are recomputed from how
 * far the bar has collapsed. Dimensions are read on the first change. The header is hidden at full
 * collapse and shown again once the bar reopens.
 */
package com.dorvatec.footballfan.profile;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dorvatec.footballfan.R;

public class WhatsappHeaderBehavior extends CoordinatorLayout.Behavior<HeaderView> {

    private Context context;
    private int startMarginLeft;
    private int endMarginLeft;
    private int endMarginRight;
    private int startMarginBottom;
    private float startTextSize;
    private float endTextSize;
    private boolean visible;

    public WhatsappHeaderBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Resolves the theme's action bar height to pixels, or returns 0 when the theme doesn't define
     * it.
     */
    public static int getActionBarSize(Context context) {
        int actionbarSize = 0;
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionbarSize = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources()
                    .getDisplayMetrics());
        }
        return actionbarSize;
    }

    /**
     * Each margin is read from resources only while it is still 0, so later calls reuse the cached
     * pixel values.
     */
    private void initDimensions() {
        if (startMarginLeft == 0) {
            startMarginLeft = context.getResources().getDimensionPixelOffset(R.dimen.header_view_start_margin_left);
        }
        if (endMarginLeft == 0) {
            endMarginLeft = context.getResources().getDimensionPixelOffset(R.dimen.header_view_end_margin_left);
        }
        if (startMarginBottom == 0) {
            startMarginBottom = context.getResources().getDimensionPixelOffset(R.dimen.header_view_start_margin_bottom);
        }
        if (endMarginRight == 0) {
            endMarginRight = context.getResources().getDimensionPixelOffset(R.dimen.header_view_end_margin_right);
        }
        if (startTextSize == 0) {
            endTextSize = context.getResources().getDimensionPixelSize(R.dimen.header_view_end_text_size);
        }
        if (startTextSize == 0) {
            startTextSize = context.getResources().getDimensionPixelSize(R.dimen.header_view_start_text_size);
        }
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, HeaderView child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    /**
     * Linear blend; for example, start 40, end 20 and interpolation 0.5 give 40 + (20 - 40) * 0.5
     * = 30.
     */
    protected float interpolate(float start, float end, float interpolation) {
        return start + (end - start) * interpolation;
    }

    // Moves the header with the app bar and shifts/shrinks it once the bar is half collapsed
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, HeaderView child, View dependency) {
        initDimensions();
        AppBarLayout appBarLayout = (AppBarLayout) dependency;
        int maxScroll = appBarLayout.getTotalScrollRange();
        // With the bar's y at 0 the percentage is 0, and at -maxScroll it is 1; for example, y
        // -100 with a range of 400 gives 0.25.
        float percentage = Math.abs(dependency.getY()) / maxScroll;
        // At percentage 0 the header sits startMarginBottom above the bar's bottom edge. At 1 it
        // is instead raised by half of (action bar size - header height); for example, 56 and 24
        // give 16.
        float childPosition = dependency.getHeight()
                + dependency.getY()
                - child.getHeight()
                - (getActionBarSize(context) - child.getHeight()) * percentage / 2f
                - (startMarginBottom * (1f - percentage));
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        if (Math.abs(dependency.getY()) >= maxScroll / 2) {
            // Past the halfway point the rest of the scroll is remapped to 0..1. For example,
            // maxScroll 400 and y -300 give (300 - 200) / 200 = 0.5, which adds half of
            // endMarginLeft to the margin and sets the text size halfway from start to end.
            float halfInterpolation = (Math.abs(dependency.getY()) - maxScroll / 2) / Math.abs(maxScroll / 2);
            lp.leftMargin = startMarginLeft + (int) (endMarginLeft * halfInterpolation);
            child.setTextSize(interpolate(startTextSize, endTextSize, halfInterpolation));
        } else {
            lp.leftMargin = startMarginLeft;
        }
        lp.rightMargin = endMarginRight;
        child.setLayoutParams(lp);
        child.setY(childPosition);
        // visible is set true when the header is hidden at full collapse and false when it is
        // shown again, so each change is applied once per crossing rather than on every move.
        if (visible && percentage < 1) {
            child.setVisibility(View.VISIBLE);
            visible = false;
        } else if (!visible && percentage == 1) {
            child.setVisibility(View.GONE);
            visible = true;
        }
        return true;
    }
}
