package com.sytanix.chongqing.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Image loading through Glide with a grey placeholder, also shown when the image fails.
 */
public class GlideOptions {
    public static void displayByUrl(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).placeholder(new ColorDrawable(0xFFE0E0E0)).error(new ColorDrawable(0xFFE0E0E0)).into(imageView);
    }
}
