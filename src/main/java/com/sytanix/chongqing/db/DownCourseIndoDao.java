package com.sytanix.chongqing.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.sytanix.chongqing.bean.CourseInfo;
import com.sytanix.chongqing.downmanager.DownFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloaded courses: one row per course with its CourseInfo (node list included) and the list of
 * its files as queued.
 */
public class DownCourseIndoDao {

    public void insertDownCoureseInfo(String userName, String courseId, CourseInfo info, ArrayList<DownFileInfo> files) {
        ContentValues values = new ContentValues();
        values.put("userName", userName == null ? "" : userName);
        values.put("courseId", courseId);
        values.put("courseInfo", DownDbHelper.toBytes(info));
        values.put("fileList", DownDbHelper.toBytes(files));
        DownDbHelper.db().insert("down_course", null, values);
    }

    public void updateDownCoureseInfo(String courseId, CourseInfo info) {
        ContentValues values = new ContentValues();
        values.put("courseInfo", DownDbHelper.toBytes(info));
        DownDbHelper.db().update("down_course", values, "courseId = ?", new String[]{courseId});
    }

    /** The stored course, or null when it was never downloaded. */
    public CourseInfo findCourseInfo(String courseId) {
        Object o = readColumn("courseInfo", courseId);
        return o instanceof CourseInfo ? (CourseInfo) o : null;
    }

    /** The files queued for the course; empty when there are none. */
    @SuppressWarnings("unchecked")
    public List<DownFileInfo> findCourseInfoList(String courseId) {
        Object o = readColumn("fileList", courseId);
        return o instanceof List ? (List<DownFileInfo>) o : new ArrayList<DownFileInfo>();
    }

    /** The user's downloaded courses, oldest first. */
    public List<CourseInfo> findCourseList(String userName) {
        List<CourseInfo> list = new ArrayList<>();
        Cursor c = DownDbHelper.db().query("down_course", new String[]{"courseInfo"}, "userName = ?",
                new String[]{userName == null ? "" : userName}, null, null, "rowid");
        while (c.moveToNext()) {
            Object o = DownDbHelper.fromBytes(c.getBlob(0));
            if (o instanceof CourseInfo) list.add((CourseInfo) o);
        }
        c.close();
        return list;
    }

    /** Deletes the course's row; the argument is the course id. */
    public void deleteDownInfoByName(String courseId) {
        DownDbHelper.db().delete("down_course", "courseId = ?", new String[]{courseId});
    }

    private Object readColumn(String column, String courseId) {
        Cursor c = DownDbHelper.db().query("down_course", new String[]{column}, "courseId = ?",
                new String[]{courseId}, null, null, "rowid", "1");
        Object o = c.moveToFirst() ? DownDbHelper.fromBytes(c.getBlob(0)) : null;
        c.close();
        return o;
    }
}
