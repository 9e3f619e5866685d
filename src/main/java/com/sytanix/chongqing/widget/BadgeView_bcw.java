package com.sytanix.chongqing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A small count badge laid over an icon: it shows the number (above 99 as "99+") and hides itself
 * while the number is 0.
 */
public class BadgeView_bcw extends TextView {

    public BadgeView_bcw(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBadgeCount(int count) {
        setText(count > 99 ? "99+" : String.valueOf(count));
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
