/*
 * Posts a fan update to a server endpoint in the background while a progress dialog is shown. The
 * constructor opens the dialog. doInBackground builds and sends the request through sendFanUpdate.
 * onPostExecute passes the TaskResult to deliverResult, which closes the dialog before handing the
 * result to the superclass. Cancellation closes the dialog through onCancelled.
 */
package com.dorvatec.footballfan.task;

import android.app.ProgressDialog;
import android.content.Context;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.xmpp.XmppManager;

import org.json.JSONObject;

public class FanUpdatePostTask extends ResultTask 
{

    private static final String TAG = "m";

    private Context context;
    private String endpoint;
    private JSONObject fanUpdate;
    private ProgressDialog progressDialog;

    public FanUpdatePostTask(TaskResult.TaskCallback<Boolean, JSONObject> callback, Context context, String endpoint,
                             JSONObject fanUpdate, String loaderMessage)
    {
        super(callback, context);

        this.context = context;
        this.endpoint = endpoint;
        this.fanUpdate = fanUpdate;

        // A null loaderMessage falls back to the fan_update_post_service string. Because the
        // dialog is shown here, the task has to be created on the UI thread.
        progressDialog = loaderMessage != null ? ProgressDialog.show(context, null, loaderMessage) :
                ProgressDialog.show(context, null, context.getResources().getString(R.string.fan_update_post_service));
    }

    private void dismissProgress()
    {
        // The guard lets both deliverResult and onCancelled call this even after the dialog is
        // gone.
        if ((progressDialog != null) && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    /**
     * Nests a message object inside a request object and sends the request with a blocking call.
     * It returns success(true, response) on success, failure(e) for any exception, and null when
     * there is no context.
     */
    protected TaskResult<Boolean, JSONObject> sendFanUpdate(Void... params)
    {
        Context context = this.context;
        if (context != null)
        {
            try
            {
                // Save time for the current operation, it is needed multiple times throughout the method.
                final long now = System.currentTimeMillis();

                final JSONObject messageJson = new JSONObject();
                // The opt getters supply defaults for missing keys ("" for strings, 0 for
                // relatedteam), so an incomplete fanUpdate still produces a full message.
                messageJson.put("title", fanUpdate.optString("title"));
                messageJson.put("type", fanUpdate.optString("type"));
                messageJson.put("roomtype", "fanupdate");
                messageJson.put("username", AppPreferences.getUsername(context));
                messageJson.put("banternickname", AppPreferences.getBanterNickname(context));
                messageJson.put("time", now);
                messageJson.put("relatedteam", fanUpdate.optInt("relatedteam"));
                // Each call generates a new random message id.
                messageJson.put("messageid", AppUtils.generateRandomString());
                messageJson.put("value", fanUpdate.optString("value"));
                messageJson.put("thumblink", "");
                messageJson.put("caption", "");
                messageJson.put("subtype", fanUpdate.optString("subtype"));

                final JSONObject requestJson = new JSONObject();
                // Admin posts carry the id of the existing fan update.
                if (fanUpdate.optBoolean("isAdmin"))
                {
                    requestJson.put("fanupdateid", fanUpdate.optString("id"));
                }

                // opt returns null for a missing key, and putting null removes the key. A missing
                // relatedteam is therefore absent from the request while the nested message
                // carries 0.
                requestJson.put("relatedteam", fanUpdate.opt("relatedteam"));
                requestJson.put("message", messageJson);
                requestJson.put("time", now);

                requestJson.put("username", AppPreferences.getUsername(context));
                requestJson.put("banternickname", AppPreferences.getBanterNickname(context));

                // Blocks until the server answers; the call runs off the UI thread because it is
                // reached through doInBackground.
                final JSONObject responseJson = XmppManager.getInstance(context).sendApiRequest(endpoint, requestJson);
                return TaskResult.success(true, responseJson);
            }
            catch (Exception e)
            {
                return TaskResult.failure(e);
            }

        }

        // Without a context the task produces null instead of a TaskResult.
        return null;
    }

    @Override
    protected void deliverResult(TaskResult pResult)
    {
        dismissProgress();

        super.deliverResult(pResult);
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        return sendFanUpdate();
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();

        dismissProgress();
    }

    @Override
    protected void onPostExecute(Object result)
    {
        // The cast relies on doInBackground returning a TaskResult or null.
        deliverResult((TaskResult) result);
    }

}
