/*
 * Receives the items once a loader finishes, on the UI thread.
 */
package com.dorvatec.footballfan.document.loader.callback;

import java.util.List;

public interface LoadCallback<T> {
    void onDocumentsLoaded(List<T> items);
}
