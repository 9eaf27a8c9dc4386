package com.dorvatec.footballfan.views.indicator;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Slideshow: a pager of slides that moves on by itself every duration milliseconds while it is
 * on screen (from the last slide back to the first), with a row of dots over its bottom edge or
 * a dot row placed elsewhere by the screen.
 */
public class SliderLayout extends FrameLayout {

    private final InfiniteViewPager pager;
    private final SliderPager sliderPager = new SliderPager();
    private final PagerIndicator presetIndicator;
    private final Handler handler = new Handler();
    private long duration = 4000;
    private boolean cycling;

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            int count = sliderPager.getCount();
            if (count > 1) {
                int next = (pager.getCurrentItem() + 1) % count;
                // The jump from the last slide back to the first is not animated.
                pager.setCurrentItem(next, next != 0);
            }
            handler.postDelayed(this, duration);
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new InfiniteViewPager(context);
        pager.setAdapter(sliderPager);
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        presetIndicator = new PagerIndicator(context);
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        presetIndicator.setPadding(padding, padding, padding, padding);
        addView(presetIndicator, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                PresetIndicator.Center_Bottom.gravity));
        presetIndicator.setViewPager(pager);
    }

    public void addSlider(BaseSliderView slider) {
        sliderPager.addSlider(slider);
    }

    public void setPresetTransformer(PresetTransformer transformer) {
        pager.setPageTransformer(false, transformer.transformer);
    }

    public void setPresetIndicator(PresetIndicator indicator) {
        ((LayoutParams) presetIndicator.getLayoutParams()).gravity = indicator.gravity;
        presetIndicator.requestLayout();
    }

    /**
     * Time each slide stays before the next one comes in; takes effect from now.
     */
    public void setDuration(long duration) {
        this.duration = duration;
        if (cycling) {
            handler.removeCallbacks(cycle);
            handler.postDelayed(cycle, duration);
        }
    }

    public void addOnPageChangeListener(SliderPager.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
    }

    public void setCurrentPosition(int position) {
        pager.setCurrentItem(position);
    }

    /**
     * Shows the slide position on the given dot row instead of the one over the slides.
     */
    public void setCustomIndicator(PagerIndicator indicator) {
        presetIndicator.setVisibility(GONE);
        indicator.setViewPager(pager);
    }

    public void startAutoCycle() {
        cycling = true;
        handler.removeCallbacks(cycle);
        handler.postDelayed(cycle, duration);
    }

    public void stopAutoCycle() {
        cycling = false;
        handler.removeCallbacks(cycle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoCycle();
        super.onDetachedFromWindow();
    }

    public enum PresetIndicator {
        Center_Bottom(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        final int gravity;

        PresetIndicator(int gravity) {
            this.gravity = gravity;
        }
    }

    public enum PresetTransformer {
        /** Plain sideways slide, with no page transformation. */
        Default(null);

        final ViewPager.PageTransformer transformer;

        PresetTransformer(ViewPager.PageTransformer transformer) {
            this.transformer = transformer;
        }
    }
}
