/*
 * Holds shared flags, a wallpaper drawable table, a color palette and the intent action and
 * class-name strings for the wallpaper and photo attachment flows. It also provides helpers for
 * profile picture files, Glide avatar loading and mapping status and chat type strings to small
 * integer codes.
 */
package com.dorvatec.footballfan.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.widget.ImageView;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.database.DatabaseHelper;

import java.io.File;

public class ProfileImageUtils {
    public static boolean debugEnabled;
    /**
     * Read by ActivityLifecycleRouter: while true, routeStartup does not open MainActivity.
     */
    public static boolean selectionEnabled;
    public static boolean profileChanged = false;
    public static boolean imageChanged = false;

    /**
     * Eleven wallpaper drawables, stored in the order of their numeric suffixes.
     */
    public static final Integer[] wallpaperResIds = new Integer[]{
            R.drawable.nexus2cee_lollipop_01, R.drawable.nexus2cee_lollipop_02,
            R.drawable.nexus2cee_lollipop_03, R.drawable.nexus2cee_lollipop_04,
            R.drawable.nexus2cee_lollipop_05, R.drawable.nexus2cee_lollipop_06,
            R.drawable.nexus2cee_lollipop_07, R.drawable.nexus2cee_lollipop_08,
            R.drawable.nexus2cee_lollipop_09, R.drawable.nexus2cee_lollipop_10,
            R.drawable.nexus2cee_lollipop_11, };

    /**
     * Eight solid colors, with transparent at index 0.
     */
    public static final int[] colorPalette = new int[]{
            Color.TRANSPARENT, Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, Color.MAGENTA, };

    /**
     * Ensures the "ffprofile" cache directory exists, then names the file after the part of the
     * username before "@", so "user42@server" gives "user42.jpg". Returns null when no username is
     * stored.
     */
    public static File getProfilePictureFile(Context context) {
        File profileFileDir = CacheDirs
                .getCacheFile(context, "ffprofile");
        if (!profileFileDir.exists())
            profileFileDir.mkdirs();

        if (AppPreferences.getUsername(context) != null) {
            return new File(profileFileDir, AppPreferences.getUsername(context).split("@")[0] + ".jpg");
        } else return null;
    }


    /**
     * Uses the same directory as StoragePaths.Paths.profilePicturesDir but does not create it. A
     * jid without "@" is used whole as the file name.
     */
    public static File getProfilePictureFileByName(String jid) {


        File profileFileDir = new File(
                Environment.getExternalStorageDirectory().getPath()
                        + File.separator + "FootballFan/Media/ProfilePictures/"
        );

        return new File(profileFileDir, jid.split("@")[0] + ".jpg");
    }





    /**
     * Prefixes the current time in milliseconds with no extension, so a clock reading of 1234
     * gives "FF_1234"; two calls in the same millisecond return the same name.
     */
    public static String generateImageName() {
        return "FF_" + String.valueOf(System.currentTimeMillis());
    }

    /**
     * Looks up the recipient's avatar in the database and lets Glide load it, caching both
     * original and resized images on disk. The placeholder is shown while loading, and dontAnimate
     * avoids a crossfade when the image arrives.
     */
    public static void loadProfileImage(
            Context context,
            String recipient,
            ImageView imageView
    ) {
        String memberAvatar = DatabaseHelper.getInstance(context).getAvatar(recipient);

        com.bumptech.glide.Glide.with(imageView.getContext())
                .load(memberAvatar)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_settings_profile)
                .dontAnimate()
                .into(imageView);
    }

    /**
     * Prefix for every action and class-name string below.
     */
    private static String PACKAGE_NAME = "com.dorvatec.footballfan";

    // *** Wallpaper (WP) ***//

    // WP calling actions
    public static final String ACTION_WALLPAPER_DEFAULT =
            PACKAGE_NAME + ".intent.action.WALLPAPER_DEFAULT";
    public static final String ACTION_WALLPAPER_NONE =
            PACKAGE_NAME + ".intent.action.WALLPAPER_NONE";
    public static final String ACTION_WALLPAPER_FROM_LIBRARY =
            PACKAGE_NAME + ".intent.action.WALLPAPER_FROM_LIBRARY";
    public static final String ACTION_WALLPAPER_FROM_GALLERY =
            PACKAGE_NAME + ".intent.action.WALLPAPER_FROM_GALLERY";
    public static final String ACTION_WALLPAPER_FROM_SOLID_COLOR =
            PACKAGE_NAME + ".intent.action.WALLPAPER_FROM_SOLID_COLOR";


    /**
     * Fully qualified activity class names, usable to build intents by name.
     */
    public static final String WALLPAPER_DEFAULT_CLASS =
            PACKAGE_NAME + ".WallpaperDefault";
    public static final String WALLPAPER_NONE_CLASS =
            PACKAGE_NAME + ".WallpaperNone";
    public static final String WALLPAPER_ACTIVITY =
            PACKAGE_NAME + ".WallpaperActivity";
    public static final String WALLPAPER_GALLERY =
            PACKAGE_NAME + ".WallpaperGallery";
    public static final String WALLPAPER_COLOR =
            PACKAGE_NAME + ".WallpaperColor";


    // *** Photo Attachment (PA) ***//

    // PA calling actions
    public static final String ACTION_IMAGE_GALLERY =
            PACKAGE_NAME + ".intent.action.IMAGE_GALLERY";
    public static final String ACTION_IMAGE_CAMERA =
            PACKAGE_NAME + ".intent.action.IMAGE_CAMERA";
    public static final String ACTION_REMOVE =
            PACKAGE_NAME + ".intent.action.REMOVE";
    // *** Intent Attribute Keys ***//

    public static final String IMAGE_GALLERY =
            PACKAGE_NAME + ".IMAGEGALLERY";
    public static final String IMAGE_CAMERA =
            PACKAGE_NAME + ".IMAGECAMERA";
    public static final String IMAGE_REMOVE =
            PACKAGE_NAME + ".IMAGEREMOVE";



    // *** Utils ***//

    public enum ColorMode {
        BLACK, WHITE
    }



    /**
     * Utility to convert user status type from String to Little Int.
     */
    public static int userStatusToCode(final String userStatus) {
        // Unknown strings map to 0, and a null string throws NullPointerException because of the
        // switch on a String.
        switch (userStatus) {
            case "active":
                return 1;
            case "inactive":
                return 2;
            case "blocked":
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Utility to convert chat type from String to Little Int.
     */
    public static int chatTypeToCode(final String chatType) {
        // Maps chat to 1, banter to 2 and group to 4, with 0 for anything else; null throws like
        // userStatusToCode.
        switch (chatType) {
            case "chat":
                return 1;
            case "banter":
                return 2;
            case "group":
                return 4;
            default:
                return 0;
        }
    }
}
