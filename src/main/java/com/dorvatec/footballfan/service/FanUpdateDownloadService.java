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
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Same download flow as DownloadService, but reports with result code 8345 and skips files already
 * on disk.
 */
public class FanUpdateDownloadService extends IntentService {

    private static final String TAG = "FanUpdateDownloadService";

    ResultReceiver receiver;
    String url;
    int position;
    String filePath;
    int fileSizeMb;

    public FanUpdateDownloadService() {
        super("FanUpdateDownloadService");
    }

    private void downloadFile(){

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
                file.getParentFile().mkdirs();
                outputStream = new FileOutputStream(file);
                long startTime = System.currentTimeMillis();
                int timeCount = 1;

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    fileSizeDownloaded += read;
                    // The value is the same on every pass, e.g. 3,145,728 bytes gives 3.
                    fileSizeMb = (int) ((double) fileSize / Math.pow(1024,2));
                    double fileSizeDownloadedMb = (double) fileSizeDownloaded / Math.pow(1024,2);
                    int fileSizeDownloadedM = (int) Math.round(fileSizeDownloadedMb);
                    final int progress = fileSize > 0 ? (int) ((fileSizeDownloaded * 100) / fileSize) : 0;

                    long downloadTime = (System.currentTimeMillis() - startTime);

                    Bundle resultData = new Bundle();
                    resultData.putInt("progress", progress);
                    resultData.putInt("position", position);
                    resultData.putString("filepath", filePath);
                    // 8345 keeps these results apart from DownloadService's 8344.
                    receiver.send(8345, resultData);

                    if (downloadTime > (1000 * timeCount)){
                        timeCount += 1;
                    }

                    outputStream.write(fileReader, 0, read);
                }

                responseBody.close();
                outputStream.flush();
                outputStream.close();
                inputStream.close();
                sendCompletion();

            } catch (IOException e) {
                e.printStackTrace();
                closeQuietly(outputStream);
                new File(filePath).delete();
                sendFailure();
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            } finally {
                closeQuietly(outputStream);
                closeQuietly(inputStream);
                closeQuietly(responseBody);
            }
        } catch (IOException e) {
            e.printStackTrace();
            sendFailure();
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Progress -1 with the position: the download failed, so the row can be downloaded again.
     */
    private void sendFailure(){
        Bundle resultData = new Bundle();
        resultData.putInt("progress", -1);
        resultData.putInt("position", position);
        receiver.send(8345, resultData);
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Unlike DownloadService, completion carries filepath and position. This result is also sent
     * for a file that was already present.
     */
    private void sendCompletion(){
        Bundle resultData = new Bundle();
        resultData.putInt("progress" ,100);
        resultData.putString("filepath", filePath);
        resultData.putInt("position", position);
        receiver.send(8345, resultData);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        //Download the file
        if (TrafficStatsHelper.isNetworkConnected(this)){
            url = intent.getStringExtra("url");
            CacheDirs.createAppDirectories();
            filePath = intent.getStringExtra("filepath");
            position = intent.getIntExtra("position", 0);
            // The "filepath" extra must be present, because the existence check below builds a
            // File from it.
            receiver = intent.getParcelableExtra("receiver");
            //We check to prevent downloading a file that's already present on the device
            if (!(new File(filePath).exists())){
                downloadFile();
            } else {
                sendCompletion();
            }
        } else {
            position = intent.getIntExtra("position", 0);
            receiver = intent.getParcelableExtra("receiver");
            sendFailure();
        }
    }

}
