package com.prinenor.trafficlaw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.prinenor.trafficlaw.R;

/**
 * Spinner with a "加载中..." line (layout animation_loading_view), shown while a screen loads.
 */
public class LoadingView extends LinearLayout {

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The layout is attached to this view, so its children sit centred in one vertical column.
        inflate(context, R.layout.animation_loading_view, this);
    }
}
