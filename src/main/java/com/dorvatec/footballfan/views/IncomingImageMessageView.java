package com.dorvatec.footballfan.views;

import android.content.Context;
import android.util.AttributeSet;

import com.dorvatec.footballfan.R;

/**
 * Media message received (odd types 5 to 11), on the left.
 */
public class IncomingImageMessageView extends MediaItemView {

    public IncomingImageMessageView(Context context) {
        super(context);
    }

    public IncomingImageMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.view_incoming_image_message;
    }
}
