/*
 * Screen that checks a one-time code typed into a PinEditText against the intent's "otp" extra.
 * When the code matches, it calls requestStatusByEmail with "verifyotp" and the intent's "email"
 * extra. On a successful reply it sets the change-password preference and runs a LoginTask built
 * with this activity and the returned username and password. This activity implements
 * ApiResult.Callback<Boolean>, and a true onSuccess opens ChangePasswordActivity and finishes. A
 * progress dialog covers the request and is dismissed on response, failure or destroy.
 */
package com.dorvatec.footballfan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.dorvatec.footballfan.api.response.LoginResponse;
import com.dorvatec.footballfan.network.ApiClient;
import com.dorvatec.footballfan.network.FootballApi;
import com.dorvatec.footballfan.task.ApiResult;
import com.dorvatec.footballfan.task.LoginTask;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.TrafficStatsHelper;
import com.dorvatec.footballfan.views.PinEditText;

import retrofit2.Response;

public class OTPActivity extends AppCompatActivity implements ApiResult.Callback<Boolean> {

    private final static String TAG = "OTPActivity";
    Context context;
    String otpCode,email;
    private Button nextButton, changeButton;
    private PinEditText otpInput;
    private LoginTask verifyTask;
    private ProgressDialog progressDialog;
    private FootballApi apiService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are null if absent. With a null code, the comparison in verifyOtp never
        // matches, so no request is sent.
        otpCode = getIntent().getStringExtra("otp");
        email = getIntent().getStringExtra("email");
        setContentView(R.layout.activity_otp);
        context = this;
        nextButton = (Button) findViewById(R.id.sub_next);
        changeButton = (Button) findViewById(R.id.sub_change);
        // The change button is hidden and has no listener.
        changeButton.setVisibility(View.INVISIBLE);

        otpInput = (PinEditText) findViewById(R.id.input_otp);
        // Typing the full PIN does nothing on its own; verification only starts from the next
        // button.
        otpInput.setOnPinEnteredListener(new PinEditText.PinEnteredListener() {
            @Override
            public void onPinEntered(String str) {

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyOtp();
            }
        });

        // The API client is built once per activity and used for every verification attempt.
        apiService = ApiClient.createRetrofit().create(FootballApi.class);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running LoginTask is cancelled and any progress dialog dismissed when the screen is
        // destroyed.
        if (verifyTask != null) {
            verifyTask.cancelTask();
        }
        hideProgress();
    }

    private void verifyOtp() {
        try {
            String enteredOtp = otpInput.getText().toString();
            // Blank or whitespace-only input is rejected before any comparison.
            if (enteredOtp.trim().length() == 0) {
                AppUtils.showToast(context, R.string.otpnull);
                return;
            }
            // Input is trimmed before comparing, so " 1234 " matches a code of "1234", but the
            // code itself is compared as given.
            if (!enteredOtp.trim().equals(otpCode)) {
                AppUtils.showToast(context, R.string.invalidotp);
                return;
            }

            try {
                if (TrafficStatsHelper.isNetworkConnected(context)) {
                    showProgress(R.string.pleasewait);
                    // The request is asynchronous. Retrofit on Android delivers these callbacks on
                    // the main thread, which lets them touch the UI directly.
                    apiService.requestStatusByEmail("verifyotp",email).enqueue(new retrofit2.Callback<LoginResponse>() {
                        @Override
                        public void onResponse(retrofit2.Call<LoginResponse> call, Response<LoginResponse> response) {
                            hideProgress();
                            // A null body, as Retrofit gives for non-2xx replies, gets the generic
                            // server-error toast.
                            if (response.body() != null) {
                                if (!response.body().getSuccess()) {
                                    AppUtils.showToast(context, response.body().getError());
                                } else {
                                    // The change-password flag is set before the login task
                                    // starts, regardless of how that task turns out.
                                    AppPreferences.setChangePassword(context,true);
                                    verifyTask = new LoginTask(OTPActivity.this, context, response.body().getUsername(), response.body().getPassword());
                                    verifyTask.execute();
                                }
                            } else
                                AppUtils.showToast(context, "We apologise for a technical issue on our server. Please try again later.");
                        }

                        @Override
                        public void onFailure(retrofit2.Call<LoginResponse> call, Throwable t) {
                            hideProgress();
                            AppUtils.showToast(context, "We apologise for a technical issue on our server. Please try again later.");
                        }
                    });

                } else {
                    AppUtils.showToast(context, getString(R.string.internetconnection));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call creates a new dialog and replaces the field. It cannot be cancelled by the user,
     * so it stays up until hideProgress runs.
     */
    private void showProgress(int message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(message));
        progressDialog.show();
    }

    /**
     * It is safe to call before showProgress has ever run, because of the null check.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onSuccess(Boolean result) {
        // A false result leaves the user on this screen without any message.
        if (result) {
            Intent changePassword = new Intent(context, ChangePasswordActivity.class);
            startActivity(changePassword);
            finish();
        }
    }

    @Override
    public void onFailure(Exception ex) {
        AppUtils.showToast(context, R.string.invaliduserpass);
    }
}
