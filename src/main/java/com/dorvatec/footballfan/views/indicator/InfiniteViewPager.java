package com.dorvatec.footballfan.views.indicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;

/**
 * Adds only pass-through constructors and the adapter setter to the parent.
 */
public class InfiniteViewPager extends SliderListeners {

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set the adapter to be used by this ViewPager.
     * 
     * @param adapter the pager adapter
     */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Hands the adapter to the parent unchanged.
        super.setAdapter(adapter);
    }
}
