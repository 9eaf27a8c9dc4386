package com.dorvatec.footballfan.emojinew.input;

/**
 * Callback to notify about click on "send"
 */

public interface OnSendListener {
    /**
     * Called on every send tap; the simple controllers do not check the text first.
     */
    void onSendClick();
}
