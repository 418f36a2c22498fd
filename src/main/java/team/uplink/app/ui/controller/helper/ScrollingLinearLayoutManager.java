/*
 * Replaces the layout manager's smooth scroll with a LinearSmoothScroller whose speed per pixel is
 * set by MILLIS_PER_INCH.
 */
package team.uplink.app.ui.controller.helper;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager whose smooth scroll moves faster than the default, so jumping back to the
 * newest message stays short in long chats.
 */
public class ScrollingLinearLayoutManager extends LinearLayoutManager {

    /**
     * Milliseconds to scroll one inch; a smaller value scrolls faster.
     */
    private static final float MILLIS_PER_INCH = 10f;

    public ScrollingLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Time per pixel is millis per inch divided by dots per inch. At 440 dpi, 10/440 ≈
                // 0.023 ms per pixel, so 1000 px take about 23 ms.
                return MILLIS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
