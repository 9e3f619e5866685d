package com.sytanix.chongqing.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.reflect.Method;

/** What a finger does to the notice, article and message lists: scroll to the end, tap a row. */
final class ListGestures {
    static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 320, 400);
    }

    /** Drags the list to its last row and lets go. */
    static void scrollToEnd(RecyclerView rv) throws Exception {
        layout(rv);
        Method state = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        state.setAccessible(true);
        state.invoke(rv, RecyclerView.SCROLL_STATE_DRAGGING);
        rv.scrollBy(0, 100000);
        state.invoke(rv, RecyclerView.SCROLL_STATE_IDLE);
    }

    static void tap(RecyclerView rv, int position) {
        layout(rv);
        rv.scrollToPosition(position);
        layout(rv);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static int rows(RecyclerView rv) {
        return rv.getAdapter().getItemCount() - 1;
    }
}
