package com.dorvatec.footballfan.views;

import android.content.Context;
import android.util.AttributeSet;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.emojinew.EmojiTextView;

/**
 * Type 13 row: a notice in the middle of the chat, such as a member joining, with no sender, status
 * or progress.
 */
public class TextItemView extends BaseMessageView {
    private EmojiTextView messageText;

    public TextItemView(Context context) {
        this(context, null);
    }

    public TextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);
        // Runs from the BaseMessageView constructor, before this class's field initializers.
        messageText = (EmojiTextView) findViewById(R.id.tv_message);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.view_text_item;
    }

    public void setMessageText(String text) {
        messageText.setText(text);
    }

    /**
     * A notice is never sent or downloaded, so it shows no progress.
     */
    @Override
    public void setHighlighted(boolean highlit) {
    }

    @Override
    public void setLayoutType(int layoutType) {
    }

    @Override
    public void setMessageForTextView(String message) {
    }

    /**
     * A notice has no status tick.
     */
    @Override
    public void setMessageStatus(int status) {
    }
}
