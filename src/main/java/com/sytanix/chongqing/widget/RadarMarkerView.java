package com.sytanix.chongqing.widget;

import android.content.Context;

import com.github.mikephil.charting.components.MarkerView;

/** The marker shown over the skill radar chart; its look is the given layout. */
public class RadarMarkerView extends MarkerView {

    public RadarMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
    }
}
