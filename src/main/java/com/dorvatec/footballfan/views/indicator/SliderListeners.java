package com.dorvatec.footballfan.views.indicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager that hands its page events on to the slider's listeners.
 */
public class SliderListeners extends ViewPager {

    private final List<SliderPager.OnPageChangeListener> sliderListeners = new ArrayList<>();

    public SliderListeners(Context context) {
        super(context);
        init();
    }

    public SliderListeners(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for (SliderPager.OnPageChangeListener listener : sliderListeners) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                for (SliderPager.OnPageChangeListener listener : sliderListeners) {
                    listener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (SliderPager.OnPageChangeListener listener : sliderListeners) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void addOnPageChangeListener(SliderPager.OnPageChangeListener listener) {
        sliderListeners.add(listener);
    }
}
