/*
 * Resolves cache locations on external storage, falling back to the internal cache, and creates
 * the app's folder tree under the external storage root.
 */
package com.dorvatec.footballfan.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class CacheDirs {

    @TargetApi(Build.VERSION_CODES.FROYO)
    public   static File getExternalCacheDirectory(Context context) {
        if (AppUtils.isFroyoOrLater()) {
            return context.getExternalCacheDir();
        }

        // Before Froyo we need to construct the external cache dir ourselves
        final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
        return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
    }

    public static File getCacheFile(
            Context context,
            String uniqueName
    ) {
        String cachePath;
        // External cache is chosen when storage is mounted or built in, so only removable,
        // unmounted storage falls back to internal cache. Before Gingerbread storage counts as
        // removable, so an unmounted card there always goes internal.
        if (CacheDirs.isExternalStorageMounted() || !CacheDirs.isExternalStorageRemovable()) {
            cachePath = CacheDirs.getExternalCacheDirectory(context).getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        // Only the path is built; neither the file nor its directory is created here.
        return new File(cachePath + File.separator + uniqueName);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean isExternalStorageRemovable() {
        if (AppUtils.isGingerbreadOrLater()) {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * mkdirs creates missing parents and its results are ignored; Sent2FootBallFan and Temp are
     * created under FootballFan.
     */
    public static void createAppDirectories() {

        //create a parent folder "FootballFan"
        File parentFootballFanDirectory=new File(Environment.getExternalStorageDirectory(), File.separator+"FootballFan");
        parentFootballFanDirectory.mkdirs();

        //create a media folder
        File mediaDir = new File(Environment.getExternalStorageDirectory(), File.separator+"FootballFan/Sent2FootBallFan/");
        mediaDir.mkdirs();

        //create a temp folder
        File tempFile = new File(Environment.getExternalStorageDirectory(), File.separator+"FootballFan/Temp/");
        tempFile.mkdirs();


    }
}
