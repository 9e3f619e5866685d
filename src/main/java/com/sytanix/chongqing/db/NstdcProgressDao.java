package com.sytanix.chongqing.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;

/**
 * The Mp4 resume point of each course: position in ms, the same as HHmmss text (TimeNode), and
 * whether the server has it ("online") or it waits to be sent ("offline").
 */
public class NstdcProgressDao {

    /** The stored position in ms, or -1 when the course has no row. */
    public int findProgress(String courseId) {
        Cursor c = ProgressDbHelper.db().rawQuery("SELECT progress FROM nstdc_progress WHERE courseId = ?", new String[]{courseId});
        int progress = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        return progress;
    }

    public void addNstdcProgress(String userName, String courseId, int progress, String timeNode, String status) {
        ContentValues values = new ContentValues();
        values.put("userName", userName);
        values.put("courseId", courseId);
        values.put("progress", progress);
        values.put("timeNode", timeNode);
        values.put("status", status);
        ProgressDbHelper.db().insert("nstdc_progress", null, values);
    }

    public void updateProgress(String courseId, int progress, String timeNode, String status) {
        ContentValues values = new ContentValues();
        values.put("progress", progress);
        values.put("timeNode", timeNode);
        values.put("status", status);
        ProgressDbHelper.db().update("nstdc_progress", values, "courseId = ?", new String[]{courseId});
    }

    public void updateProgress(String courseId, String status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        ProgressDbHelper.db().update("nstdc_progress", values, "courseId = ?", new String[]{courseId});
    }

    /** courseId to TimeNode of every row with this status. */
    public HashMap<String, String> findCourseNum(String status) {
        HashMap<String, String> map = new HashMap<>();
        Cursor c = ProgressDbHelper.db().rawQuery("SELECT courseId, timeNode FROM nstdc_progress WHERE status = ?", new String[]{status});
        while (c.moveToNext()) {
            map.put(c.getString(0), c.getString(1));
        }
        c.close();
        return map;
    }
}
