/*
 * Keeps one row per file in the down_file table, holding its DownFileInfo as serialized bytes
 * under fileKey. Rows are added or replaced, read and updated one key at a time, and deleted in
 * bulk by course name.
 */
package com.sytanix.chongqing.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.sytanix.chongqing.downmanager.DownFileInfo;

/**
 * One row per downloaded file, keyed by course name + file name, holding its latest state and
 * progress.
 */
public class DownFileDao {

    public void addDownFileInfo(String userName, String courseName, String key, DownFileInfo info) {
        ContentValues values = new ContentValues();
        values.put("userName", userName);
        values.put("courseName", courseName);
        values.put("fileKey", key);
        values.put("fileInfo", DownDbHelper.toBytes(info));
        // fileKey is UNIQUE, so CONFLICT_REPLACE drops the old row for a repeated key and inserts
        // a fresh one. Adding a file twice therefore leaves a single row with the latest state.
        DownDbHelper.db().insertWithOnConflict("down_file", null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
    }

    public DownFileInfo findDownFileInfo(String key) {
        Cursor c = DownDbHelper.db().query("down_file", new String[]{"fileInfo"}, "fileKey = ?",
                new String[]{key}, null, null, null);
        Object o = c.moveToFirst() ? DownDbHelper.fromBytes(c.getBlob(0)) : null;
        c.close();
        // Null when no row has the key or when its bytes no longer read back.
        return o instanceof DownFileInfo ? (DownFileInfo) o : null;
    }

    public void updateDownFileInfo(String key, DownFileInfo info) {
        ContentValues values = new ContentValues();
        values.put("fileInfo", DownDbHelper.toBytes(info));
        // Changes nothing when no row has the key; unlike addDownFileInfo, it never creates a row.
        DownDbHelper.db().update("down_file", values, "fileKey = ?", new String[]{key});
    }

    /** Deletes every file row of the course. */
    public void deleteDownFileInfo(String courseName) {
        // Matches the courseName column exactly, not the key prefix.
        DownDbHelper.db().delete("down_file", "courseName = ?", new String[]{courseName});
    }
}
