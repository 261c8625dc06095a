/*
 * Draws its stops along a horizontal line and asks the adapter, on every draw, for each stop's
 * image, text and text colour. edge and step place stop i at edge() + step() * i, so the stops
 * span the width inside the padding, less a 20dp margin at each end. Touch uses the same geometry
 * to map the finger's x to the nearest stop, redraws on every event, and calls the listener only
 * when the finger lifts.
 */
package com.prinenor.trafficlaw.view.gbslide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal bar of evenly spaced stops, each drawn with its adapter image and text below it.
 * A tap or drag selects the nearest stop.
 */
public class GBSlideBar extends View {

    private static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    private static final int[] STATE_NORMAL = {};

    private GBSlideBarAdapter mAdapter;
    private GBSlideBarListener mListener;
    /**
     * Index of the selected stop; setPosition takes it as given, while touch clamps it to the stop
     * range.
     */
    private int mPosition;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDensity;

    public GBSlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setStrokeWidth(2 * mDensity);
    }

    public void setAdapter(GBSlideBarAdapter adapter) {
        mAdapter = adapter;
        invalidate();
    }

    public void setOnGbSlideBarListener(GBSlideBarListener listener) {
        mListener = listener;
    }

    /**
     * Selects a stop without calling the listener.
     */
    public void setPosition(int position) {
        mPosition = position;
        invalidate();
    }

    private float edge() {
        return getPaddingLeft() + 20 * mDensity;
    }

    private float step() {
        int count = mAdapter.getCount();
        // Distance between adjacent stops; e.g. width 400, no padding, density 1 and five stops
        // give (400 - 20 - 20) / 4 = 90. A single stop gets 0, which puts it at the edge.
        return count > 1 ? (getWidth() - getPaddingRight() - 20 * mDensity - edge()) / (count - 1) : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        // Centre line for the track and the stop images, 14dp below the top padding.
        float cy = getPaddingTop() + 14 * mDensity;
        int count = mAdapter.getCount();
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(edge(), cy, edge() + step() * (count - 1), cy, mPaint);
        for (int i = 0; i < count; i++) {
            float cx = edge() + step() * i;
            StateListDrawable item = mAdapter.getItem(i);
            // Only the chosen stop gets the selected state, so its drawable shows the selected
            // image.
            item.setState(i == mPosition ? STATE_SELECTED : STATE_NORMAL);
            int r = item.getIntrinsicWidth() / 2;
            // Each image is a square the size of its intrinsic width, centred on the stop.
            item.setBounds((int) cx - r, (int) cy - r, (int) cx + r, (int) cy + r);
            item.draw(canvas);
            mPaint.setColor(mAdapter.getTextColor(i));
            // The text baseline sits under the image: radius plus text size plus 4dp below the
            // centre line.
            canvas.drawText(mAdapter.getText(i), cx, cy + r + mPaint.getTextSize() + 4 * mDensity, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        float step = step();
        // Rounding picks the nearest stop; with step 90 and edge 20, x = 170 gives 1.67, which
        // rounds to 2.
        int position = step > 0 ? Math.round((event.getX() - edge()) / step) : 0;
        // Clamping keeps a drag past either end on the first or last stop.
        setPosition(Math.max(0, Math.min(mAdapter.getCount() - 1, position)));
        if (event.getAction() == MotionEvent.ACTION_UP && mListener != null) {
            mListener.onPositionSelected(mPosition);
        }
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
    }
}
