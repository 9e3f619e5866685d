package com.sytanix.chongqing.widget;

import android.content.Context;
import android.widget.Scroller;

/** The scroller the exam pagers put in place of ViewPager's own: every page change takes the same time. */
public class ViewPagerScroller extends Scroller {
    private static final int DURATION = 300;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
