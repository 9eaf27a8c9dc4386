package com.dorvatec.footballfan.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.Toast;

import okhttp3.ResponseBody;

import com.dorvatec.footballfan.network.FootballApi;
import com.dorvatec.footballfan.utils.CacheDirs;
import com.dorvatec.footballfan.utils.TrafficStatsHelper;

import retrofit2.Call;
import retrofit2.Retrofit;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * IntentService handles one intent at a time on a worker thread. The fields are reassigned for
 * each intent before downloadFile uses them.
 */
public class DownloadService extends IntentService {

    private static final String TAG = "DownloadService";

    ResultReceiver receiver;
    String url;
    String messageId;
    int position;
    String filePath;
    int fileSizeMb;

    public DownloadService() {
        super("DownloadService");
    }

    private void downloadFile(){

        // The base URL is removed wherever it occurs in url, leaving a relative path for the
        // download call.
        Call<ResponseBody> call = new Retrofit.Builder()
                .baseUrl("http://api.example/api/")
                .build()
                .create(FootballApi.class)
                .fetchUrl(url.replace("http://api.example/api/", ""));
        try {
            ResponseBody responseBody = call.execute().body();
            if (responseBody == null) {
                sendFailure();
                return;
            }
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                long fileSize = responseBody.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = new BufferedInputStream(responseBody.byteStream(), 8192);
                File file = new File(filePath);
                outputStream = new FileOutputStream(file);
                long startTime = System.currentTimeMillis();
                int timeCount = 1;

                // Truncated megabytes, e.g. 5,767,168 bytes / 1,048,576 = 5.5, stored as 5.
                fileSizeMb = (int) ((double) fileSize / Math.pow(1024,2));

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    fileSizeDownloaded += read;
                    double fileSizeDownloadedMb = (double) fileSizeDownloaded / Math.pow(1024,2);
                    int fileSizeDownloadedM = (int) Math.round(fileSizeDownloadedMb);
                    // Multiplying in long before dividing keeps small fractions, e.g. 2,097,152 *
                    // 100 / 4,194,304 = 50.
                    final int progress = fileSize > 0 ? (int) ((fileSizeDownloaded * 100) / fileSize) : 0;

                    long downloadTime = (System.currentTimeMillis() - startTime);

                    Bundle resultData = new Bundle();
                    resultData.putInt("progress", progress);
                    resultData.putString("msgid", messageId);
                    resultData.putInt("position", position);
                    resultData.putString("filepath", filePath);
                    // A result is sent for every chunk read, up to 4096 bytes each, before that
                    // chunk is written to the file.
                    receiver.send(8344, resultData);

                    if (downloadTime > (1000 * timeCount)){
                        timeCount += 1;
                    }

                    outputStream.write(fileReader, 0, read);
                }

                responseBody.close();
                outputStream.flush();
                outputStream.close();
                inputStream.close();
                // Sent only after the streams are closed, so the file is complete when this result
                // arrives. An IOException sends the failure result instead.
                sendCompletion();

            } catch (IOException e) {
                e.printStackTrace();
                sendFailure();
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            } finally {
                responseBody.close();
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            sendFailure();
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Progress -1 with the message id: the download failed, so its row can be downloaded again.
     */
    private void sendFailure(){
        Bundle resultData = new Bundle();
        resultData.putInt("progress", -1);
        resultData.putString("msgid", messageId);
        receiver.send(8344, resultData);
    }

    private void sendCompletion(){
        // Carries only progress, without path, message id or position.
        Bundle resultData = new Bundle();
        resultData.putInt("progress" ,100);
        receiver.send(8344, resultData);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        //Download the file
        if (TrafficStatsHelper.isNetworkConnected(this)){
            url = intent.getStringExtra("url");
            CacheDirs.createAppDirectories();
            filePath = intent.getStringExtra("filepath");
            messageId = intent.getStringExtra("msgid");
            // Position defaults to 0 when the extra is absent.
            position = intent.getIntExtra("position", 0);
            receiver = intent.getParcelableExtra("receiver");
            downloadFile();
        } else {
            messageId = intent.getStringExtra("msgid");
            receiver = intent.getParcelableExtra("receiver");
            sendFailure();
        }
    }

}
