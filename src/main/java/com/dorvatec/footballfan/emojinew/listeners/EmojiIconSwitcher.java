package com.dorvatec.footballfan.emojinew.listeners;

/**
 * Swaps the emoji button's icon as EmojiKeyboardManager opens and closes the emoji panel.
 */
public interface EmojiIconSwitcher {
    /**
     * Called when the emoji panel opens: the button now brings back the soft keyboard.
     */
    void showKeyboardIcon();

    /**
     * Called when the emoji panel closes: the button now opens the panel again.
     */
    void showEmojiIcon();
}
