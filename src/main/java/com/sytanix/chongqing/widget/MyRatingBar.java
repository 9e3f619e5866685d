/*
 * Five TextView children are built once in the constructor, and setStar redraws them by child
 * index, so it expects the stars to be the first five children. Each click handler keeps its own
 * value, redraws through setStar and only then reports that whole number to the listener, if one
 * is set.
 */
package com.sytanix.chongqing.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row of five stars: shows a score and, when tapped, sets it (1-5) and tells the listener. */
public class MyRatingBar extends LinearLayout {

    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }

    private static final int STARS = 5;
    private OnRatingChangeListener listener;

    public MyRatingBar(Context context) {
        this(context, null);
    }

    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STARS; i++) {
            // Copied to a final local so each click handler captures its own score, from 1 for the
            // first star up to 5.
            final int value = i + 1;
            TextView tv = new TextView(context);
            tv.setTextSize(20);
            tv.setGravity(Gravity.CENTER);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setStar(value);
                    if (listener != null) {
                        listener.onRatingChange(value);
                    }
                }
            });
            addView(tv);
        }
        setStar(0);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    /** Stars up to the score are full; a fraction of at least one half shows a half star. */
    public void setStar(float star) {
        for (int i = 0; i < STARS; i++) {
            TextView tv = (TextView) getChildAt(i);
            boolean full = star >= i + 1;
            // Example: a score of 2.5 gives full stars at indices 0 and 1, a half star at index 2
            // and empty grey stars at 3 and 4.
            boolean half = !full && star >= i + 0.5f;
            tv.setText(full || half ? "★" : "☆");
            tv.setTextColor(full ? Color.parseColor("#F5A623") : half ? Color.parseColor("#F8CC85") : Color.GRAY);
        }
    }
}
