package com.sytanix.chongqing.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sytanix.chongqing.MyApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The download database: downloaded courses, their files, and fully downloaded courses. Objects are
 * stored Java-serialized. The DAOs have no-arg constructors, so it opens on the application context.
 */
public class DownDbHelper extends SQLiteOpenHelper {
    private static DownDbHelper instance;
    private final Context context;

    private DownDbHelper(Context context) {
        super(context, "download.db", null, 1);
        this.context = context;
    }

    public static synchronized SQLiteDatabase db() {
        if (instance == null || instance.context != MyApplication.getContext()) {
            instance = new DownDbHelper(MyApplication.getContext());
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE down_course (userName TEXT, courseId TEXT, courseInfo BLOB, fileList BLOB)");
        db.execSQL("CREATE TABLE down_file (userName TEXT, courseName TEXT, fileKey TEXT UNIQUE, fileInfo BLOB)");
        db.execSQL("CREATE TABLE down_finish (courseId TEXT UNIQUE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    static byte[] toBytes(Object o) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(o);
            out.close();
            return bos.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** null when the bytes no longer read as an object of the stored classes. */
    static Object fromBytes(byte[] b) {
        try {
            return new ObjectInputStream(new ByteArrayInputStream(b)).readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
