package com.dorvatec.footballfan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.emojinew.input.ComposerListener;
import com.dorvatec.footballfan.emojinew.input.MessageComposer;
import com.dorvatec.footballfan.task.SendTextTask;
import com.dorvatec.footballfan.utils.AppPreferences;

/**
 * Shows a message composer as a popup that can appear over the lock screen.
 * MessageService opens it for an incoming message when the popup setting of that kind of chat
 * asks for it: the message shows above the input, and a reply typed there goes to its chat.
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
        getWindow().setType(WindowManager.LayoutParams.TYPE_BASE_APPLICATION);
        setContentView(R.layout.popup_notification);

        // The chat of the incoming message that opened the popup.
        final String recipient = getIntent().getStringExtra("com.dorvatec.footballfan.To");
        final String nickname = getIntent().getStringExtra("com.dorvatec.footballfan.Nickname");
        final int chatType = getIntent().getIntExtra("com.dorvatec.footballfan.chattype", 1);
        final DatabaseHelper db = DatabaseHelper.getInstance(this);
        popupCallback = new ComposerListener() {
            /**
             * The typed reply goes to that chat and the popup closes; the task gets the
             * application's context, since this screen is gone before it runs.
             */
            @Override
            public void onSendClick() {
                String text = popupView.getText().trim();
                if (text.length() == 0) {
                    return;
                }
                new SendTextTask(null, getApplicationContext(), recipient, nickname, text, chatType,
                        db.getShareInfo(recipient), null, 0, null, null, null, null,
                        chatType == 2 ? db.getRoomUserTeam(AppPreferences.getXmppJid(PopupNotificationActivity.this), recipient) : 0).execute();
                finish();
            }

            /**
             * Media are sent from the chat itself, not from the popup.
             */
            @Override
            public void onAttachClick(boolean isExpanded) {
            }

            @Override
            public void onCameraClick() {
            }

            @Override
            public void onCancelClick() {
                finish();
            }
        };
        popupView=new MessageComposer(PopupNotificationActivity.this, popupCallback, R.color.colorPrimary, "hello", 1, null);
        popupView.showTextMessage(nickname, getIntent().getStringExtra("com.dorvatec.footballfan.MessageBody"));
        // A touch outside the popup closes it.
        setFinishOnTouchOutside(true);
    }
}
