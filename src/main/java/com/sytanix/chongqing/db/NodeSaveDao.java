/*
 * Reads and writes the node_save table through ProgressDbHelper.db(), where UNIQUE(courseId,
 * nodeId) allows one row per course and chapter. Callers test isExite and then pick
 * insertVedioProgress or updateVedioProgress, because an insert for a pair that already exists
 * fails on the constraint and adds nothing. Both writes stamp saved with the current time, and
 * findPosition orders by that stamp. findCourselist collects the rows carrying a given status, and
 * deleteofflineInfo removes one pair.
 */
package com.sytanix.chongqing.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Chapter study data (the SyncUserStudyData "Data" array text) kept until it reaches the server,
 * with the chapter's index so an offline course resumes at the chapter saved last.
 */
public class NodeSaveDao {

    public boolean isExite(String courseId, String nodeId) {
        // SELECT 1 only tests whether a row exists; moveToFirst is false on an empty result.
        Cursor c = ProgressDbHelper.db().rawQuery("SELECT 1 FROM node_save WHERE courseId = ? AND nodeId = ?", new String[]{courseId, nodeId});
        boolean found = c.moveToFirst();
        c.close();
        return found;
    }

    public void insertVedioProgress(String userName, String courseId, String nodeId, int nodePosition, String data, String status) {
        ContentValues values = new ContentValues();
        values.put("userName", userName);
        values.put("courseId", courseId);
        values.put("nodeId", nodeId);
        values.put("nodePosition", nodePosition);
        values.put("data", data);
        values.put("status", status);
        // saved holds the write time in ms, and findPosition reads the row with the largest value.
        values.put("saved", System.currentTimeMillis());
        ProgressDbHelper.db().insert("node_save", null, values);
    }

    public void updateVedioProgress(String courseId, String nodeId, int nodePosition, String data, String status) {
        ContentValues values = new ContentValues();
        values.put("nodePosition", nodePosition);
        values.put("data", data);
        values.put("status", status);
        // Restamping here keeps an updated chapter the latest one for findPosition; userName keeps
        // its inserted value.
        values.put("saved", System.currentTimeMillis());
        // Touches no row when the pair is absent, so the update lands only after an insert.
        ProgressDbHelper.db().update("node_save", values, "courseId = ? AND nodeId = ?", new String[]{courseId, nodeId});
    }

    /** The chapter index saved last for this course, or -1. */
    public int findPosition(String courseId) {
        // Example: rows saved at 1000 with position 2 and at 2000 with position 5 give 5; a course
        // with no rows gives -1.
        Cursor c = ProgressDbHelper.db().rawQuery("SELECT nodePosition FROM node_save WHERE courseId = ? ORDER BY saved DESC LIMIT 1", new String[]{courseId});
        int position = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        return position;
    }

    public void deleteofflineInfo(String courseId, String nodeId) {
        ProgressDbHelper.db().delete("node_save", "courseId = ? AND nodeId = ?", new String[]{courseId, nodeId});
    }

    /** Each row with this status as [courseId, nodeId, data]. */
    public ArrayList<List<String>> findCourselist(String status) {
        ArrayList<List<String>> list = new ArrayList<>();
        Cursor c = ProgressDbHelper.db().rawQuery("SELECT courseId, nodeId, data FROM node_save WHERE status = ?", new String[]{status});
        while (c.moveToNext()) {
            // Arrays.asList gives a fixed-size list, and a NULL column comes back as a null
            // element.
            list.add(Arrays.asList(c.getString(0), c.getString(1), c.getString(2)));
        }
        c.close();
        return list;
    }
}
