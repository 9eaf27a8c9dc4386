package com.dorvatec.footballfan.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * Input for an OTP or passcode that tells its listener once the whole PIN is typed. The PIN length
 * is the layout's android:maxLength.
 */
public class PinEditText extends AppCompatEditText {
    private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";
    /**
     * Used when the layout sets no android:maxLength: the two-step passcode has six digits.
     */
    private static final int DEFAULT_PIN_LENGTH = 6;

    private int pinLength;
    private PinEnteredListener pinEnteredListener;

    public PinEditText(Context context) {
        super(context);
        init(null);
    }

    public PinEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PinEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        pinLength = attrs == null ? DEFAULT_PIN_LENGTH
                : attrs.getAttributeIntValue(ANDROID_NAMESPACE, "maxLength", DEFAULT_PIN_LENGTH);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires each time the text reaches the full length, so a PIN corrected by
                // deleting and retyping a digit is reported again.
                if (s.length() == pinLength && pinEnteredListener != null) {
                    pinEnteredListener.onPinEntered(s.toString());
                }
            }
        });
    }

    public void setOnPinEnteredListener(PinEnteredListener listener) {
        this.pinEnteredListener = listener;
    }

    /**
     * Told the PIN once it has all its digits.
     */
    public interface PinEnteredListener {
        void onPinEntered(String pin);
    }
}
