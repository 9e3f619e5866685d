/*
 * Builds a dialog docked at the bottom of the screen, holding a NumberPicker whose values are list
 * indexes shown as the titles. "确定" closes the dialog, then passes the chosen index to the
 * callback; cancel only closes it.
 */
package com.sytanix.chongqing.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.sytanix.chongqing.R;

import java.util.ArrayList;

/** Bottom wheel pickers of the forms. */
public class PickerUtil {

    public interface OnWheelViewClick {
        void onClick(View view, int position);
    }

    /** A wheel of the given titles at the bottom of the screen; "确定" hands back the chosen index. */
    public static void alertBottomWheelOption(Activity activity, ArrayList<String> list, final OnWheelViewClick click) {
        // An empty list would call setMaxValue(-1), which NumberPicker rejects, so nothing is
        // shown and the callback is never called.
        if (list == null || list.isEmpty()) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_picker_wheel, null);
        final NumberPicker wheel = (NumberPicker) view.findViewById(R.id.picker_wheel);
        // Value i shows list.get(i), so the value the picker returns is the index into the list.
        wheel.setDisplayedValues(list.toArray(new String[0]));
        wheel.setMinValue(0);
        wheel.setMaxValue(list.size() - 1);
        // Without wrapping, the wheel stops at the first and last title.
        wheel.setWrapSelectorWheel(false);
        // Blocks the picker's inner text field from taking focus, so no keyboard opens and titles
        // can't be typed.
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        view.findViewById(R.id.picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.picker_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker keeps its value after the dialog is closed, so reading it after
                // dismiss still gives the chosen index.
                dialog.dismiss();
                click.onClick(v, wheel.getValue());
            }
        });
        // A window feature must be requested before content is set, or the framework throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Set after the content, so the panel spans the full width and is only as tall as its
        // content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }
}
