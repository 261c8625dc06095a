package com.prinenor.trafficlaw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView of SliderView rows: hands each touch to the row under it, so a horizontal swipe opens
 * that row; a tap still makes an item click. Touching another row closes the open one.
 */
public class SilderListView extends ListView {

    private SliderView mFocusedItem;

    public SilderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // pointToPosition gives an adapter position or -1. Subtracting the first visible
            // position gives a child index, and getChildAt returns null for one out of range.
            View child = getChildAt(pointToPosition((int) event.getX(), (int) event.getY()) - getFirstVisiblePosition());
            SliderView item = child instanceof SliderView ? (SliderView) child : null;
            if (mFocusedItem != null && mFocusedItem != item) {
                // Touching another row, or no row, closes the open one.
                mFocusedItem.shrink();
            }
            mFocusedItem = item;
        }
        if (mFocusedItem != null && mFocusedItem.onRequireTouchEvent(event)) {
            // The swipe belongs to the row: the list neither scrolls nor clicks.
            MotionEvent cancel = MotionEvent.obtain(event);
            // The CANCEL lets the list drop its pressed state and pending click.
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
