package com.sytanix.chongqing.widget;

import android.content.Context;

/**
 * A thin divider between list rows: the support library's DividerItemDecoration under the app's name.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {
    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
