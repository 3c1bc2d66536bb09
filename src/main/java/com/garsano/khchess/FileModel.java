/*
 * Carries one file entry's modification calendar, name, path and size text, all fixed at
 * construction, plus thumbnail bytes that can be set afterwards.
 */
package com.garsano.khchess;

import java.util.Calendar;

/**
 * One file row of SQLiteDbHelper: name, path, size text and modification date, with an optional
 * thumbnail.
 */
public class FileModel {
    private final Calendar calendar;
    private final String filename;
    private final String filepath;
    private final String fsize;
    /**
     * Stays null until setThumbnail runs; the array is stored and handed back as is, with no copy
     * made, so a caller's later changes to it show through getThumbnail.
     */
    private byte[] thumbnail;

    public FileModel(Calendar calendar, String filename, String filepath, String fsize) {
        this.calendar = calendar;
        this.filename = filename;
        this.filepath = filepath;
        this.fsize = fsize;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public String getFilename() {
        return filename;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getFsize() {
        return fsize;
    }

    public byte[] getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }
}
