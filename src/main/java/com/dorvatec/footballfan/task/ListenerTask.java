/*
 * Base for background tasks that hand an ApiResult to a callback on the UI thread, holding the
 * callback and the context only through weak references. deliverResult sends success values to
 * onSuccess and errors to onFailure, and does nothing when the result is null or the callback has
 * been collected. Subclasses read the context with getContext, which may return null.
 */
package com.dorvatec.footballfan.task;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class ListenerTask<Params, Progress, T> extends AsyncTask<Params, Progress, ApiResult<T>> {

    private WeakReference<ApiResult.Callback<T>> listenerRef;
    private WeakReference<Context> contextRef;

    public ListenerTask(ApiResult.Callback<T> listener, Context context) {
        listenerRef = new WeakReference<ApiResult.Callback<T>>(listener);
        contextRef = new WeakReference<Context>(context);
    }

    protected ApiResult.Callback<T> getListener() {
        return listenerRef.get();
    }

    protected void deliverResult(ApiResult<T> result) {
        ApiResult.Callback<T> listener = getListener();

        if (listener != null && result != null) {
            if (result.isSuccess()) {
                listener.onSuccess(result.getValue());
            } else {
                listener.onFailure(result.getError());
            }
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPostExecute(ApiResult<T> result) {
        deliverResult(result);
    }

    protected Context getContext() {
        return contextRef.get();
    }
}
