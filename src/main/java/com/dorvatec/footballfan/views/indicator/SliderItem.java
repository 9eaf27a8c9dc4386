package com.dorvatec.footballfan.views.indicator;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Slide that is just its image.
 */
public class SliderItem extends BaseSliderView {

    public SliderItem(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        ImageView imageView = new ImageView(context);
        bindImage(imageView);
        return imageView;
    }
}
