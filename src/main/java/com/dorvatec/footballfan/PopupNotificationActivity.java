package com.dorvatec.footballfan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.dorvatec.footballfan.emojinew.input.ComposerListener;
import com.dorvatec.footballfan.emojinew.input.MessageComposer;

/**
 * Shows a message composer as a popup that can appear over the lock screen.
 */
public class PopupNotificationActivity extends AppCompatActivity {
    ComposerListener popupCallback;
    MessageComposer popupView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the popup show above the keyguard, turn the screen on and keep it on
        // while it is open.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // requestFeature must run before setContentView, or the framework throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        setContentView(R.layout.popup_notification);
        popupView=new MessageComposer(PopupNotificationActivity.this, popupCallback, R.color.colorPrimary, "hello", 1, null);
        // A touch outside the popup closes it.
        setFinishOnTouchOutside(true);
    }
}
