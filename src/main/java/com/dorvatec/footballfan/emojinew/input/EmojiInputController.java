/*
 * Binds an activity's emoji button, input field and floating send button by fixed view ids and
 * attaches an EmojiKeyboardManager to the input. The emoji button toggles that manager. The
 * manager gets this object as input target and icon switcher and calls back showKeyboardIcon or
 * showEmojiIcon to swap between the white keyboard and emoji images. The send button notifies the
 * optional send listener, which can read the text through getText.
 */
package com.dorvatec.footballfan.emojinew.input;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.emojinew.EmojiEditText;
import com.dorvatec.footballfan.emojinew.EmojiEditable;
import com.dorvatec.footballfan.emojinew.EmojiKeyboardManager;
import com.dorvatec.footballfan.emojinew.listeners.EmojiIconSwitcher;
import com.dorvatec.footballfan.emojinew.listeners.EmojiInputTarget;

/**
 * Controller for simple emoji text input
 */

public class EmojiInputController implements EmojiIconSwitcher, EmojiInputTarget {

    private ViewGroup rootView;

    private Activity activity;

    private EmojiKeyboardManager emojiManager;
    private EmojiEditText inputField;
    private ImageView emojiButton;
    private OnSendListener sendListener;
    private int tintColorRes;

    public EmojiInputController(Activity activity, OnSendListener sendListener, int tintColorRes) {
        this.activity = activity;
        this.sendListener = sendListener;
        this.tintColorRes = tintColorRes;
        // initViews depends on activity, sendListener and tintColorRes already being set.
        initViews();
    }

    private void initViews() {
        emojiButton = (ImageView)activity.findViewById(R.id.emojiButton);
        inputField = (EmojiEditText)activity.findViewById(R.id.input);
        // Kept only as a local, so after setup it is not reachable through this controller.
        FloatingActionButton sendButton = (FloatingActionButton)activity.findViewById(R.id.send);
        rootView = (ViewGroup)activity.findViewById(R.id.main_activity_root_view);

        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiManager.toggle();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendListener != null) {
                    sendListener.onSendClick();
                }
            }
        });

        // tintColorRes must name a color resource; getColor throws if it is missing.
        sendButton.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(tintColorRes)));

        // Runs last because the builder needs rootView and inputField from the lookups above.
        initEmojiManager();
    }

    private void initEmojiManager() {
        emojiManager = EmojiKeyboardManager.EmojiKeyboardBuilder.fromRootView(rootView)
                .setInputTarget(this)
                .setIconSwitcher(this)
                .build(inputField);
    }

    public String getText() {
        // Returns a plain String copy of the current text, without span objects.
        return inputField.getText().toString();
    }

    public EmojiEditText getInputField() {
        return inputField;
    }

    public ImageView getEmojiButton() {
        return emojiButton;
    }

    @Override
    public void showKeyboardIcon() {
        emojiButton.setImageResource(R.drawable.input_kbd_white);
    }

    @Override
    public void showEmojiIcon() {
        emojiButton.setImageResource(R.drawable.input_emoji_white);
    }
}
