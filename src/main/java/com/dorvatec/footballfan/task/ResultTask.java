/*
 * Base for background tasks whose outcome is a TaskResult carrying data plus a JSONObject extra,
 * following ListenerTask but with a two-argument success callback. The callback and the context
 * are held weakly. deliverResult passes data and extra to onSuccess or the error to onFailure, and
 * drops the result if it is null or the callback is gone.
 */
package com.dorvatec.footballfan.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvatec.footballfan.task.TaskResult.TaskCallback;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public abstract class ResultTask<Params, Progress, T> extends AsyncTask<Params, Progress, TaskResult<T, JSONObject>> {

    private WeakReference<TaskCallback<T, JSONObject>> listenerRef;
    private WeakReference<Context> contextRef;

    public ResultTask(TaskCallback<T, JSONObject> listener, Context context) {
        listenerRef = new WeakReference<TaskCallback<T, JSONObject>>(listener);
        contextRef = new WeakReference<Context>(context);
    }

    protected TaskCallback<T, JSONObject> getListener() {
        return listenerRef.get();
    }

    protected void deliverResult(TaskResult<T, JSONObject> result) {
        TaskCallback<T, JSONObject> listener = getListener();

        if (listener != null && result != null) {
            if (result.isSuccess()) {
                listener.onSuccess(result.getData(), result.getExtra());
            } else {
                listener.onFailure(result.getError());
            }
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPostExecute(TaskResult<T, JSONObject> result) {
        // Runs on the UI thread, so the callback is invoked there.
        deliverResult(result);
    }


}
