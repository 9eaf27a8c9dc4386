/*
 * Builds the app's external storage folder paths once, as constants derived from the storage root:
 * FootballFan, Sent2FootBallFan with FanUpdates inside it, Media/ProfilePictures and Temp.
 */
package com.dorvatec.footballfan.utils;

import android.os.Environment;

import java.io.File;

public class StoragePaths {
    public static class Paths {

        /**
         * Read once when the class loads, so every path below keeps the root that was current at
         * that time.
         */
        public static final String externalRoot =
                Environment.getExternalStorageDirectory().getPath();

        public static final String appRoot =
                externalRoot + File.separator + "FootballFan";

        public static final String sent2FootballFanRoot =
                appRoot + File.separator + "Sent2FootBallFan";

        /**
         * The "Slash" variants end with a separator so a file name can be appended directly, for
         * example tempSlashDir + "a.jpg".
         */
        public static final String sentDir =
                sent2FootballFanRoot + File.separator;

        public static final String mediaDir =
                appRoot + File.separator + "Media";

        public static final String profilePicturesDir =
                mediaDir + File.separator + "ProfilePictures";

        public static final String profilePicturesSlashDir =
                profilePicturesDir + File.separator;

        public static final String fanUpdatesDir =
                sent2FootballFanRoot + File.separator + "FanUpdates";

        public static final String fanUpdatesSlashDir =
                fanUpdatesDir + File.separator;

        /**
         * Path fragments rather than full paths: profileSubPath is wrapped in separators and
         * thumbSubPath has only a trailing one, so each joins differently onto other paths.
         */
        public static final String profileSubPath =
                File.separator + "profile" +  File.separator;

        public static final String tempDir =
                appRoot + File.separator + "Temp";

        public static final String tempSlashDir =
                tempDir + File.separator;

        public static final String thumbSubPath =
                "thumb" + File.separator;
    }
}
