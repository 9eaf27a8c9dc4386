package com.dorvatec.footballfan.document.util;

import com.dorvatec.footballfan.utils.MediaTypeUtils;

import java.io.File;

public class FileUtils {

    /**
     * Taken from the file name's extension; null when the extension is unknown.
     */
    public static String getMimeType(File file) {
        return MediaTypeUtils.getMimeType(file.getName());
    }

    /**
     * True when the path ends with a dot and one of exts, ignoring case: { "doc" } matches
     * "a/Letter.DOC" but not "a/letter.docx".
     */
    public static boolean matchesExtension(String[] exts, String path) {
        String lowerPath = path.toLowerCase();
        for (String ext : exts) {
            if (lowerPath.endsWith("." + ext)) {
                return true;
            }
        }
        return false;
    }
}
