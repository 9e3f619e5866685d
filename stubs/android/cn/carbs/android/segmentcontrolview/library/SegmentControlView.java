// Stand-in for SegmentControlView (cn.carbs.android:segmentcontrolview), which no registry serves: own code, only the members the app calls.
package cn.carbs.android.segmentcontrolview.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for SegmentControlView (cn.carbs.android.segmentcontrolview): a row of segments whose
 * labels come from android:entries; tapping one selects it and calls the listener with its index.
 */
public class SegmentControlView extends LinearLayout {

    public interface OnSegmentChangedListener {
        void onSegmentChanged(int newSelectedIndex);
    }

    /**
     * Each segment uses this one fixed color whatever the layout sets, while the library reads its
     * colors from the view's XML attributes.
     */
    private static final int SELECTED = Color.parseColor("#B93221");
    private OnSegmentChangedListener listener;
    private int selectedIndex;

    public SegmentControlView(Context context) {
        this(context, null);
    }

    public SegmentControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        CharSequence[] texts = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
            texts = a.getTextArray(0);
            a.recycle();
        }
        setTexts(texts == null ? new CharSequence[0] : texts);
    }

    public void setTexts(CharSequence[] texts) {
        removeAllViews();
        for (int i = 0; i < texts.length; i++) {
            final int index = i;
            TextView tv = new TextView(getContext());
            tv.setText(texts[i]);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(8, 12, 8, 12);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedIndex(index);
                    if (listener != null) {
                        listener.onSegmentChanged(index);
                    }
                }
            });
            addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setSelectedIndex(Math.min(selectedIndex, Math.max(texts.length - 1, 0)));
    }

    public void setOnSegmentChangedListener(OnSegmentChangedListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tv = (TextView) getChildAt(i);
            boolean on = i == index;
            GradientDrawable bg = new GradientDrawable();
            bg.setStroke(2, SELECTED);
            bg.setColor(on ? SELECTED : Color.WHITE);
            tv.setBackground(bg);
            tv.setTextColor(on ? Color.WHITE : SELECTED);
        }
    }
}
