package com.dorvatec.footballfan.views;

import android.content.Context;
import android.util.AttributeSet;

import com.dorvatec.footballfan.R;

/**
 * Text message received (type 1), on the left.
 */
public class IncomingPlainTextView extends ReplyItemView {

    public IncomingPlainTextView(Context context) {
        super(context);
    }

    public IncomingPlainTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.view_incoming_plain_text;
    }
}
