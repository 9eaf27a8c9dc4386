package com.dorvatec.footballfan.views;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

/**
 * The composer's round send button. Its icon follows the input: a microphone while the input is
 * empty, a send arrow once there is text.
 */
public class SendButton extends FloatingActionButton {
    /**
     * The input is empty.
     */
    private static final int MODE_RECORD = 1;
    /**
     * The input holds text to send.
     */
    private static final int MODE_SEND = 2;

    public SendButton(Context context) {
        super(context);
        setMode(MODE_RECORD);
    }

    public SendButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMode(MODE_RECORD);
    }

    public SendButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMode(MODE_RECORD);
    }

    /**
     * 1 shows the microphone, 2 the send arrow; MessageComposer picks it from the input's length.
     */
    public void setMode(int mode) {
        if (mode == MODE_SEND) {
            setImageResource(android.R.drawable.ic_menu_send);
        } else {
            setImageResource(android.R.drawable.ic_btn_speak_now);
        }
    }
}
