/*
 * Puts a caller's content view beside a holder view in a horizontal row and slides the row by
 * scrolling its own content. onRequireTouchEvent is the only touch path. On down it records the
 * start point and scroll offset. A move past the touch slop that is more horizontal than vertical
 * starts a swipe, and the scroll then follows the finger, clamped between 0 and the holder width.
 * On lift or cancel the row snaps fully open or fully closed, depending on which half it is in.
 */
package com.prinenor.trafficlaw.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.prinenor.trafficlaw.R;

/**
 * List row that a horizontal swipe slides left to reveal its holder area (layout
 * slide_view_merge). Its SilderListView feeds it the touches.
 */
public class SliderView extends LinearLayout {

    private FrameLayout mViewContent;
    private View mHolder;
    /**
     * Minimum finger travel in pixels before a move counts as a swipe.
     */
    private int mTouchSlop;
    private float mDownX, mDownY;
    /**
     * Scroll offset at touch-down, so a swipe can start from a row that is already open.
     */
    private int mStartScrollX;
    private boolean mSwiping;

    public SliderView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.slide_view_merge, this);
        mViewContent = (FrameLayout) findViewById(R.id.view_content);
        mHolder = findViewById(R.id.holder);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContentView(View view) {
        mViewContent.addView(view);
    }

    /**
     * Closes the row.
     */
    public void shrink() {
        scrollTo(0, 0);
    }

    /**
     * Follows a swipe; returns true while the touch is a horizontal swipe of this row.
     */
    boolean onRequireTouchEvent(MotionEvent event) {
        // Computed before the switch; on ACTION_DOWN it uses the previous down point and the
        // result goes unused.
        float dx = event.getX() - mDownX;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mStartScrollX = getScrollX();
                mSwiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mSwiping && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(event.getY() - mDownY)) {
                    mSwiping = true;
                }
                if (mSwiping) {
                    // A leftward drag (negative dx) scrolls right to reveal the holder; e.g.
                    // holder width 120, start 0 and dx -50 give scrollX 50, and dx -200 is clamped
                    // to 120.
                    scrollTo((int) Math.max(0, Math.min(mHolder.getWidth(), mStartScrollX - dx)), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    // The snap point is half the holder width: with width 120, a scroll of 61
                    // opens fully and a scroll of 60 closes.
                    scrollTo(getScrollX() > mHolder.getWidth() / 2 ? mHolder.getWidth() : 0, 0);
                }
                break;
        }
        return mSwiping;
    }
}
