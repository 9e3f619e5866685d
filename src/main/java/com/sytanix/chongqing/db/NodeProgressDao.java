/*
 * Stores a playing position in milliseconds for each course chapter in node_progress.
 * addNodeProgress always inserts and updateNodeProgress touches only existing rows, so the lookup
 * decides which to call: -1 means add, any other value means update.
 */
package com.sytanix.chongqing.db;

import android.content.ContentValues;
import android.database.Cursor;

/** The local playing position (ms) of each chapter of a course. */
public class NodeProgressDao {

    /** The stored position in ms, or -1 when the chapter has no row. */
    public int findNodeProgress(String courseId, String nodeId) {
        // userName is not matched, so a row written under any user answers for the chapter.
        Cursor c = ProgressDbHelper.db().rawQuery("SELECT progress FROM node_progress WHERE courseId = ? AND nodeId = ?", new String[]{courseId, nodeId});
        // If several rows match, only the first one returned is read.
        int progress = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        return progress;
    }

    public void addNodeProgress(String userName, String courseId, String nodeId, int progress) {
        ContentValues values = new ContentValues();
        values.put("userName", userName);
        values.put("courseId", courseId);
        values.put("nodeId", nodeId);
        values.put("progress", progress);
        // A plain insert, which never replaces an existing row for the chapter.
        ProgressDbHelper.db().insert("node_progress", null, values);
    }

    public void updateNodeProgress(String courseId, String nodeId, int progress) {
        ContentValues values = new ContentValues();
        values.put("progress", progress);
        // Does nothing when the chapter has no row yet.
        ProgressDbHelper.db().update("node_progress", values, "courseId = ? AND nodeId = ?", new String[]{courseId, nodeId});
    }
}
