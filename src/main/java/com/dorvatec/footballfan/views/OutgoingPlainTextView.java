package com.dorvatec.footballfan.views;

import android.content.Context;
import android.util.AttributeSet;

import com.dorvatec.footballfan.R;

/**
 * Text message sent (type 2), on the right, with its status tick and failed icon.
 */
public class OutgoingPlainTextView extends ReplyItemView {

    public OutgoingPlainTextView(Context context) {
        super(context);
    }

    public OutgoingPlainTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.view_outgoing_plain_text;
    }
}
