package com.draletix.mobile.ui.vg1.fragment.profile;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal slider: items snap to the middle of the list (the middle of the area between its
 * paddings), and when a scroll settles the item in the middle is reported to the callback.
 */
public class SliderLayoutManager extends LinearLayoutManager {

    public interface Callback {
        void onItemSelected(View view, int position);
    }

    private Callback callback;

    public SliderLayoutManager(Context context) {
        super(context, RecyclerView.HORIZONTAL, false);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // A snap helper throws when the list already has a fling listener.
        if (view.getOnFlingListener() == null) {
            new LinearSnapHelper().attachToRecyclerView(view);
        }
    }

    /**
     * Scrolls so that the target item ends in the middle, not just into view.
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != RecyclerView.SCROLL_STATE_IDLE || callback == null) {
            return;
        }
        int middle = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        View closestChild = null;
        int minDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childMiddle = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2;
            int distance = Math.abs(childMiddle - middle);
            if (distance < minDistance) {
                minDistance = distance;
                closestChild = child;
            }
        }
        if (closestChild != null) {
            callback.onItemSelected(closestChild, getPosition(closestChild));
        }
    }
}
