// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: own code, only the members the app calls.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.RadarEntry;

import java.util.List;

/** Stand-in for MPAndroidChart (com.github.mikephil.charting): only the members the app calls; keeps what it is given. */
public interface IRadarDataSet {
    List<RadarEntry> getEntries();

    String getLabel();

    int getColor();

    int getFillColor();

    boolean isDrawFilledEnabled();

    float getLineWidth();
}
