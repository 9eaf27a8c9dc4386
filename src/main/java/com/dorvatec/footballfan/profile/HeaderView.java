/*
 * LinearLayout around one emoji text view that is looked up by id after inflation; setName and
 * setTextSize pass their values on to it, with the size given in raw pixels.
 */
package com.dorvatec.footballfan.profile;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.emojinew.EmojiTextView;

public class HeaderView extends LinearLayout {
    EmojiTextView nameView;

    public HeaderView(Context context) {
        super(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // nameView stays null until this runs, so setName and setTextSize work only on an inflated
        // header whose layout holds a view with id name.
        nameView = (EmojiTextView) findViewById(R.id.name);
    }

    public void setTextSize(float textSize) {
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
