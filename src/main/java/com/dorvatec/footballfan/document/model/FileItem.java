/*
 * Describes one document found by DocumentLoader. It extends MediaItem with a mime type and a size
 * string, and it gets its display name, file type and icon from the path. Two items are equal when
 * their ids are equal, which lets the loader drop repeated rows.
 */
package com.dorvatec.footballfan.document.model;

import android.text.TextUtils;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.document.util.FileTypes;
import com.dorvatec.footballfan.document.util.FileUtils;

import java.io.File;

public class FileItem extends MediaItem {

    private String mimeType;
    private String size;
    /**
     * Uses id 0 and null name and path. The path-based methods need a path, so they should not be
     * called on an item built this way.
     */
    public FileItem() {
        super(0, null, null);
    }

    public FileItem(int id, String filename, String path) {
        super(id, filename, path);
    }

    @Override
    public String getPath() {
        return path;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * Returns the last segment of the path, for example "report.pdf" from
     * "/sdcard/Docs/report.pdf".
     */
    public String getFileName(){
        File file = new File(path);
        return file.getName();
    }

    /**
     * Calls getFileType again in each branch, and each call works the type out from the path
     * again. TXT, UNKNOWN and any other type all get ic_txt.
     */
    public int getIconRes(){
        if (getFileType() == FileTypes.FileType.EXCEL){
            return R.drawable.ic_excel;
        }else if (getFileType() == FileTypes.FileType.WORD){
            return R.drawable.ic_word;
        }else if (getFileType() == FileTypes.FileType.PPT) {
            return R.drawable.ic_ppt;
        }else if (getFileType() == FileTypes.FileType.PDF) {
            return R.drawable.ic_pdf;
        }
        if (getFileType() == FileTypes.FileType.TXT){
            return R.drawable.ic_txt;
        }else {
            return R.drawable.ic_txt;
        }
    }
    public FileTypes.FileType getFileType(){
        File file = new File(path);

        // When FileUtils finds no mime type for the file, the result is UNKNOWN before any
        // extension is checked.
        if (TextUtils.isEmpty(FileUtils.getMimeType(file))){
            return FileTypes.FileType.UNKNOWN;
        }
        // The extensions are checked in this order, and the first match wins.
        if (isExcel()){
            return FileTypes.FileType.EXCEL;
        }else if (isWord()){
            return FileTypes.FileType.WORD;
        }else if (isPpt()){
            return FileTypes.FileType.PPT;
        }else if (isPdf()){
            return FileTypes.FileType.PDF;
        }else if (isTxt()){
            return FileTypes.FileType.TXT;
        }else {
            return FileTypes.FileType.UNKNOWN;
        }
    }
    public boolean isExcel() {
        return FileUtils.matchesExtension(new String[] { "xls", "xlsx" }, path);
    }

    public boolean isWord() {
        return FileUtils.matchesExtension(new String[] { "doc", "docx","dot","dotx" }, path);
    }

    public boolean isPpt() {
        return FileUtils.matchesExtension(new String[] { "ppt", "pptx" }, path);
    }

    public boolean isPdf() {
        return FileUtils.matchesExtension(new String[] { "pdf" }, path);
    }

    public boolean isTxt() {
        return FileUtils.matchesExtension(new String[] { "txt" }, path);
    }
    /**
     * Returns the id, matching equals, which compares only ids. Two items with the same id count
     * as one even when their paths differ.
     */
    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileItem)) {
            return false;
        }

        FileItem that = (FileItem) o;
        if (this.id != that.id) {
            return false;
        }

        return true;
    }

}
