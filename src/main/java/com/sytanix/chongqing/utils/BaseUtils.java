package com.sytanix.chongqing.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;

public class BaseUtils {

    /** Writes the object to the file by Java serialization; the folders are made when missing. */
    public static void saveObject(String path, Object obj) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(obj);
        } catch (Exception e) {
            LogUtils.e("BaseUtils", "saveObject " + path + ": " + e);
        }
    }

    /** The object saveObject wrote to the file, or null when there is none or it can't be read. */
    public static Object restoreObject(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            LogUtils.e("BaseUtils", "restoreObject " + path + ": " + e);
            return null;
        }
    }

    /** The UTF-8 text that a Base64 text encodes, or "" when it is not Base64. */
    public static String getFromBase64(String s) {
        if (s == null) {
            return "";
        }
        try {
            return new String(Base64.decode(s, Base64.DEFAULT), "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return "";
        }
    }
}
