/*
 * LinearLayout that toggles its ViewContent child between VISIBLE and GONE when its ViewHandle
 * child is tapped, fading the content in on opening. An optional listener is told after each
 * change. Both children are looked up in onFinishInflate, so setOpen depends on inflation having
 * finished.
 */
package com.prinenor.trafficlaw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.prinenor.trafficlaw.R;

/**
 * Panel whose body (child ViewContent) is shown or hidden by a tap on its handle (child
 * ViewHandle). Open means the body is VISIBLE, closed means GONE.
 */
public class MyDrawerView extends LinearLayout {

    private View mContent;
    /**
     * Optional, and null means no callbacks are made.
     */
    private OnDrawerListener mListener;

    public interface OnDrawerListener {
        void onDrawerClosed(MyDrawerView panel);

        void onDrawerOpened(MyDrawerView panel);
    }

    public MyDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = findViewById(R.id.ViewContent);
        findViewById(R.id.ViewHandle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any visibility other than VISIBLE, including INVISIBLE, counts as closed, so a
                // tap opens it.
                setOpen(mContent.getVisibility() != VISIBLE, true);
            }
        });
    }

    public void setOnPanelListener(OnDrawerListener listener) {
        mListener = listener;
    }

    /**
     * The listener fires even when the state does not actually change. Only opening animates,
     * while closing hides the content at once.
     */
    public void setOpen(boolean open, boolean animate) {
        mContent.setVisibility(open ? VISIBLE : GONE);
        if (open && animate) {
            mContent.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        }
        if (mListener != null) {
            if (open) {
                mListener.onDrawerOpened(this);
            } else {
                mListener.onDrawerClosed(this);
            }
        }
    }
}
