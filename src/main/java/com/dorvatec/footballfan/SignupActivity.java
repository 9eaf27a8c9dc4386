package com.dorvatec.footballfan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvatec.footballfan.service.MessageService;
import com.dorvatec.footballfan.task.ApiResult;
import com.dorvatec.footballfan.task.LoginTask;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.TrafficStatsHelper;
import com.dorvatec.footballfan.xmpp.XmppManager;

import org.jivesoftware.smack.XMPPException;

/**
 * Second onboarding screen, for the number chosen in MobileActivity (the temp username). A known
 * account logs in with its password through LoginTask and goes on to MainActivity. A new one
 * signs up with nickname, e-mail and password: the account is created by in-band registration and
 * the screen goes on to OTPChoiceActivity. The teams and the profile are saved later by
 * RegisterTask in SignupTeamActivity, from the temp values stored here.
 */
public class SignupActivity extends AppCompatActivity implements ApiResult.Callback<Boolean> {
    Context context;
    boolean fromMobileActivity, isRegistered;
    TextView numberText, forgotUsernameText, forgotPasswordText;
    TextInputLayout nameLayout, emailLayout, passwordLayout;
    TextInputEditText nameInput, emailInput, passwordInput;
    Button signupButton, loginButton;
    private LoginTask loginTask;
    private SignupTask signupTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras default to false; SignupTeamActivity's back passes only the first, so a
        // return from there shows the sign-up form.
        fromMobileActivity = getIntent().getBooleanExtra("isfrom_mobile_activity", false);
        isRegistered = getIntent().getBooleanExtra("is_registered", false);
        setContentView(R.layout.activity_signup);
        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);

        numberText = (TextView) findViewById(R.id.mobile_number);
        nameLayout = (TextInputLayout) findViewById(R.id.input_layout_name);
        nameInput = (TextInputEditText) findViewById(R.id.input_name);
        emailLayout = (TextInputLayout) findViewById(R.id.input_layout_email);
        emailInput = (TextInputEditText) findViewById(R.id.input_email);
        passwordLayout = (TextInputLayout) findViewById(R.id.input_layout_password);
        passwordInput = (TextInputEditText) findViewById(R.id.input_password);
        signupButton = (Button) findViewById(R.id.sub_signup);
        loginButton = (Button) findViewById(R.id.sub_login);
        forgotUsernameText = (TextView) findViewById(R.id.forgot_username);
        forgotPasswordText = (TextView) findViewById(R.id.forgot_password);

        numberText.setText(AppPreferences.getTempMobileWithCc(context));

        // A known account needs only its password; the forgot links belong to the login.
        if (isRegistered) {
            getSupportActionBar().setTitle(R.string.loginactivity);
            nameLayout.setVisibility(View.GONE);
            emailLayout.setVisibility(View.GONE);
            signupButton.setVisibility(View.GONE);
        } else {
            getSupportActionBar().setTitle(R.string.signupactivity);
            loginButton.setVisibility(View.GONE);
            forgotUsernameText.setVisibility(View.GONE);
            forgotPasswordText.setVisibility(View.GONE);
        }

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signup();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        forgotUsernameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ForgotActivity.class).putExtra("is_forgot_password", false));
            }
        });
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ForgotActivity.class).putExtra("is_forgot_password", true));
            }
        });
    }

    private void login() {
        String password = passwordInput.getText().toString();
        if (password.trim().length() == 0) {
            passwordLayout.setError(getString(R.string.incomplete_signup_info));
            return;
        }
        passwordLayout.setError(null);
        if (TrafficStatsHelper.isNetworkConnected(context)) {
            AppUtils.hideKeyboard(this);
            loginTask = new LoginTask(this, context, AppPreferences.getTempUsername(context), password);
            loginTask.execute();
        } else {
            AppUtils.showToast(context, R.string.internetconnection);
        }
    }

    private void signup() {
        String name = nameInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim().toLowerCase();
        String password = passwordInput.getText().toString();
        nameLayout.setError(null);
        emailLayout.setError(null);
        passwordLayout.setError(null);
        if (name.length() == 0) {
            nameLayout.setError(getString(R.string.incomplete_signup_info));
            return;
        }
        if (email.length() == 0) {
            emailLayout.setError(getString(R.string.error_email_invalid));
            return;
        }
        if (!AppUtils.isValidEmail(emailInput)) {
            emailLayout.setError(getString(R.string.invalidemail));
            return;
        }
        if (password.trim().length() == 0) {
            passwordLayout.setError(getString(R.string.incomplete_signup_info));
            return;
        }
        if (TrafficStatsHelper.isNetworkConnected(context)) {
            AppUtils.hideKeyboard(this);
            // RegisterTask reads these back when the teams are saved.
            AppPreferences.setTempName(context, name);
            AppPreferences.setTempEmail(context, email);
            AppPreferences.setTempPassword(context, password);
            signupTask = new SignupTask(AppPreferences.getTempUsername(context), password, name, email);
            signupTask.execute();
        } else {
            AppUtils.showToast(context, R.string.internetconnection);
        }
    }

    /**
     * The account exists and the session is logged in: the number is entered, and its OTP is
     * next, started the way ActivityLifecycleRouter starts it.
     */
    private void onSignedUp() {
        AppPreferences.setMobileEntered(context, true);
        startService(new Intent("com.dorvatec.footballfan.intent.action.CONNECT", null, context, MessageService.class));
        Intent intent = new Intent(context, OTPChoiceActivity.class);
        intent.putExtra("isfrom_mobile_activity", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void onSignupFailed(Exception error) {
        // The server answers "conflict" when the username is taken.
        if (error.getCause() instanceof XMPPException.XMPPErrorException
                && "conflict".equals(((XMPPException.XMPPErrorException) error.getCause()).getXMPPError().getCondition())) {
            AppUtils.showToast(context, R.string.number_registered);
        } else {
            AppUtils.showToast(context, R.string.something);
        }
    }

    /**
     * LoginTask has stored the credentials and marked the number entered and verified, so the
     * temp number becomes the account's number.
     */
    @Override
    public void onSuccess(Boolean result) {
        if (result) {
            AppPreferences.clearTempData(context);
            startService(new Intent("com.dorvatec.footballfan.intent.action.CONNECT", null, context, MessageService.class));
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onFailure(Exception error) {
        if (error instanceof SaslAuthException && ((SaslAuthException) error).isSaslError()) {
            passwordLayout.setError(getString(R.string.loginfailed));
        } else {
            AppUtils.showToast(context, R.string.something);
        }
    }

    @Override
    public void onBackPressed() {
        // Back from here, also when SignupTeamActivity restarted this screen in a cleared task,
        // goes to the number entry.
        if (fromMobileActivity) {
            Intent intent = new Intent(context, MobileActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("isfrom_mobile_activity", true);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginTask != null) {
            loginTask.cancelTask();
        }
        if (signupTask != null) {
            if (signupTask.progressDialog.isShowing()) {
                signupTask.progressDialog.dismiss();
            }
        }
    }

    /**
     * Creates the account by in-band registration with the nickname and e-mail, storing the
     * credentials first. createAccount logs in without setting the session up, so the session is
     * then logged in again, which sets it up (CONNECTED) for OTPChoiceActivity's requests.
     */
    private class SignupTask extends AsyncTask<Void, Void, Exception> {
        private String username, password, name, email;
        private ProgressDialog progressDialog;

        SignupTask(String username, String password, String name, String email) {
            this.username = username;
            this.password = password;
            this.name = name;
            this.email = email;
            progressDialog = ProgressDialog.show(context, null, getString(R.string.registerloader));
        }

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                XmppManager xmppManager = XmppManager.getInstance(context);
                // A session of an earlier attempt is dropped, so the registration starts fresh.
                xmppManager.disconnect();
                AppPreferences.saveUserDetails(context, username, password, name, email);
                xmppManager.createAccount(username, password, name, email);
                xmppManager.disconnect();
                xmppManager.login(username, password);
                return null;
            } catch (SaslAuthException e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception error) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (error == null) {
                onSignedUp();
            } else {
                onSignupFailed(error);
            }
        }
    }
}
