package com.dorvatec.footballfan.emojinew.layout;

import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;

import com.dorvatec.footballfan.emojinew.EmojiEditable;

/**
 * EmojiEditText for use inside a TextInputLayout, so that the floating hint works.
 */
public class NewEmojiTextInputEditText extends TextInputEditText implements EmojiEditable {

    public NewEmojiTextInputEditText(Context context) {
        super(context);
    }

    public NewEmojiTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewEmojiTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
