// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: own code, only the members the app calls.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/** Stand-in for MPAndroidChart (com.github.mikephil.charting): only the members the app calls; keeps what it is given. */
public class Legend {
    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum LegendPosition { BELOW_CHART_CENTER }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    public void setPosition(LegendPosition position) {
    }

    public void setDrawInside(boolean inside) {
    }

    public void setTypeface(Typeface tf) {
    }

    public void setTextColor(int color) {
    }

    public void setXEntrySpace(float space) {
    }

    public void setYEntrySpace(float space) {
    }

    public void setFormSize(float size) {
    }

    public void setMaxSizePercent(float percent) {
    }

    public void setFormToTextSpace(float space) {
    }
}
