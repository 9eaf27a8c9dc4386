package com.dorvatec.footballfan.receivers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.ImageView;

import com.a.a.d.d.b.b_2;
import com.a.a.e_2;
import com.a.a.h.b.j;
import com.a.a.h.d_2;
import com.a.a.i.c_2;
import com.dorvatec.footballfan.utils.TrafficStatsHelper;

/**
 * Receives download progress results on the given handler. Only a finished download from
 * DownloadService updates the image view.
 */
public class ProgressImageReceiver extends ResultReceiver {

    Context context;
    ImageView imageView;

    public ProgressImageReceiver(Handler handler, Context context, ImageView imageView) {
        super(handler);
        this.context = context;
        this.imageView = imageView;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData){
        super.onReceiveResult(resultCode, resultData);
        // progress update sent by DownloadService
        if (resultCode == 8344){
            int progress = resultData.getInt("progress");
            String filePath = resultData.getString("filepath");
            // Intermediate progress values are ignored. Only a result reporting 100 leads to
            // loading the file.
            if (progress == 100){
                // Any failure while loading is only printed. The image view keeps its previous
                // content.
                try {
                        if (TrafficStatsHelper.isNetworkConnected(context)){
                            // The completion result from DownloadService.sendCompletion has no
                            // "filepath", so that result is skipped here. Only the last chunk's
                            // result, which carries the path, loads the image.
                            if (imageView != null && filePath != null) {
                                // A fresh current-time string is passed on every load, so two
                                // loads never pass the same value.
                                e_2.b(context).a(filePath).a(com.a.a.d.b.b_2.ALL).a(true)
                                        .a(new c_2(Long.toString(System.currentTimeMillis())))
                                        .a(new d_2<String, b_2>() {
                                            @Override
                                            public boolean a(b_2 resource, String model, j<b_2> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                                return false;
                                            }

                                            @Override
                                            public boolean a(Exception e, String model, j<b_2> target, boolean isFirstResource) {
                                                return false;
                                            }
                                        }
                                        )
                                        .a(imageView);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }
    }
}
