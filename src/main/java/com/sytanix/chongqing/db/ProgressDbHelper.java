package com.sytanix.chongqing.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sytanix.chongqing.MyApplication;

/**
 * The study-progress database: the Mp4 resume point of each course, the local position of each
 * chapter, and chapter study data not yet sent. The DAOs have no-arg constructors, so it opens on the
 * application context.
 */
public class ProgressDbHelper extends SQLiteOpenHelper {
    private static ProgressDbHelper instance;

    private ProgressDbHelper() {
        super(MyApplication.getContext(), "progress.db", null, 1);
    }

    public static synchronized SQLiteDatabase db() {
        if (instance == null) {
            instance = new ProgressDbHelper();
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE nstdc_progress (userName TEXT, courseId TEXT UNIQUE, progress INTEGER, timeNode TEXT, status TEXT)");
        db.execSQL("CREATE TABLE node_progress (userName TEXT, courseId TEXT, nodeId TEXT, progress INTEGER, UNIQUE(courseId, nodeId))");
        db.execSQL("CREATE TABLE node_save (userName TEXT, courseId TEXT, nodeId TEXT, nodePosition INTEGER, data TEXT, status TEXT, saved INTEGER, UNIQUE(courseId, nodeId))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
