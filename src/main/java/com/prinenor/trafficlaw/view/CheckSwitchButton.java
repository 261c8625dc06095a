package com.prinenor.trafficlaw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * On/off switch; its look comes from the SwitchStyle* styles (values/views.xml).
 */
public class CheckSwitchButton extends CheckBox {

    /**
     * Only the XML constructor exists, so the view is meant to be inflated from a layout.
     */
    public CheckSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
