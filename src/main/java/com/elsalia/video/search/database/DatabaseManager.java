/*
 * Keeps one process-wide SQLite connection in static fields and opens it lazily through a private
 * SQLiteOpenHelper, which creates the video, playlist and playlist-link tables when the database
 * file is first made. Callers get the connection from openDatabase and pass it to the DAO
 * constructors, and the transaction helpers act on that same shared connection.
 */
package com.elsalia.video.search.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseManager {

    private static SQLiteDatabase sqlDatabase;
    private static SQLiteOpenHelper sqlHelper;

    /**
     * Synchronized so two threads cannot both build a helper at once. If opening throws, the error
     * is only logged and the previous value, which may be null or a closed connection, is
     * returned.
     */
    public synchronized static SQLiteDatabase openDatabase(Context context) {
        if(sqlDatabase == null || !sqlDatabase.isOpen()) {
            try {
                sqlHelper = new DatabaseHelper(context);
                sqlDatabase = sqlHelper.getWritableDatabase();
                Log.i("open()", "TOM.BX------------>" + "Create db");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("open()", "TOM.BX------------>" + e.getMessage());
            }
        }

        return sqlDatabase;
    }
    
    public static void beginTransaction() {
        if(sqlDatabase != null && sqlDatabase.isOpen()) {
            sqlDatabase.beginTransaction();
        }
    }
    
    /**
     * Marking success before endTransaction makes the end commit rather than roll back. It needs a
     * matching beginTransaction on the same connection.
     */
    public static void commitTransaction() {
        if(sqlDatabase != null && sqlDatabase.isOpen()) {
            sqlDatabase.setTransactionSuccessful();
            sqlDatabase.endTransaction();
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, "PlayTubeDb", null, 1);
        }

        /**
         * SQLiteOpenHelper runs this only when the database file does not exist yet.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            VideoDao.createTable(db);
            PlaylistDao.createTable(db);
            PlaylistVideoDao.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
