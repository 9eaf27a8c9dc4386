/*
 * Posts a list of form name-value pairs to one fixed API URL through XmppManager.postForm in the
 * background, optionally behind a progress dialog. On completion the dialog is dismissed. The
 * callback then gets onResult with the response string, or onDone when the response is null.
 */
package com.dorvatec.footballfan.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.xmpp.XmppManager;

import java.util.List;

import org.apache.http.NameValuePair;

public class PostRequestTask extends AsyncTask<Void, Void, String> {

    private StatusCallback listener;
    private ProgressDialog progressDialog;

    Context context;
    List<NameValuePair> params;
    boolean showProgress;


    public PostRequestTask(Context context, StatusCallback listener, List<NameValuePair> params, boolean showProgress, String mesg) {
        this.listener = listener;
        this.context = context;
        this.params = params;
        this.showProgress = showProgress;

        // The dialog shows mesg when given, otherwise the default please-wait text; with
        // showProgress false no dialog exists and dismissProgress does nothing.
        if (this.showProgress) {

            if (mesg == null)
                progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.pleasewait));
            else
                progressDialog = ProgressDialog.show(context, null, mesg);
        }
    }

    /**
     * The parms argument is not used; the form fields come from the params list given to the
     * constructor.
     */
    protected String postRequest(Void... parms) {
        return XmppManager.getInstance(context).postForm("https://api.matchday.example/api/api.php", params);
    }

    public void dismissProgress() {

        if (showProgress && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void onResponse(String response) {
        // Calls AsyncTask's own onPostExecute, which does nothing, rather than this class's
        // override, so control does not loop back into onResponse.
        super.onPostExecute(response);
        dismissProgress();

        // A null listener is allowed; then only the dialog is dismissed.
        if (response != null && listener != null) {
            listener.onResult(response);
        } else if (listener != null) {
            listener.onDone();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        return postRequest(params);
    }


    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismissProgress();
    }

    @Override
    protected void onPostExecute(String result) {
        onResponse(result);
    }


}
