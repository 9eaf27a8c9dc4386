/*
 * Callbacks for when a view is attached, detached, shown or hidden.
 */
package com.dorvatec.footballfan.views.indicator;

import android.view.View;

public interface ViewStateListener {
    void attachView(View view);

    void detachView(View view);

    void showView(View view);

    void hideView(View view);
}
