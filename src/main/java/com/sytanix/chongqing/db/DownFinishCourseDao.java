/*
 * Decides whether a downloaded course is complete and stores a yes in down_finish. It reads the
 * course's queued file list from DownCourseIndoDao, then each file's row from DownFileDao.
 */
package com.sytanix.chongqing.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytanix.chongqing.downmanager.DownFileInfo;
import com.sytanix.chongqing.downmanager.DownManager;

import java.util.List;

/**
 * Courses whose every file is downloaded. A course is recorded the first time it is found complete.
 */
public class DownFinishCourseDao {

    public boolean findFinishCourse(String courseId) {
        Cursor c = DownDbHelper.db().query("down_finish", null, "courseId = ?", new String[]{courseId}, null, null, null);
        boolean found = c.moveToFirst();
        c.close();
        // A stored course id answers at once, without reading any file rows.
        if (found) return true;
        List<DownFileInfo> files = new DownCourseIndoDao().findCourseInfoList(courseId);
        // A course with no queued files, or whose list no longer reads back, counts as not
        // finished.
        if (files.isEmpty()) return false;
        DownFileDao fileDao = new DownFileDao();
        for (DownFileInfo f : files) {
            // The key is the course name followed by the file name with no separator, as the rows
            // are saved. For example, "Math" and "1.mp4" give "Math1.mp4".
            DownFileInfo row = fileDao.findDownFileInfo(f.getCourseName() + f.getDownName());
            if (row == null || row.getState() != DownManager.STATE_FINISH) return false;
        }
        ContentValues values = new ContentValues();
        values.put("courseId", courseId);
        // courseId is UNIQUE, so repeated inserts keep a single row.
        DownDbHelper.db().insertWithOnConflict("down_finish", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        return true;
    }

    /**
     * Removes only the stored yes; the next findFinishCourse recomputes it from the file rows.
     */
    public void deleteFinishCourse(String courseId) {
        DownDbHelper.db().delete("down_finish", "courseId = ?", new String[]{courseId});
    }
}
