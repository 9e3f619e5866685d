/*
 * A centred, clickable label in one fixed red; setCurrentText only sets the text, and
 * setShowBorder replaces the whole background each time it is called.
 */
package com.sytanix.chongqing.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** The player's download button: a text label, optionally framed. */
public class DownloadProgressButton extends TextView {
    private static final int COLOR = Color.parseColor("#B93221");

    public DownloadProgressButton(Context context) {
        this(context, null);
    }

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(COLOR);
        setClickable(true);
    }

    public void setCurrentText(String text) {
        setText(text);
    }

    public void setShowBorder(boolean show) {
        // A new drawable is made on each call, so calling with false after true drops the old
        // stroke; the radius of 8 and stroke width of 2 are in pixels.
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(8);
        bg.setColor(Color.WHITE);
        if (show) {
            bg.setStroke(2, COLOR);
        }
        setBackground(bg);
    }
}
