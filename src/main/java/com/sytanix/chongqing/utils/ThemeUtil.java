/*
 * isNeedGray reads a flag through the SharedPreferencesUtil singleton and gives false when there
 * is no instance. loadGrayImageFromNetWork sets a zero-saturation filter on the view, then lets
 * Glide load the image into it.
 */
package com.sytanix.chongqing.utils;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

import book.utils.SharedPreferencesUtil;

import com.bumptech.glide.Glide;

/**
 * The gray (mourning) theme: on when the preference "isNeedGray" is set. Images then load without
 * colour.
 */
public class ThemeUtil {

    public static boolean isNeedGray() {
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        return prefs != null && prefs.getBoolean("isNeedGray", false);
    }

    public static void loadGrayImageFromNetWork(ImageView view, String url, Context context) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        // The filter belongs to the ImageView, not the image, so it stays for any later image
        // shown in the same view.
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
        Glide.with(context).load(url).into(view);
    }
}
