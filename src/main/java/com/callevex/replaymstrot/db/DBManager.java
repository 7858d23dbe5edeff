/*
 * Wraps a SQLite file with three tables: a saved song list of titles and links, stored gcm
 * strings, and date strings. Each public method opens the database, runs one statement and closes
 * it again, so calls need no setup or ordering. The insert methods swallow SQLException, while the
 * count and delete methods do not catch it. No table has a unique constraint, so duplicates are
 * detected through the check methods' row counts.
 */
package com.callevex.replaymstrot.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.callevex.replaymstrot.data.VideoListInfo;

import java.util.ArrayList;

public class DBManager extends SQLiteOpenHelper {

    Context m_context;

    public DBManager(Context context) {
        // Version 25 is the schema version; raising it makes SQLiteOpenHelper call onUpgrade(),
        // which deletes every stored row.
        super(context, "mstrot_replay.db", null, 25);
        m_context = context;
    }

    /**
     * IF NOT EXISTS lets this also run from onUpgrade() without failing. The song table's column
     * order idx, title, link is what getMyLikeList() reads by index.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        //리스트 담기
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_song_list (" +
                "idx INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "title TEXT ," +
                "link TEXT);");
        //GCM
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_gcm (" +
                "idx INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "gcm TEXT);");
        //STAT
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_stat (" +
                "idx INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "date TEXT);");
    }

    /**
     * Drops all three tables whatever the versions, so any upgrade loses the saved list, gcm
     * values and dates, then recreates them empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //리스트 담기
        db.execSQL("DROP TABLE IF EXISTS tb_song_list;");
        //GCM
        db.execSQL("DROP TABLE IF EXISTS tb_gcm;");
        //STAT
        db.execSQL("DROP TABLE IF EXISTS tb_stat;");

        onCreate(db);
    }

    //리스트 담기
    public void setMyLikeList(String title, String link) {
        // Appends a row without checking the link, so calling twice stores a duplicate, which
        // checkMyLikeList() then counts as 2.
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("title", title);
            values.put("link", link);
            db.insert("tb_song_list", null, values);
            db.close();
        } catch (SQLException e) {
        }
    }

    public ArrayList<VideoListInfo> getMyLikeList(int start, int limit) {
        ArrayList<VideoListInfo> list = new ArrayList<VideoListInfo>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            // Rows come in idx order, which is insertion order, paged by LIMIT and OFFSET; for
            // example start 20 and limit 10 return the 21st to 30th rows. SQLite treats a negative
            // limit as no limit.
            String sqlQuery = "SELECT * FROM tb_song_list ORDER BY idx ASC Limit " + limit + " Offset " + start + ";";
            Cursor cursor = db.rawQuery(sqlQuery, null);
            while (cursor.moveToNext()) {
                VideoListInfo info = new VideoListInfo();
                // Indices follow the CREATE TABLE order idx, title, link; reordering that
                // statement would shift these reads.
                info.idx = cursor.getString(0);
                info.title = cursor.getString(1);
                info.link = cursor.getString(2);
                list.add(info);
            } //while
            cursor.close();
            db.close();
        } catch (SQLException e) {
        }
        return list;
    }

    public int getMyLikeListTotalCount() {
        int iCnt = 0;
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM tb_song_list", null);
        // COUNT(*) yields one row even for an empty table, so this returns 0 rather than failing.
        if (cursor.moveToNext()) {
            iCnt = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return iCnt;
    }

    /**
     * Matches the link column. The result is a row count, where 0 means absent and values above 1
     * mean duplicates.
     */
    public int checkMyLikeList(String link) {
        int result = 0;
        SQLiteDatabase db = getWritableDatabase();
        // String.valueOf turns a null link into the text "null", which then matches only rows
        // storing that text.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM tb_song_list WHERE link = ?;", new String[]{String.valueOf(link)});
        if (cursor.moveToNext()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return result;
    }

    public void removeMyLikeList(String link) {
        SQLiteDatabase db = getWritableDatabase();
        // Deletes every row with this link, so duplicates are removed together.
        db.delete("tb_song_list", "link=?", new String[]{String.valueOf(link)});
        db.close();
    }

    //GCM
    public int checkGcm() {
        // Counts all stored gcm rows, not distinct values.
        int result = 0;
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM tb_gcm;", null);
        if (cursor.moveToNext()) result = cursor.getInt(0);
        cursor.close();
        db.close();
        return result;
    }

    /**
     * Appends a row and never replaces one. getGcm() returns the newest.
     */
    public void setGcm(String gcm) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("gcm", gcm);
            db.insert("tb_gcm", null, values);
            db.close();
        } catch (SQLException e) {
        }
    }

    public String getGcm() {
        String result = "";
        SQLiteDatabase db = getWritableDatabase();
        // Newest first by idx, so the first row is the latest setGcm() value; an empty table
        // leaves the result as "".
        Cursor cursor = db.rawQuery("SELECT gcm FROM tb_gcm order by idx desc;", null);
        if (cursor.moveToNext()) result = cursor.getString(0);
        cursor.close();
        db.close();
        return result;
    }

    public void removeGcm(String gcm) {
        SQLiteDatabase db = getWritableDatabase();
        // Removes every row holding this value; getGcm() then returns the newest remaining row.
        db.delete("tb_gcm", "gcm=?", new String[]{String.valueOf(gcm)});
        db.close();
    }

    //STAT
    public int checkStat(String date) {
        int result = 0;
        SQLiteDatabase db = getWritableDatabase();
        // Counts rows with exactly this date text; a value above 0 means setStat() has already
        // stored it.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM tb_stat WHERE date = ?;", new String[]{String.valueOf(date)});
        if (cursor.moveToNext()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return result;
    }

    public void setStat(String date) {
        // Appends unconditionally, so repeated calls for one date raise checkStat()'s count.
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("date", date);
            db.insert("tb_stat", null, values);
            db.close();
        } catch (SQLException e) {
        }
    }
}
