package com.sytanix.chongqing.widget;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/** A full-width popup holding a given view, animated with the given style, meant to rise from the bottom of parent. */
public class BottomDialog extends PopupWindow {
    public BottomDialog(int animationStyle, View content, LinearLayout parent) {
        super(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setAnimationStyle(animationStyle);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }
}
