package com.dorvatec.footballfan.emojinew;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * Text input that the emoji panel of EmojiKeyboardManager types into. Emoji are plain unicode
 * characters, so they are stored and drawn like any other text.
 */
public class EmojiEditText extends AppCompatEditText implements EmojiEditable {

    public EmojiEditText(Context context) {
        super(context);
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
