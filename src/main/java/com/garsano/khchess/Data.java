/*
 * Holds the names of a SQLite database and of its tables and columns, together with CREATE TABLE
 * statements built from those names by string concatenation. The TASK_TABLE_FA table stores a
 * file's name, path, size, thumbnail blob, order number and modify date. The TASK_TABLE_C table
 * has the same columns except the order number. The TASK_TABLE_PA table maps a file name to a last
 * viewed page number.
 */
package com.garsano.khchess;

class Data {
    public static final String DBNAME = "listfilesdb";
    public static final int DBVERSION = 1;

    public static final String TASK_TABLE_FA = "tblfiles";
    public static final String TASK_TABLE_PA = "tblfilespa";
    public static final String TASK_TABLE_C = "tblfilesce";
    public static final String TASK_TABLE_F = "tblfilesfa";


    /**
     * Each table uses this column as its auto-incrementing integer primary key.
     */
    public static final String _ID = "eid";
    public static final String FILE_NAME = "filename";
    public static final String FILE_PATH = "filepath";
    public static final String FILE_SIZE = "filesize";
    public static final String THUMBNAIL = "thumbnail";
    public static final String ORDER = "orderintlist";
    public static final String MODIFY_DATE = "modifydate";

    public static final String LAST_PAGE_VIEW = "lpv";


    public static final String CREATE_TABLE_FILES = "CREATE TABLE " + TASK_TABLE_FA + "("
            + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + FILE_NAME + " TEXT,"
            + FILE_PATH + " TEXT,"
            + FILE_SIZE + " TEXT,"
            + THUMBNAIL + " BLOB,"
            + ORDER + " INTEGER DEFAULT 0,"
            + MODIFY_DATE + " TEXT)";

    public static final String CREATE_TABLE_FILES_RECENT = "CREATE TABLE " + TASK_TABLE_C + "("
            + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + FILE_NAME + " TEXT,"
            + FILE_PATH + " TEXT,"
            + FILE_SIZE + " TEXT,"
            + THUMBNAIL + " BLOB,"
            + MODIFY_DATE + " TEXT)";

    /**
     * ORDER and LAST_PAGE_VIEW both default to 0 when an insert leaves them out.
     */
    public static final String CREATE_TABLE_PAGE = "CREATE TABLE " + TASK_TABLE_PA + "("
            + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + FILE_NAME + " TEXT,"
            + LAST_PAGE_VIEW + " INTEGER DEFAULT 0)";

}
