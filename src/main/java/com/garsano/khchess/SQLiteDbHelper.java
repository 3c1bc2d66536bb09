/*
 * Persists file records in SQLite across three tables: recently opened files (tblfilesce), a
 * saved, user-ordered file list with thumbnails (tblfiles), and an integer per file name
 * (tblfilespa). Each public method opens the database, runs one insert, update, delete or query,
 * and in most cases closes the database again. Dates are stored as text in the "MMM dd, yyyy" US
 * form and parsed back into Calendar objects on read, so only the day survives. Rows are matched
 * by filename, which no table declares unique. Any schema version change drops all three tables
 * and all their data.
 */
package com.garsano.khchess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class SQLiteDbHelper extends SQLiteOpenHelper {
    private final Context context;
    /**
     * One formatter both writes and parses modifydate, so the stored text and the parse pattern
     * always agree. The time of day is dropped, so an entry saved at 15:30 reads back at 00:00 of
     * the same day.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.US);

    public SQLiteDbHelper(Context context)
    {
        // Raising Data.DBVERSION above the version already on the device makes SQLiteOpenHelper
        // call onUpgrade on the next open.
        super(context, Data.DBNAME, null, Data.DBVERSION);
        this.context = context;
    }
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE tblfilesce(eid INTEGER PRIMARY KEY AUTOINCREMENT,filename TEXT,filepath TEXT,filesize TEXT,thumbnail BLOB,modifydate TEXT)");
        // orderintlist defaults to 0, so new files sort together with other unordered files until
        // updateAll gives them a place.
        db.execSQL("CREATE TABLE tblfiles(eid INTEGER PRIMARY KEY AUTOINCREMENT,filename TEXT,filepath TEXT,filesize TEXT,thumbnail BLOB,orderintlist INTEGER DEFAULT 0,modifydate TEXT)");
        // Holds one integer per file name; addPage inserts without checking, so two calls for one
        // name leave two rows, and updatePage then changes both.
        db.execSQL("CREATE TABLE tblfilespa(eid INTEGER PRIMARY KEY AUTOINCREMENT,filename TEXT,lpv INTEGER DEFAULT 0)");
    }
    /**
     * Ignores both version numbers and rebuilds the schema empty.
     */
    public void onUpgrade(SQLiteDatabase db, int arg1, int newVer)
    {
        db.execSQL("DROP TABLE IF EXISTS tblfiles");
        db.execSQL("DROP TABLE IF EXISTS tblfilesce");
        db.execSQL("DROP TABLE IF EXISTS tblfilespa");
        onCreate(db);
    }
    public void addRecent(FileModel fileModel)
    {
        try {
            SQLiteDatabase sq = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("filename", fileModel.getFilename());
            values.put("filepath", fileModel.getFilepath());
            values.put("filesize", fileModel.getFsize());
            values.put("modifydate", sdf.format(fileModel.getCalendar().getTime()));
            // insert reports failure by returning -1 rather than throwing, so both outcomes are
            // only logged; a null calendar or another exception is caught below.
            long rowpass = sq.insert("tblfilesce", null, values);
            if (rowpass != -1)
                Log.e("inserted=", "" + rowpass);
            else
                Log.e("inserted=", rowpass + "fail");
            sq.close();
        }catch (Exception e)
        {e.printStackTrace();
            Log.e("errror=", ""+ e.getMessage());}
    }
    public void addFile(FileModel fileModel)
    {
        // Unlike addRecent and addPage, nothing here is caught, so any failure reaches the caller;
        // callers can use isExistList first to avoid a second row for the same name.
        SQLiteDatabase sq=this.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("filename", fileModel.getFilename());
        values.put("filepath", fileModel.getFilepath());
        values.put("filesize", fileModel.getFsize());
        values.put("thumbnail",fileModel.getThumbnail());
        values.put("modifydate",sdf.format(fileModel.getCalendar().getTime()));
        sq.insert("tblfiles", null, values);
        sq.close();
    }
    public void addPage(String filename,int lpv)
    {
        try {
            SQLiteDatabase sq=this.getWritableDatabase();
            ContentValues values=new ContentValues();
            values.put("filename", filename);
            values.put("lpv", lpv);
            sq.insert("tblfilespa", null, values);
            sq.close();
        }
        catch (Exception e){
            e.printStackTrace();
            Log.e("errror=", ""+ e.getMessage());
        }
    }
    public int deleteFile(String fname)
    {
        int r=-1;
        try {
            SQLiteDatabase sq=this.getWritableDatabase();
            String whereq="filename=?";
            String[] whereargs={fname};
            // Returns the number of rows removed: 0 when no name matches and -1 when the delete
            // threw.
            r= sq.delete("tblfiles", whereq, whereargs);
        }
        catch(Exception e)
        {
            r=-1;
            e.printStackTrace();
        }
        return r;
    }
    public void deleteFileAll()
    {
        try {
            SQLiteDatabase sq=this.getWritableDatabase();
            // A null where clause removes every row of the table.
            sq.delete("tblfiles", null, null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    public void deleteRecentsAll()
    {
        try {
            SQLiteDatabase sq=this.getWritableDatabase();
            sq.delete("tblfilesce", null, null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    public int deleteRecent(String fname)
    {
        int r=-1;
        try {
            SQLiteDatabase sq=this.getWritableDatabase();
            String whereq="filename=?";
            String[] whereargs={fname};
            r= sq.delete("tblfilesce", whereq, whereargs);
        }
        catch(Exception e)
        {
            r=-1;
            e.printStackTrace();
        }
        return r;
    }
    public List<FileModel> getRecents() throws ParseException
    {
        List<FileModel> resultlist=new ArrayList<FileModel>();
        String[] cols={"eid","filename","filepath","filesize","modifydate"};
        SQLiteDatabase sq=this.getReadableDatabase();
        // AUTOINCREMENT ids only grow, so sorting by eid DESC lists the most recently added entry
        // first.
        Cursor c=sq.query("tblfilesce",cols,null,null,null,null,"eid DESC",null);
        if(c!=null&&c.moveToFirst()) {
            while (!c.isAfterLast()) {

                    String fname=c.getString(c.getColumnIndex("filename"));
                    String fdir=c.getString(c.getColumnIndex("filepath"));
                    String fsize=c.getString(c.getColumnIndex("filesize"));
                    String str=c.getString(c.getColumnIndex("modifydate"));
                    // Text that does not match the pattern makes parse throw ParseException, which
                    // ends the whole read and leaves the caller with no list.
                    Date mDate= sdf.parse(str);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(mDate);
                    FileModel fileModel=new FileModel(calendar,fname,fdir,fsize);
                    resultlist.add(fileModel);
                    c.moveToNext();


            }
        }
        if (c != null) c.close();
        sq.close();
        return resultlist;
    }
    public List<FileModel> getFAAll() throws ParseException
    {
        List<FileModel> resultlist=new ArrayList<FileModel>();
        String[] cols={"eid","filename","filepath","filesize","modifydate","thumbnail"};

        SQLiteDatabase sq=this.getReadableDatabase();
        // Rows with equal orderintlist, such as several still at 0, come back in an order SQL does
        // not fix.
        Cursor c=sq.query("tblfiles",cols,null,null,null,null,"orderintlist ASC",null);
        if(c!=null&&c.moveToFirst()) {
            while (!c.isAfterLast()) {
                    String fname=c.getString(c.getColumnIndex("filename"));
                    String fdir=c.getString(c.getColumnIndex("filepath"));
                    String fsize=c.getString(c.getColumnIndex("filesize"));
                    String str=c.getString(c.getColumnIndex("modifydate"));
                    // The blob comes back null when the file was stored without a thumbnail.
                    byte[] tn=c.getBlob(c.getColumnIndex("thumbnail"));

                    Date mDate= sdf.parse(str);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(mDate);
                    FileModel fileModel=new FileModel(calendar,fname,fdir,fsize);
                    fileModel.setThumbnail(tn);
                    resultlist.add(fileModel);
                    c.moveToNext();


            }
        }
        if (c != null) c.close();
        sq.close();
        return resultlist;
    }
    public boolean isExistList(String fname)
    {
        boolean bexist=false;

        String[] cols={"filename"};
        String[] whereargs={fname};
        String whereq="filename=?";
        SQLiteDatabase sqlDb=this.getReadableDatabase();
        // Only the row count is checked, so any number of matches counts as present.
        Cursor c=sqlDb.query("tblfiles",cols,whereq,whereargs,null,null,null);
        if(c!=null)
        {
            if(c.getCount()>0)
            {
                bexist=true;
            }
            c.close();
        }
        else
            Log.e("row=", "bexist");

        sqlDb.close();
        return  bexist;
    }
    public boolean isExistRecent(String fname)
    {
        boolean bexist=false;

        String[] cols={"filename"};
        String[] whereargs={fname};
        String whereq="filename=?";
        SQLiteDatabase sqlDb=this.getReadableDatabase();
        Cursor c=sqlDb.query("tblfilesce",cols,whereq,whereargs,null,null,null);
        if (c != null) {
            if (c.getCount() > 0) {
                bexist = true;
            }
            c.close();
        } else
            Log.e("row=", "bexist");

        sqlDb.close();
        return  bexist;
    }

    public void updateAll(String filename,int orderinlist)
    {
        SQLiteDatabase sq=this.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("orderintlist", orderinlist);
        // Sets the position on every row with this name, so duplicate entries share one position.
        sq.update("tblfiles",values,"filename=?",new String[]{filename});
        sq.close();
    }
    public void updatePage(String filename,int lpv)
    {
        SQLiteDatabase sq=this.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("lpv", lpv);
        sq.update("tblfilespa",values,"filename=?",new String[]{filename});
        sq.close();
    }

    /**
     * Renames recent entries: every row with the old name gets the new name and path, and a
     * missing old name changes nothing.
     */
    public void updateRecent(String filename,String newFilename,String filepath)
    {
        SQLiteDatabase sq=this.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("filename", newFilename);
        values.put("filepath", filepath);
        sq.update("tblfilesce",values,"filename=?",new String[]{filename});
        sq.close();
    }


}
