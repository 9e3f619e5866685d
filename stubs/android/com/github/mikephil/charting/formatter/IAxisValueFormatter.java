// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: own code, only the members the app calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Stand-in for MPAndroidChart (com.github.mikephil.charting): only the members the app calls; keeps what it is given. */
public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
