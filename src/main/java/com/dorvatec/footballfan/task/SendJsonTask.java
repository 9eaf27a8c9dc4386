/*
 * Sends a JSON payload to a given endpoint through XmppManager.sendApiRequest in the background,
 * optionally behind a progress dialog. It reports the JSON reply as the extra of a successful
 * TaskResult. The dialog is dismissed before the result reaches the callback, or when the task is
 * cancelled.
 */
package com.dorvatec.footballfan.task;

import android.app.ProgressDialog;
import android.content.Context;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.task.TaskResult.TaskCallback;
import com.dorvatec.footballfan.xmpp.XmppManager;

import org.json.JSONObject;

public class SendJsonTask extends ResultTask<Void, Void, Boolean> {
    private ProgressDialog progressDialog;

    private String endpoint;
    private JSONObject payload;

    /**
     * A strong reference kept beside ResultTask's weak one; send reads this field, not getContext.
     */
    private Context context;

    public SendJsonTask(TaskCallback<Boolean, JSONObject> listener, Context context, String endpoint, JSONObject payload, String mesg, Boolean needDialog) {
        super(listener, context);

        this.context = context;
        this.endpoint = endpoint;
        this.payload = payload;

        // needDialog is a Boolean that is unboxed here, so it must not be null.
        if (needDialog) {

            if (mesg != null)
                progressDialog = ProgressDialog.show(context, null, mesg);

            else
                progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.pleasewait));
        }

    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public TaskResult<Boolean, JSONObject> send(Void... params) {
        if (context != null) {
            try {
                // Any exception from the request, checked or not, becomes a failure result;
                // success always carries true plus the reply.
                JSONObject json = XmppManager.getInstance(context).sendApiRequest(endpoint, payload);

                return TaskResult.success(true, json);
            } catch (Exception e) {
                return TaskResult.failure(e);
            }
        }
        // Reached only with a null context, and reports an empty Exception as the failure.
        return TaskResult.failure(new Exception());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void deliverResult(TaskResult<Boolean, JSONObject> result) {
        dismissProgress();
        super.deliverResult(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismissProgress();
    }

    @Override
    protected void onPostExecute(TaskResult<Boolean, JSONObject> result) {
        deliverResult(result);
    }

    @Override
    public TaskResult<Boolean, JSONObject> doInBackground(Void... params) {
        return send(params);
    }
}
