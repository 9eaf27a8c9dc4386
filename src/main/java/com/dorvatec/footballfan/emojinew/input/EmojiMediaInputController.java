/*
 * Binds an activity's emoji button, attach-media button, input field and floating send button by
 * fixed view ids, and attaches an EmojiKeyboardManager to the input. The emoji button toggles that
 * manager. The manager receives this object as input target and icon switcher and calls
 * showKeyboardIcon or showEmojiIcon to swap the white button image. The attach button finishes the
 * activity. The send button notifies the optional send listener, which can read or replace the
 * text with getText and setText.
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

public class EmojiMediaInputController implements EmojiIconSwitcher, EmojiInputTarget {

    private ViewGroup rootView;
    private Activity activity;
    private EmojiKeyboardManager emojiManager;
    private EmojiEditText inputField;
    private ImageView emojiButton;
    private ImageView addMediaButton;
    private OnSendListener sendListener;
    private int tintColorRes;

    public EmojiMediaInputController(Activity activity, OnSendListener sendListener, int tintColorRes) {
        this.activity = activity;
        this.sendListener = sendListener;
        this.tintColorRes = tintColorRes;
        // initViews uses activity, sendListener and tintColorRes, so they are set before it.
        initViews();
    }

    private void initViews() {
        emojiButton = (ImageView)activity.findViewById(R.id.emojiButton);
        addMediaButton = (ImageView)activity.findViewById(R.id.add_media);
        inputField = (EmojiEditText)activity.findViewById(R.id.input);
        FloatingActionButton sendButton = (FloatingActionButton)activity.findViewById(R.id.send);
        rootView = (ViewGroup)activity.findViewById(R.id.main_activity_root_view);

        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiManager.toggle();
            }
        });

        addMediaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the hosting activity; no media is chosen inside this controller.
                activity.finish();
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

        // tintColorRes must be a color resource id, or getColor throws.
        sendButton.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(tintColorRes)));

        // Called last: the builder reads rootView and inputField assigned above.
        initEmojiManager();
    }

    private void initEmojiManager() {
        emojiManager = EmojiKeyboardManager.EmojiKeyboardBuilder.fromRootView(rootView)
                .setInputTarget(this)
                .setIconSwitcher(this)
                .build(inputField);
    }

    /**
     * Returns the text as a plain String, with spans dropped.
     */
    public String getText() {
        return inputField.getText().toString();
    }
    public void setText(String text) {
        inputField.setText(text);
    }

    public EmojiEditText getInputField() {
        return inputField;
    }

    public ImageView getEmojiButton() {
        return emojiButton;
    }

    /**
     * Returns the add_media view, whose click already finishes the activity.
     */
    public ImageView getAttachButton() {
        return addMediaButton;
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
