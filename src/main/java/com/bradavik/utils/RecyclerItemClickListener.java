/*
 * Turns single taps on RecyclerView rows into item callbacks carrying the row's view and adapter
 * position. Every touch is still passed on to the list and its children.
 */
package com.bradavik.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface ItemClickCallback {
        public void onItemClick(View view, int position);
    }

    private ItemClickCallback callback;
    private GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, ItemClickCallback callback) {
        this.callback = callback;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Only this callback returns true, so the detector reports a touch as handled when
                // a tap's up event arrives, not during scrolls or long presses.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && gestureDetector.onTouchEvent(e)) {
            callback.onItemClick(child, recyclerView.getChildAdapterPosition(child));
        }
        // Returning false means the listener never intercepts, so scrolling and child views still
        // receive the gesture. The reported position may be RecyclerView.NO_POSITION for a row
        // that is being removed.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
