package com.dorvatec.footballfan.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.utils.StoragePaths.Paths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers shared by the screens and services: text and number formatting, Base64 text,
 * ids, file copies under the app's storage folders, toasts, dialogs and keyboard handling.
 */
public class AppUtils {

    private static final String TAG = "AppUtils";

    /**
     * Longest side, in pixels, of an image written by resizeAndSaveImage.
     */
    private static final int MAX_IMAGE_SIZE = 1280;

    // *** Text ***//

    /**
     * Returned as given; used where a jid's local part is shown as the user's name.
     */
    public static String identity(String value) {
        return value;
    }

    public static String reverse(String value) {
        return new StringBuilder(value).reverse().toString();
    }

    /**
     * Upper-cases the first letter only, e.g. "poll" gives "Poll".
     */
    public static String capitalize(String value) {
        if (value.isEmpty()) {
            return value;
        }
        return value.substring(0, 1).toUpperCase() + value.substring(1);
    }

    /**
     * Every word starts upper case and goes on lower case, e.g. "my CONTACTS" gives "My Contacts".
     */
    public static String toTitleCase(String value) {
        StringBuilder builder = new StringBuilder(value.length());
        boolean wordStart = true;
        for (char c : value.toCharArray()) {
            if (Character.isWhitespace(c)) {
                wordStart = true;
                builder.append(c);
            } else if (wordStart) {
                wordStart = false;
                builder.append(Character.toUpperCase(c));
            } else {
                builder.append(Character.toLowerCase(c));
            }
        }
        return builder.toString();
    }

    /**
     * Titles, captions and comments travel Base64 encoded (UTF-8, no line breaks) so that emoji
     * and line breaks survive the server.
     */
    public static String encodeBase64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Returns an empty string when the text is not Base64.
     */
    public static String decodeBase64(String encoded) {
        try {
            return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    public static boolean isValidJson(String text) {
        try {
            new JSONObject(text);
        } catch (JSONException e) {
            try {
                new JSONArray(text);
            } catch (JSONException e1) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidEmail(TextInputEditText editText) {
        return Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString().trim()).matches();
    }

    /**
     * The name saved in the phone book for the user, else the user name itself.
     */
    public static String getDisplayName(Context context, String username) {
        String name = DatabaseHelper.getInstance(context)
                .getContactName(username + "@chat.service.example");
        return name != null ? name : username;
    }

    // *** Numbers and dates ***//

    /**
     * Counts of a thousand and more are shortened with K, M or B and one decimal cut off, not
     * rounded: 950 stays "950", 1500 gives "1.5K", 2000000 gives "2M".
     */
    public static String formatCompactNumber(long count) {
        String[] units = new String[]{"K", "M", "B"};
        double value = count;
        int unit = -1;
        while (value >= 1000 && unit < units.length - 1) {
            value /= 1000;
            unit++;
        }
        if (unit < 0) {
            return String.valueOf(count);
        }
        DecimalFormat format = new DecimalFormat("0.#");
        format.setRoundingMode(RoundingMode.DOWN);
        return format.format(value) + units[unit];
    }

    /**
     * Millisecond time as date and clock time, e.g. "05 Mar 2018 07:45 PM".
     */
    public static String formatDateTime(long time) {
        return new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.getDefault()).format(new Date(time));
    }

    /**
     * Millisecond time as a date only, e.g. "05 Mar 2018".
     */
    public static String formatShortDate(long time) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(time));
    }

    // *** Ids ***//

    /**
     * 32 lower-case hex digits from a random UUID. Used for packet and message ids and for the
     * local part of new room jids.
     */
    public static String generateRandomString() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // *** Versions ***//

    public static boolean isFroyoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean isGingerbreadOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    // *** Files ***//

    /**
     * Creates FootballFan/Media/ProfilePictures on external storage; existing folders are kept.
     */
    public static void createMediaFolders() {
        new File(Paths.profilePicturesDir).mkdirs();
    }

    /**
     * True when fileName has been downloaded into the fan update folder and storage may be read.
     */
    public static boolean fileExistsWithPermission(Context context, String fileName) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && new File(Paths.fanUpdatesSlashDir + fileName).exists();
    }

    /**
     * Copies the file at sourcePath to destinationPath, replacing it, and creates the missing
     * folders above it. Returns false when the copy failed.
     */
    public static boolean copyImage(String sourcePath, String destinationPath) {
        File destination = new File(destinationPath);
        destination.getParentFile().mkdirs();

        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(sourcePath));
            out = new BufferedOutputStream(new FileOutputStream(destination, false));
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Copies the file that the file uri points at to destinationPath and returns that path; a
     * failed copy is only logged.
     */
    public static String copyUriToFile(String destinationPath, Uri source) {
        copyImage(source.getPath(), destinationPath);
        return destinationPath;
    }

    /**
     * Copies the picked media into the Temp folder under its own name with the given extension,
     * e.g. ".../IMG_1.jpeg" and ".jpg" give ".../FootballFan/Temp/IMG_1.jpg", and returns the copy's
     * path. The original stays untouched.
     */
    public static String getPathWithExtension(Uri uri, String extension) {
        String name = new File(uri.getPath()).getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return copyUriToFile(Paths.tempSlashDir + name + extension, uri);
    }

    /**
     * Writes the image at sourcePath as a JPEG (quality 80) whose longest side is at most
     * MAX_IMAGE_SIZE. Returns whether the new file exists.
     */
    public static boolean resizeAndSaveImage(String sourcePath, String destinationPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, options);

        // Powers of two keep decoding cheap; the exact size is set by the scale below.
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_IMAGE_SIZE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, options);
        if (bitmap == null) {
            return false;
        }

        int longestSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longestSide > MAX_IMAGE_SIZE) {
            float scale = (float) MAX_IMAGE_SIZE / longestSide;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }

        File destination = new File(destinationPath);
        destination.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(destination, false));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
        return destination.exists();
    }

    /**
     * The centred square of the bitmap, as large as its shorter side.
     */
    public static Bitmap cropToSquare(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = Math.min(width, height);
        return Bitmap.createBitmap(bitmap, (width - size) / 2, (height - size) / 2, size, size);
    }

    /**
     * Errors are only logged.
     */
    public static void saveBitmapAsPng(Bitmap bitmap, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file, false));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * Downloads the image at url into the "ffteams" cache folder and returns the local path, so
     * the logo can be read as a file later. Must run off the main thread. When the download fails
     * the url itself is returned.
     */
    public static String cacheRemoteImage(Context context, String name, String url) {
        File directory = CacheDirs.getCacheFile(context, "ffteams");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // The hash keeps a team and a category of the same name apart.
        File file = new File(directory, name.replaceAll("[^A-Za-z0-9]", "_") + "_"
                + Integer.toHexString(url.hashCode()) + ".png");

        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return url;
            }
            in = new BufferedInputStream(connection.getInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file, false));
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return url;
        } finally {
            close(in);
            close(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Empties the app's internal cache folder (image cache included); the folder itself stays.
     */
    public static void clearCache(Context context) {
        File[] files = context.getCacheDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteRecursively(file);
        }
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // *** System ***//

    /**
     * True when the top activity of the most recent task is of the given class.
     */
    public static boolean isTopActivity(Context context, Class activityClass) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        return !tasks.isEmpty() && tasks.get(0).topActivity != null
                && tasks.get(0).topActivity.getClassName().equals(activityClass.getName());
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The SIM card's serial number, or null where the phone doesn't give it to the app.
     */
    public static String getSimSerial(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Sends the message as a text message, split into several parts when it is too long for one.
     * Needs the SEND_SMS permission.
     */
    public static void sendSms(Context context, String phoneNumber, String message) {
        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> parts = smsManager.divideMessage(message);
        smsManager.sendMultipartTextMessage(phoneNumber, null, parts, null, null);
    }

    /**
     * Opens the app's page in the Play Store app, or in the browser when there is no store app.
     */
    public static void openPlayStore(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void writeLog(String message) {
        Log.e(TAG, message);
    }

    // *** Messages ***//

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    /**
     * Safe to call from worker threads: the toast is then shown from the main thread.
     */
    public static void showToast(final Context context, final String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Explains why a denied permission is needed and offers the app's system settings, where it
     * can still be granted. context must be an activity.
     */
    public static void showPermissionDialog(final Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle("Permission Check")
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("SETTINGS", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null));
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("CANCEL", null)
                .show();
    }

    public static void showPermissionDeniedAlert(Context context) {
        showPermissionDialog(context, "Permission denied. Allow it in the app settings to continue.");
    }
}
