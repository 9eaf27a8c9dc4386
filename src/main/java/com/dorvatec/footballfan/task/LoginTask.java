/*
 * Logs the user in over XMPP in the background behind a progress dialog. On success it records in
 * preferences that registration, mobile entry and OTP verification are done. The dialog opens in
 * the constructor and closes when the result is delivered or the task is cancelled, and results
 * reach the callback through ListenerTask.
 */
package com.dorvatec.footballfan.task;

import android.app.ProgressDialog;
import android.content.Context;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.SaslAuthException;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.xmpp.XmppManager;

public class LoginTask extends ListenerTask<Void, Void, Boolean> {
    private ProgressDialog progressDialog;

    private String username, password;

    public LoginTask(ApiResult.Callback<Boolean> listener, Context context, String username, String password) {
        super(listener, context);
        this.username = username;
        this.password = password;

        progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.loginloader));


    }

    public ApiResult<Boolean> login(Void... params) {

        Context context = getContext();
        if (context != null) {
            try {

                XmppManager xmppManager = XmppManager.getInstance(context);
                xmppManager.disconnect();

                AppPreferences.setHelpVideo(context, true);
                // Credentials are saved before the login attempt and again after it, so they stay
                // stored even if login throws a SaslAuthException.
                AppPreferences.saveCredentials(context, username, password);
                xmppManager.login(username, password);

                AppPreferences.saveCredentials(context, username, password);
                // These flags are set only after login returns without an exception.
                AppPreferences.setAlreadyRegister(context, true);
                AppPreferences.setMobileEntered(context, true);
                AppPreferences.setOtpVerified(context, true);

                return ApiResult.success(true);


            } catch (SaslAuthException e) {
                return ApiResult.failure(e);
            }
        }
        // A context that is already gone becomes a failure carrying an empty Exception, so a
        // listener that is still held gets onFailure.
        return ApiResult.failure(new Exception());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void deliverResult(ApiResult<Boolean> result) {
        progressDialog.dismiss();
        super.deliverResult(result);
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void cancelTask() {
        dismissProgress();

        // cancel(false) lets a running login finish; AsyncTask then calls onCancelled instead of
        // onPostExecute, so no result is delivered.
        cancel(false);


    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismissProgress();
    }

    @Override
    protected void onPostExecute(ApiResult<Boolean> result) {
        deliverResult(result);

    }

    @Override
    public ApiResult<Boolean> doInBackground(Void... params) {
        return login(params);
    }

}
