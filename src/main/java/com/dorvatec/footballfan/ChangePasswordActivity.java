package com.dorvatec.footballfan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.dorvatec.footballfan.service.MessageService;
import com.dorvatec.footballfan.task.ApiResult;
import com.dorvatec.footballfan.task.ChangePasswordTask;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.TrafficStatsHelper;
import com.dorvatec.footballfan.xmpp.XmppManager;

/**
 * Asks for a new password after the server reset the old one (OTPActivity), and again on every
 * start while the ChangePassword flag is set (ActivityLifecycleRouter). ChangePasswordTask changes
 * it and logs in with it; then the flag is cleared and MainActivity opens.
 */
public class ChangePasswordActivity extends AppCompatActivity implements ApiResult.Callback<Boolean> {
    Context context;
    TextInputLayout passwordLayout, confirmLayout;
    TextInputEditText passwordInput, confirmInput;
    Button changeButton;
    private ChangePasswordTask changeTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);
        context = this;
        getSupportActionBar().setTitle(R.string.changepasswordactivity);
        passwordLayout = (TextInputLayout) findViewById(R.id.input_layout_password);
        passwordInput = (TextInputEditText) findViewById(R.id.input_password);
        confirmLayout = (TextInputLayout) findViewById(R.id.input_layout_confirm_password);
        confirmInput = (TextInputEditText) findViewById(R.id.input_confirm_password);
        changeButton = (Button) findViewById(R.id.sub_change_password);

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
    }

    private void changePassword() {
        String password = passwordInput.getText().toString();
        String confirm = confirmInput.getText().toString();
        passwordLayout.setError(null);
        confirmLayout.setError(null);
        if (password.trim().length() == 0) {
            passwordLayout.setError(getString(R.string.incomplete_signup_info));
            return;
        }
        if (!password.equals(confirm)) {
            confirmLayout.setError(getString(R.string.password_mismatch));
            return;
        }
        if (TrafficStatsHelper.isNetworkConnected(context)) {
            AppUtils.hideKeyboard(this);
            changeTask = new ChangePasswordTask(this, context, AppPreferences.getUsername(context), password);
            changeTask.execute();
        } else {
            AppUtils.showToast(context, R.string.internetconnection);
        }
    }

    @Override
    public void onSuccess(Boolean result) {
        if (result) {
            AppPreferences.setChangePassword(context, false);
            // The task's login ran while the flag was set, which leaves the session without its
            // listeners; a fresh login through MessageService sets it up.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            XmppManager.getInstance(context).disconnect();
            startService(new Intent("com.dorvatec.footballfan.intent.action.CONNECT", null, context, MessageService.class));
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onFailure(Exception error) {
        AppUtils.showToast(context, R.string.something);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (changeTask != null) {
            changeTask.cancelTask();
        }
    }
}
