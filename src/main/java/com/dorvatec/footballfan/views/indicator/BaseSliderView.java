package com.dorvatec.footballfan.views.indicator;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * One slide of a SliderLayout. The setters return the slide, so a slide is built in one chain.
 */
public abstract class BaseSliderView {

    protected final Context context;
    private String description;
    private int imageRes;
    private ImageScaleType scaleType = ImageScaleType.Fit;
    private SliderClickListener clickListener;
    private Bundle bundle;

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    public BaseSliderView description(String description) {
        this.description = description;
        return this;
    }

    public BaseSliderView image(Integer imageRes) {
        this.imageRes = imageRes;
        return this;
    }

    public BaseSliderView setScaleType(ImageScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(SliderClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public BaseSliderView bundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * Builds the page view of this slide.
     */
    public abstract View getView();

    /**
     * Shows the slide's image in the given view, described by the slide's description, and makes
     * a tap report this slide to the click listener.
     */
    protected void bindImage(ImageView imageView) {
        imageView.setImageResource(imageRes);
        imageView.setScaleType(scaleType.scaleType);
        imageView.setContentDescription(description);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onSliderClick(BaseSliderView.this);
                }
            }
        });
    }

    public enum ImageScaleType {
        /** Whole image inside the slide, centred, aspect kept. */
        Fit(ImageView.ScaleType.FIT_CENTER);

        final ImageView.ScaleType scaleType;

        ImageScaleType(ImageView.ScaleType scaleType) {
            this.scaleType = scaleType;
        }
    }

    public interface SliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }
}
