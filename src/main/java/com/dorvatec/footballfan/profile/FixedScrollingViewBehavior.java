/*
 * Custom measuring for the scrolling view below an app bar. Only a match_parent child whose
 * dependencies include a laid-out AppBarLayout gets an exact height computed here. Every other
 * case returns false so that CoordinatorLayout measures the child its default way.
 */
package com.dorvatec.footballfan.profile;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Measures a match_parent scrolling view so that it fills the space below the
 * app bar plus the app bar's scroll range.
 */
public class FixedScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {

    public FixedScrollingViewBehavior() {
    }

    public FixedScrollingViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the first AppBarLayout in the list, or null when there is none.
     */
    private static AppBarLayout findAppBarLayout(List<View> views) {
        int size = views.size();
        for (int i = 0; i < size; i++) {
            View view = views.get(i);
            if (view instanceof AppBarLayout) {
                return (AppBarLayout) view;
            }
        }
        return null;
    }

    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec,
                             int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // Let the parent lay it out by default
        if (child.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {
            List<View> dependencies = parent.getDependencies(child);
            if (dependencies.isEmpty()) {
                return false;
            }
            AppBarLayout appBarLayout = findAppBarLayout(dependencies);
            // Before the app bar has been laid out, its height and scroll range are not final, so
            // measuring is left to the default.
            if (appBarLayout != null && ViewCompat.isLaidOut(appBarLayout)) {
                if (ViewCompat.getFitsSystemWindows(appBarLayout)) {
                    ViewCompat.setFitsSystemWindows(child, true);
                }
                int scrollRange = appBarLayout.getTotalScrollRange();
                // Height = parent height - bar height + min(scroll range, parent height -
                // heightUsed). For example, parent 1000, bar 300 with range 200 and heightUsed 0
                // give 900, which fills the 900px below the bar once it has scrolled 200px away.
                parent.onMeasureChild(child, parentWidthMeasureSpec,
                        widthUsed,
                        View.MeasureSpec.makeMeasureSpec(parent.getHeight()
                                - appBarLayout.getMeasuredHeight() +
                                Math.min(scrollRange, (parent.getHeight() - heightUsed)), View.MeasureSpec.EXACTLY), heightUsed);
                return true;
            }
        }
        return false;
    }
}
