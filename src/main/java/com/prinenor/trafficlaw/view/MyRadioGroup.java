/*
 * Keeps a single RadioButton checked among buttons nested at any depth. After inflation it walks
 * the tree once, attaching one shared listener to each RadioButton and recording any button that
 * is already checked. When a button becomes checked, setCheckedId unchecks the previous one by id
 * and notifies the group listener. Buttons added after inflation are not tracked.
 */
package com.prinenor.trafficlaw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * RadioGroup for RadioButtons at any depth (e.g. rows of LinearLayouts): keeps one checked.
 */
public class MyRadioGroup extends LinearLayout {

    /**
     * Holds the id of the checked button, or NO_ID when none is checked. setCheckedId finds the
     * old button by this id, so each button needs its own id.
     */
    private int mCheckedId = View.NO_ID;
    private OnCheckedChangeListener mListener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }

    private CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking also calls this listener, but only the newly checked side acts. The
            // setChecked(false) on the old button comes back here and is ignored.
            if (isChecked) {
                setCheckedId(buttonView.getId());
            }
        }
    };

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addButtons(this);
    }

    private void addButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(mChildListener);
                // If several buttons start checked, the last one found in tree order is the one
                // recorded.
                if (((RadioButton) child).isChecked()) {
                    mCheckedId = child.getId();
                }
            } else if (child instanceof ViewGroup) {
                addButtons((ViewGroup) child);
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    /**
     * Checks the button and calls the listener, also when it was checked already.
     */
    public void check(int id) {
        // The id must belong to a RadioButton inside this group.
        RadioButton button = (RadioButton) findViewById(id);
        // setChecked(true) on a button that is already checked triggers no change callback, so
        // this path calls setCheckedId directly to still notify the listener.
        if (button.isChecked()) {
            setCheckedId(id);
        } else {
            button.setChecked(true);
        }
    }

    private void setCheckedId(int id) {
        // Leaves the button alone when it is the same one. For example, re-checking id 5 while 5
        // is checked only notifies the listener again.
        if (mCheckedId != View.NO_ID && mCheckedId != id) {
            ((RadioButton) findViewById(mCheckedId)).setChecked(false);
        }
        mCheckedId = id;
        if (mListener != null) {
            mListener.onCheckedChanged(this, id);
        }
    }
}
