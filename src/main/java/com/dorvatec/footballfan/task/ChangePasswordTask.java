/*
 * Changes the account password on the XMPP server, then rebuilds local state under the new
 * credentials while a progress dialog is shown. The background step changes the password, clears
 * the local database, disconnects and logs in again with the new username and password. It then
 * saves those credentials, seeds the profile-status list from resources and reloads nickname and
 * status from the server. The dialog opened in the constructor is dismissed when the result is
 * delivered or when the task is cancelled.
 */
package com.dorvatec.footballfan.task;

import android.app.ProgressDialog;
import android.content.Context;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.SaslAuthException;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.xmpp.XmppManager;

import java.util.Arrays;
import java.util.List;

public class ChangePasswordTask extends ListenerTask<Void, Void, Boolean> {
    private ProgressDialog progressDialog;

    private String username, password;

    public ChangePasswordTask(ApiResult.Callback<Boolean> listener, Context context, String newUsername, String newPassword) {
        super(listener, context);
        this.username = newUsername;
        this.password = newPassword;

        // The dialog is shown on construction, so the task must be created on the UI thread with a
        // context that can host a dialog.
        progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.changepassloader));

    }

    public ApiResult<Boolean> changePassword(Void... params) {

        Context context = getContext();
        if (context != null) {
            try {

                // Order matters: the password is changed on the live session before the data wipe
                // and the reconnect, and the login that follows uses the new password.
                XmppManager.getInstance(context).changePassword(this.password);

                new DatabaseHelper(context).clearAllData();

                XmppManager.getInstance(context).disconnect();

                XmppManager.getInstance(context).login(this.username, this.password);
                AppPreferences.saveCredentials(context, this.username, this.password);

                // Every built-in status string from resources is inserted again after the wipe,
                // ahead of the server status or the default.
                List<String> stringList = Arrays.asList(context.getResources().getStringArray(R.array.status_items));
                for (int a = 0; a < stringList.size(); a++) {
                    DatabaseHelper.getInstance(context).insertProfileStatus(stringList.get(a));
                }

                String nickname = XmppManager.getInstance(context).fetchNickname();
                if (nickname != null && !nickname.isEmpty()) {
                    AppPreferences.setNickname(context, nickname);
                }

                // A missing or empty server status falls back to the default string, which is both
                // inserted and saved as the current status.
                String status = XmppManager.getInstance(context).fetchStatus();
                if (status != null && !status.isEmpty()) {
                    DatabaseHelper.getInstance(context).insertProfileStatus(status);
                } else {
                    DatabaseHelper.getInstance(context).insertProfileStatus(context.getString(R.string.default_status));
                    status = context.getString(R.string.default_status);
                }
                AppPreferences.setStatus(context, status);

                return ApiResult.success(true);

            } catch (SaslAuthException e) {
                return ApiResult.failure(e);
            }
        }
        // A context that is already gone yields null; deliverResult then only closes the dialog
        // and the listener hears nothing.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void deliverResult(ApiResult<Boolean> result) {
        // Dismisses the dialog before notifying, so the listener runs with it already closed.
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

        // cancel(false) lets a running doInBackground finish; AsyncTask then calls onCancelled
        // instead of onPostExecute, so no result is delivered.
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
        return changePassword(params);
    }

}
