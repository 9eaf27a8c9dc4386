package com.dorvatec.footballfan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorvatec.footballfan.api.response.ResultResponse;
import com.dorvatec.footballfan.country.CountryCodePicker;
import com.dorvatec.footballfan.network.ApiClient;
import com.dorvatec.footballfan.network.FootballApi;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.TrafficStatsHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * First onboarding screen: the phone number with its country code. The number with its code, for
 * example "+447700900123", is the account's username. The server is asked whether that username
 * already has an account, and SignupActivity then logs in or signs up.
 */
public class MobileActivity extends AppCompatActivity {
    Context context;
    CountryCodePicker countryPicker;
    EditText mobileInput;
    Button nextButton;

    private FootballApi apiService;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile);
        context = this;
        getSupportActionBar().setTitle(R.string.mobileactivity);
        countryPicker = (CountryCodePicker) findViewById(R.id.cc);
        mobileInput = (EditText) findViewById(R.id.input_mobile);
        nextButton = (Button) findViewById(R.id.sub_next);

        // Same default as DeleteMyAccountActivity: the network's country, or "US" when there is
        // none.
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = manager.getNetworkCountryIso();
        if (!TextUtils.isEmpty(countryCode)) {
            countryPicker.setDefaultCountryUsingNameCode(countryCode);
        } else {
            countryPicker.setDefaultCountryUsingNameCode("US");
        }
        countryPicker.applyDefaultCountry();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkNumber();
            }
        });

        apiService = ApiClient.createRetrofit().create(FootballApi.class);
    }

    /**
     * Refuses an empty number, and a number that is not digits only or that is shorter than 11
     * characters with its code (the rule of DeleteMyAccountActivity). Otherwise asks the server
     * about the username.
     */
    private void checkNumber() {
        String mobile = mobileInput.getText().toString().trim();
        final String cc = countryPicker.getSelectedCountryCodeWithPlus();
        final String completeNumber = cc + mobile;
        if (mobile.length() == 0) {
            AppUtils.showToast(context, R.string.incomplete_signup_info);
            return;
        }
        if (!TextUtils.isDigitsOnly(mobile) || completeNumber.length() < 11) {
            AppUtils.showToast(context, R.string.invalidmobile);
            return;
        }
        if (!TrafficStatsHelper.isNetworkConnected(context)) {
            AppUtils.showToast(context, R.string.internetconnection);
            return;
        }

        // The number is kept in the temp keys until registration ends; clearTempData then copies
        // it into the permanent ones. The country code is kept at once as well: the contact sync
        // that the sign-up's log in runs completes the phone book's national numbers with it.
        AppPreferences.setCountryCode(context, Integer.parseInt(cc.substring(1)));
        AppPreferences.setTempMobile(context, mobile);
        AppPreferences.setTempMobileWithCc(context, completeNumber);
        AppPreferences.setTempCountryCode(context, Integer.parseInt(cc.substring(1)));
        AppPreferences.setTempCCode(context, countryPicker.getSelectedCountryNameCode());
        AppPreferences.setTempUsername(context, completeNumber);

        showProgress(R.string.pleasewait);
        // "success" is true when an account with this username exists.
        apiService.requestByUsername("checkusername", completeNumber).enqueue(new Callback<ResultResponse>() {
            @Override
            public void onResponse(Call<ResultResponse> call, Response<ResultResponse> response) {
                hideProgress();
                if (response.body() != null) {
                    Intent intent = new Intent(context, SignupActivity.class);
                    intent.putExtra("isfrom_mobile_activity", true);
                    intent.putExtra("is_registered", Boolean.TRUE.equals(response.body().getSuccess()));
                    startActivity(intent);
                } else {
                    AppUtils.showToast(context, "We apologise for a technical issue on our server. Please try again later.");
                }
            }

            @Override
            public void onFailure(Call<ResultResponse> call, Throwable t) {
                hideProgress();
                AppUtils.showToast(context, "We apologise for a technical issue on our server. Please try again later.");
            }
        });
    }

    private void showProgress(int message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(message));
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
