package com.sytanix.chongqing.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

/**
 * File helpers for downloads: sizes, extensions, existence and deletion.
 */
public class Filehelper {
    private static final Filehelper instance = new Filehelper();

    public static Filehelper getInstance() {
        return instance;
    }

    /** Sends an empty message with the given what to the handler. */
    public static void sendMsg(int what, Handler handler) {
        Message msg = Message.obtain();
        msg.what = what;
        handler.sendMessage(msg);
    }

    /** The app's data folder on shared storage (made if missing), ending with "/". */
    public static String getDataPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "chongqing/data");
        dir.mkdirs();
        return dir.getPath() + "/";
    }

    /** Free bytes on the storage holding the app's own files. */
    public long getAvailableInternalMemorySize(Context context) {
        StatFs stat = new StatFs(context.getFilesDir().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /** Deletes a file, or a folder with everything in it. */
    public void deleteAllFiles(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteAllFiles(f);
            }
        }
        file.delete();
    }

    /** "https://h/v/a.mp4?x=1" gives "mp4"; "" when the last path part has no dot. */
    public String getExtensionName(String url) {
        if (url == null) return "";
        int q = url.indexOf('?');
        if (q >= 0) url = url.substring(0, q);
        String name = url.substring(url.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public boolean fileIsExists(String path) {
        return path != null && new File(path).isFile();
    }

    /** Size of a file, or of all files under a folder, as text such as "1.50MB". */
    public String getFileOrFilesSize(String path) {
        long size = sizeOf(new File(path));
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) return size + "B";
        if (size < 1048576) return df.format(size / 1024.0) + "KB";
        if (size < 1073741824) return df.format(size / 1048576.0) + "MB";
        return df.format(size / 1073741824.0) + "GB";
    }

    private long sizeOf(File file) {
        File[] files = file.listFiles();
        if (files == null) return file.length();
        long size = 0;
        for (File f : files) {
            size += sizeOf(f);
        }
        return size;
    }

    /** Number of files in dir whose extension is ext. */
    public int GetMp4Num(String dir, String ext) {
        File[] files = new File(dir).listFiles();
        int num = 0;
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && ext.equalsIgnoreCase(getExtensionName(f.getName()))) num++;
            }
        }
        return num;
    }
}
