// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: own code, only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's RadarChart (com.github.mikephil.charting): keeps the data, axes and
 * settings it is given and draws each data set as a plain polygon with its axis labels.
 */
public class RadarChart extends View {
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis yAxis = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RadarData data;
    private IMarker marker;
    private float webLineWidth = 1f;

    public RadarChart(Context context) {
        super(context);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getYAxis() {
        return yAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public void setWebLineWidth(float width) {
        webLineWidth = width;
    }

    /**
     * Ignored in this stub; in MPAndroidChart it sets the width of the inner web lines.
     */
    public void setWebLineWidthInner(float width) {
    }

    /**
     * Ignored here; MPAndroidChart applies this alpha to the web lines.
     */
    public void setWebAlpha(int alpha) {
    }

    /**
     * Ignored here; MPAndroidChart uses it to allow or block rotating by touch.
     */
    public void setRotationEnabled(boolean enabled) {
    }

    /**
     * Only redraws at once, where MPAndroidChart animates over the given durations and easings.
     */
    public void animateXY(int durationX, int durationY, Easing.EasingOption x, Easing.EasingOption y) {
        invalidate();
    }

    public void setData(RadarData data) {
        this.data = data;
    }

    public RadarData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSets().isEmpty()) {
            return;
        }
        int n = data.getDataSets().get(0).getEntries().size();
        if (n == 0) {
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.7f;
        // With no axis maximum set, values scale against a fixed 100; MPAndroidChart derives it
        // from the data.
        float max = Float.isNaN(yAxis.getAxisMaximum()) ? 100f : yAxis.getAxisMaximum();
        paint.setTextSize(24f);
        for (int i = 0; i < n; i++) {
            double a = Math.PI * 2 * i / n - Math.PI / 2;
            float x = cx + (float) Math.cos(a) * r, y = cy + (float) Math.sin(a) * r;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(webLineWidth);
            paint.setColor(Color.LTGRAY);
            canvas.drawLine(cx, cy, x, y, paint);
            if (xAxis.getValueFormatter() != null) {
                String label = xAxis.getValueFormatter().getFormattedValue(i, xAxis);
                if (label != null) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.GRAY);
                    canvas.drawText(label, x, y, paint);
                }
            }
        }
        for (IRadarDataSet set : data.getDataSets()) {
            List<RadarEntry> entries = set.getEntries();
            Path path = new Path();
            for (int i = 0; i < entries.size(); i++) {
                double a = Math.PI * 2 * i / n - Math.PI / 2;
                float v = Math.min(entries.get(i).getValue() / max, 1f) * r;
                float x = cx + (float) Math.cos(a) * v, y = cy + (float) Math.sin(a) * v;
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            if (set.isDrawFilledEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(80);
                canvas.drawPath(path, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth());
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
        }
    }
}
