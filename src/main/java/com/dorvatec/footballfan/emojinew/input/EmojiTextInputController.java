/*
 * Binds an emoji button and a NewEmojiTextInputEditText inside a TextInputLayout, found by fixed
 * view ids, and attaches an EmojiKeyboardManager to that field. The emoji button toggles the
 * manager. The manager receives this object as input target and icon switcher and calls
 * showKeyboardIcon or showEmojiIcon to swap the grey keyboard and emoji images. There is no send
 * button; callers read and write the text through getText and setText.
 */
package com.dorvatec.footballfan.emojinew.input;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.emojinew.EmojiEditable;
import com.dorvatec.footballfan.emojinew.EmojiKeyboardManager;
import com.dorvatec.footballfan.emojinew.listeners.EmojiIconSwitcher;
import com.dorvatec.footballfan.emojinew.listeners.EmojiInputTarget;
import com.dorvatec.footballfan.emojinew.layout.NewEmojiTextInputEditText;

/**
 * Controller for emoji text input inside TextInputLayout (android.design)
 */

public class EmojiTextInputController implements EmojiIconSwitcher, EmojiInputTarget {
    private ViewGroup rootView;

    private Activity activity;

    /**
     * Public, so callers can reach the manager directly once the constructor has built it.
     */
    public EmojiKeyboardManager emojiManager;
    private NewEmojiTextInputEditText inputField;
    private ImageView emojiButton;

    public EmojiTextInputController(Activity activity) {
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        emojiButton = (ImageView) activity.findViewById(R.id.emojiButton);
        inputField = (NewEmojiTextInputEditText) activity.findViewById(R.id.input);
        rootView = (ViewGroup)activity.findViewById(R.id.main_activity_root_view);

        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiManager.toggle();
            }
        });

        // Runs after the lookups because the builder takes rootView and inputField.
        initEmojiManager();
    }

    private void initEmojiManager() {
        emojiManager = EmojiKeyboardManager.EmojiKeyboardBuilder.fromRootView(rootView)
                .setInputTarget(this)
                .setIconSwitcher(this)
                .build(inputField);
    }

    public String getText() {
        return inputField.getText().toString();
    }

    public void setText(String text) {
        inputField.setText(text);
    }

    public NewEmojiTextInputEditText getInputField() {
        return inputField;
    }

    public TextInputLayout getInputLayout() {
        // Looks the layout up on every call instead of caching it, and returns null if the
        // activity has no input_layout view.
        return (TextInputLayout)activity.findViewById(R.id.input_layout);
    }

    @Override
    public void showKeyboardIcon() {
        emojiButton.setImageResource(R.drawable.ic_keyboard_grey600_24dp);
    }

    @Override
    public void showEmojiIcon() {
        emojiButton.setImageResource(R.drawable.input_emoji);
    }
}
