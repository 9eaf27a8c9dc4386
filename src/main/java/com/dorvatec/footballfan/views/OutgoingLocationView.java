package com.dorvatec.footballfan.views;

import android.content.Context;
import android.util.AttributeSet;

import com.dorvatec.footballfan.R;

/**
 * Location message sent (type 4): the same row as IncomingLocationView on the right, with its status
 * tick and failed icon; only the layout differs.
 */
public class OutgoingLocationView extends IncomingLocationView {

    public OutgoingLocationView(Context context) {
        super(context);
    }

    public OutgoingLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.view_outgoing_location;
    }
}
