/*
 * Lets a user recover a forgotten password or username by email. The "is_forgot_password" extra,
 * false by default, picks the mode in onCreate, which sets the texts and wires the submit button
 * to requestReset. requestReset checks connectivity and the address, shows a progress dialog and
 * calls requestAccountByEmail with "forgotpassword" or "forgotusername". Each callback hides the
 * dialog before anything else. A successful password request opens OTPActivity with the returned
 * OTP and the email; a successful username request only shows the server's message.
 */
package com.dorvatec.footballfan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatec.footballfan.api.response.OtpResponse;
import com.dorvatec.footballfan.network.ApiClient;
import com.dorvatec.footballfan.network.FootballApi;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.TrafficStatsHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotActivity extends AppCompatActivity {
	private static final String TAG = "ForgotActivity";
	TextInputEditText emailInput;
	TextInputLayout emailLayout;
	Button submitButton;
	boolean isForgotPassword;
	TextView headerText, subHeader;

	FootballApi apiService;
	private ProgressDialog progressDialog;

	/**
	 * Each call builds a new dialog and stores it in progressDialog, where hideProgress finds it.
	 * The dialog cannot be cancelled by the user, so it stays until a callback hides it.
	 */
	private void showProgress (int message) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(message));
		progressDialog.show();
	}

	private void requestReset () {
		try {
			if (TrafficStatsHelper.isNetworkConnected(ForgotActivity.this)) {
				final String email = emailInput.getText().toString().toLowerCase();
				// The blank check comes first, then the format check. Each failure shows its own
				// message on the layout and returns without calling the server.
				if (email.trim().length() > 0) {
					if (AppUtils.isValidEmail(emailInput)) {
						// Clears the error left by an earlier attempt.
						emailLayout.setError(null);

						if (isForgotPassword) { // Forgot Password
							showProgress(R.string.forgotpassloader);
							apiService.requestAccountByEmail("forgotpassword",email).enqueue(new Callback<OtpResponse>() {
								@Override
								public void onResponse (Call<OtpResponse> call, Response<OtpResponse> response) {
									hideProgress();
									if (response.body() != null) {
										if (response.body().getSuccess()) {
											// The server message goes into the layout's error slot
											// but is wrapped in a green font, so success and
											// failure appear in the same spot.
											emailLayout.setError(Html.fromHtml("<font color='#008000'>" + response.body().getMsg() + "</font>"));
											// Only password mode goes on to OTPActivity. It passes
											// the otp value converted with toString and the
											// lowercased email.
											startActivity(new Intent(ForgotActivity.this, OTPActivity.class)
													.putExtra("otp",response.body().getOtp().toString())
													.putExtra("email",email));
										} else emailLayout.setError(response.body().getError());
									} else {
										// Retrofit gives a null body for an unsuccessful HTTP
										// response, so that case gets the generic toast.
										AppUtils.showToast(ForgotActivity.this,"We apologise for a technical issue on our server. Please try again later.");
									}
								}

								@Override
								public void onFailure (Call<OtpResponse> call, Throwable t) {
									hideProgress();
									AppUtils.showToast(ForgotActivity.this,"We apologise for a technical issue on our server. Please try again later.");
								}
							});
						} else {

							showProgress(R.string.forgotuserloader);
							apiService.requestAccountByEmail("forgotusername",email).enqueue(new Callback<OtpResponse>() {
								@Override
								public void onResponse (Call<OtpResponse> call, Response<OtpResponse> response) {
									hideProgress();
									if (response.body() != null) {
										if (response.body().getSuccess())
											emailLayout.setError(Html.fromHtml("<font color='#008000'>" + response.body().getMsg() + "</font>"));
										else emailLayout.setError(response.body().getError());
									} else {
										AppUtils.showToast(ForgotActivity.this,"We apologise for a technical issue on our server. Please try again later.");
									}
								}

								@Override
								public void onFailure (Call<OtpResponse> call, Throwable t) {
									hideProgress();
									AppUtils.showToast(ForgotActivity.this,"We apologise for a technical issue on our server. Please try again later.");
								}
							});
						}

					} else {
						emailLayout.setError(getResources().getString(R.string.error_email_invalid));
						return;
					}
				} else {
					emailLayout.setError(getResources().getString(R.string.invalidemail));
					return;
				}

			} else {
				// With no network, nothing is sent and only a toast is shown.
				Toast.makeText(ForgotActivity.this, R.string.internetconnection, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			// Any exception during validation or request setup is printed, and the screen stays as
			// it was.
			e.printStackTrace();
		}
	}

	private void hideProgress () {
		// The guard lets callbacks call this even when no dialog exists or it has already been
		// dismissed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isForgotPassword = getIntent().getBooleanExtra("is_forgot_password",false);
		setContentView(R.layout.activity_forgot);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Setting Icons
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
		emailLayout = (TextInputLayout) findViewById(R.id.input_layout_email);
		emailInput = (TextInputEditText) findViewById(R.id.myemail);
		submitButton = (Button) findViewById(R.id.sub_forgot);
		headerText = (TextView) findViewById(R.id.header_text);
		subHeader = (TextView) findViewById(R.id.sub_header);

		if (isForgotPassword) {
			submitButton.setText(R.string.sendpassword);
			getSupportActionBar().setTitle(R.string.forgotpassword);
			headerText.setText(getString(R.string.forgot_password_message));
			subHeader.setText(getString(R.string.forgot_password_sub_message));
		} else {
			submitButton.setText(R.string.sendusername);
			getSupportActionBar().setTitle(R.string.forgotusername);
			headerText.setText(getString(R.string.forgot_username_message));
			subHeader.setText(getString(R.string.forgot_username_sub_message));
		}
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				requestReset();
			}
		});

		// The client is created last in onCreate. requestReset runs only from the button click,
		// which comes after this point.
		apiService = ApiClient.createRetrofit().create(FootballApi.class);
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home finishes the screen without setting a result.
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
