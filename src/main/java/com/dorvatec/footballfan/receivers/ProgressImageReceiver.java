package com.dorvatec.footballfan.receivers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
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
                        if (filePath != null || TrafficStatsHelper.isNetworkConnected(context)){
                            // The completion result from DownloadService.sendCompletion has no
                            // "filepath", so that result is skipped here. Only the last chunk's
                            // result, which carries the path, loads the image.
                            if (imageView != null && filePath != null) {
                                // A fresh current-time string is passed on every load, so two
                                // loads never pass the same value.
                                Glide.with(context).load(filePath).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true)
                                        .signature(new StringSignature(Long.toString(System.currentTimeMillis())))
                                        .listener(new RequestListener<String, GlideDrawable>() {
                                            @Override
                                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                                return false;
                                            }

                                            @Override
                                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                                return false;
                                            }
                                        }
                                        )
                                        .into(imageView);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }
    }
}
