package com.sytanix.chongqing.widget;

import com.jylib.base.BaseActivity;

/** Base of the screens that show a chart: holds the axis labels (one per skill, at most six). */
public class ChartBase extends BaseActivity {
    protected String[] mParties = new String[6];
}
