/*
 * Starts a new DocumentLoader for the given filters and callback. The call returns at once, and
 * the results reach the callback later on the UI thread.
 */
package com.dorvatec.footballfan.document.util;

import android.support.v4.app.FragmentActivity;

import com.dorvatec.footballfan.document.loader.DocumentLoader;
import com.dorvatec.footballfan.document.loader.callback.LoadCallback;
import com.dorvatec.footballfan.document.model.FileItem;

import java.util.List;

public class FileSearcher {

    public static void search(FragmentActivity activity,List<String> filters, LoadCallback<FileItem> callback){
        DocumentLoader loader = new DocumentLoader(activity,callback,filters);
        // An AsyncTask can run only once and must be started from the UI thread, so each search
        // builds a new loader.
        loader.execute();
    }
}
