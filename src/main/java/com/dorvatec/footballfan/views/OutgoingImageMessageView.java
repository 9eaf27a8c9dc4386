package com.dorvatec.footballfan.views;

import android.content.Context;
import android.util.AttributeSet;

import com.dorvatec.footballfan.R;

/**
 * Media message sent (even types 6 to 12), on the right, with its status tick and failed icon.
 */
public class OutgoingImageMessageView extends MediaItemView {

    public OutgoingImageMessageView(Context context) {
        super(context);
    }

    public OutgoingImageMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.view_outgoing_image_message;
    }
}
