// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: own code, only the members the app calls.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/** Stand-in for MPAndroidChart (com.github.mikephil.charting): only the members the app calls; keeps what it is given. */
public class AxisBase {
    protected IAxisValueFormatter formatter;
    protected float min = 0f;
    protected float max = Float.NaN;
    protected boolean drawLabels = true;
    protected int textColor;

    public void setTypeface(Typeface tf) {
    }

    public void setTextSize(float size) {
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setXOffset(float offset) {
    }

    public void setYOffset(float offset) {
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.formatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return formatter;
    }

    public void setLabelCount(int count, boolean force) {
    }

    public void setAxisMinimum(float min) {
        this.min = min;
    }

    public void setAxisMaximum(float max) {
        this.max = max;
    }

    public float getAxisMaximum() {
        return max;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }
}
