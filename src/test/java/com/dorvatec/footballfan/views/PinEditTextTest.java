package com.dorvatec.footballfan.views;

import android.content.Intent;
import android.view.KeyEvent;

import com.dorvatec.footballfan.OTPActivity;
import com.dorvatec.footballfan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PinEditTextTest {

    @Test
    public void typedOtpIsReportedOnceAllSixDigitsAreIn() {
        // Started as ForgotActivity starts it once the server has sent the code.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OTPActivity.class)
                .putExtra("otp", "482915")
                .putExtra("email", "fan@example.com");
        OTPActivity activity = Robolectric.buildActivity(OTPActivity.class, intent).setup().get();
        PinEditText otpInput = activity.findViewById(R.id.input_otp);
        List<String> pins = new ArrayList<>();
        otpInput.setOnPinEnteredListener(pins::add);
        otpInput.requestFocus();

        type(otpInput, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_9,
                KeyEvent.KEYCODE_1);
        assertTrue(pins.isEmpty());
        // The sixth digit completes the PIN; a seventh is cut off by the layout's maxLength.
        type(otpInput, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_7);
        assertEquals(Arrays.asList("482915"), pins);
        assertEquals("482915", otpInput.getText().toString());

        // A corrected last digit reports the PIN again.
        type(otpInput, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_6);
        assertEquals(Arrays.asList("482915", "482916"), pins);
    }

    private static void type(PinEditText input, int... keyCodes) {
        for (int keyCode : keyCodes) {
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
    }
}
