/*
 * Binds an activity's emoji button, input field, counter label and floating send button, all found
 * by fixed view ids when the controller is constructed. The emoji button toggles an
 * EmojiKeyboardManager built over the root view. That manager gets this object as both input
 * target and icon switcher, so it calls showKeyboardIcon and showEmojiIcon to swap the button
 * image. Each edit rewrites the counter as the current length over 400, and the send button
 * forwards to the send listener when one was given.
 */
package com.dorvatec.footballfan.emojinew.input;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.support.design.widget.FloatingActionButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.emojinew.EmojiEditText;
import com.dorvatec.footballfan.emojinew.EmojiEditable;
import com.dorvatec.footballfan.emojinew.EmojiKeyboardManager;
import com.dorvatec.footballfan.emojinew.listeners.EmojiIconSwitcher;
import com.dorvatec.footballfan.emojinew.listeners.EmojiInputTarget;

/**
 * Controller for emoji text input with character counter
 */

public class CountingInputController implements EmojiIconSwitcher, EmojiInputTarget {

    private ViewGroup rootView;

    private Activity activity;

    private EmojiKeyboardManager emojiManager;

    private EmojiEditText inputField;
    private TextView counterView;
    private ImageView emojiButton;
    private FloatingActionButton sendButton;
    OnSendListener sendListener;
    int tintColorRes;

    public CountingInputController(Activity activity, OnSendListener sendListener,int tintColorRes) {
        this.activity = activity;
        this.sendListener = sendListener;
        this.tintColorRes = tintColorRes;
        // initViews reads activity, tintColorRes and sendListener, so those fields must be set
        // before it runs.
        initViews();
    }

    private void initViews() {
        emojiButton = (ImageView) activity.findViewById(R.id.emojiButton);
        inputField = (EmojiEditText) activity.findViewById(R.id.input);
        counterView = (TextView)activity.findViewById(R.id.input_count);
        sendButton = (FloatingActionButton)activity.findViewById(R.id.send);
        rootView = (ViewGroup)activity.findViewById(R.id.main_activity_root_view);

        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // emojiManager is assigned at the end of initViews, so it is set by the time the
                // constructor returns.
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

        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Shows the length against a fixed 400, e.g. 12 characters gives "12/400"; the
                // length of the field is not capped here.
                counterView.setText(s.length() + "/400");
            }
        });

        // tintColorRes must be a color resource id; getColor throws if it cannot be found.
        sendButton.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(tintColorRes)));

        initEmojiManager();
    }


    private void initEmojiManager() {
        // The builder needs inputField and rootView, so this runs after the lookups above.
        emojiManager = EmojiKeyboardManager.EmojiKeyboardBuilder.fromRootView(rootView)
                .setInputTarget(this)
                .setIconSwitcher(this)
                .build(inputField);
    }

    public EmojiEditText getInputField() {
        return inputField;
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
