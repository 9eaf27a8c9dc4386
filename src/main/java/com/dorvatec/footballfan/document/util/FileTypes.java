/*
 * Lists the document categories that FileItem works out from a path.
 */
package com.dorvatec.footballfan.document.util;

public class FileTypes {
    public enum FileType{
        PDF,
        WORD,
        EXCEL,
        PPT,
        TXT,
        UNKNOWN
    }
}
