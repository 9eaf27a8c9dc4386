package com.dorvatec.footballfan.utils;

import android.webkit.MimeTypeMap;

/**
 * Works out the type of a file from the extension at the end of its path or url; the file itself
 * is never opened.
 */
public class MediaTypeUtils {

    /**
     * The lower-case text after the last dot, e.g. "/a/b/Report.PDF" gives "pdf". A name without a
     * dot gives an empty string.
     */
    public static String getFileType(String path) {
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }
        return path.substring(dot + 1).toLowerCase();
    }

    /**
     * For example "image/jpeg" for "x.jpg" and "video/mp4" for "x.mp4". Returns null when the
     * extension is unknown, so callers that call contains on the result need a known extension.
     */
    public static String getMimeType(String path) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileType(path));
    }

    /**
     * The part of the MIME type before the slash, such as "image" or "video"; an empty string when
     * the extension is unknown.
     */
    public static String getMediaType(String path) {
        String mimeType = getMimeType(path);
        if (mimeType == null) {
            return "";
        }
        return mimeType.substring(0, mimeType.indexOf('/'));
    }
}
