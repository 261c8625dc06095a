/*
 * EditText that reports taps on its right compound drawable to a listener and still passes every
 * touch on to the normal EditText handling.
 */
package com.prinenor.trafficlaw.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText whose right compound drawable (android:drawableRight) can be tapped.
 */
public class MyImageEditText extends EditText {

    private OnEditImageClickLisenter mListener;

    public interface OnEditImageClickLisenter {
        void onClick(Drawable drawable);
    }

    public MyImageEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditImageClickLisenter(OnEditImageClickLisenter listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right drawable in the left, top, right, bottom order.
        Drawable right = getCompoundDrawables()[2];
        // Fires on finger lift when x falls in the drawable's band at the right edge. For example,
        // with width 300, right padding 10 and a drawable 40 wide, any x from 250 up counts.
        if (event.getAction() == MotionEvent.ACTION_UP && mListener != null && right != null
                && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            mListener.onClick(right);
        }
        return super.onTouchEvent(event);
    }
}
