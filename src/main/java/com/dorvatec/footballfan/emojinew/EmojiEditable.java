package com.dorvatec.footballfan.emojinew;

import android.text.Editable;

/**
 * An input field that the emoji panel types into. EmojiEditText and NewEmojiTextInputEditText are
 * EditTexts, so their own methods already implement it.
 */
public interface EmojiEditable {
    Editable getText();

    int getSelectionStart();

    int getSelectionEnd();
}
