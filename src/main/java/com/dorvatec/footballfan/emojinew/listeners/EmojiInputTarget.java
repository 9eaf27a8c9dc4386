package com.dorvatec.footballfan.emojinew.listeners;

/**
 * Marks the controller that owns the input the emoji panel types into; it is handed to
 * EmojiKeyboardManager.EmojiKeyboardBuilder.setInputTarget.
 */
public interface EmojiInputTarget {
}
