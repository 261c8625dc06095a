/*
 * Dialog that shows eight fields of a vehicle record (name, company, product number and others)
 * with OK and cancel buttons. The two full constructors inflate the same layout, look up the
 * buttons, and call initViews to fill the text views and wire the buttons, then set the content
 * view. Each button reports to the optional CommonDialogListener and then dismisses the dialog.
 * The flag constructor can hide OK so that only cancel remains.
 */
package com.prinenor.trafficlaw.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prinenor.trafficlaw.R;

public class DialogVieh extends Dialog {

    private Button mBtnOk, mBtnCancle;
    private TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8;
    private CommonDialogListener mDialogListener;

    /**
     * Creates a bare dialog: no layout is inflated and no listener or views are set.
     */
    public DialogVieh(Context context) {
        super(context);
    }

    /**
     * Callbacks fired from the button handlers just before the dialog dismisses itself.
     */
    public interface CommonDialogListener {
        /**
         * 退出按钮回调
         */
        public void onOK();

        /**
         * 取消按钮回调
         */
        public void onCancel();
    }

    public DialogVieh(Activity context,
                      CommonDialogListener dialoglistener, String name, String company,
                      String productNum, String ageOnStatusNum, String pollutantNum, String buildYear, String lastTime, String nextTime) {

        super(context, R.style.my_progress_dialog);
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, then installed with setContentView after the views are
        // filled.
        View view = mInflater.inflate(R.layout.marker_click_dialog, null);
        mDialogListener = dialoglistener;
        mBtnOk = (Button) view.findViewById(R.id.btn_ok);
        mBtnCancle = (Button) view.findViewById(R.id.btn_cancle);

        // Buttons must be looked up before initViews, which attaches their click handlers.
        initViews(view, name, company, productNum, ageOnStatusNum, pollutantNum,
                buildYear, lastTime, nextTime);

        setContentView(view);

    }

    /**
     * Fills tv1 to tv8 in the order of the parameters, from name through nextTime, so the argument
     * order decides which label each value lands under.
     */
    private void initViews(View view, String name, String company,
                           String productNum, String ageOnStatusNum, String pollutantNum,
                           String buildYear, String lastTime, String nextTime) {

        tv1 = (TextView) view.findViewById(R.id.tv1);
        tv2 = (TextView) view.findViewById(R.id.tv2);
        tv3 = (TextView) view.findViewById(R.id.tv3);
        tv4 = (TextView) view.findViewById(R.id.tv4);
        tv5 = (TextView) view.findViewById(R.id.tv5);
        tv6 = (TextView) view.findViewById(R.id.tv6);
        tv7 = (TextView) view.findViewById(R.id.tv7);
        tv8 = (TextView) view.findViewById(R.id.tv8);

        tv1.setText(name);
        tv2.setText(company);
        tv3.setText(productNum);
        tv4.setText(ageOnStatusNum);
        tv5.setText(pollutantNum);
        tv6.setText(buildYear);
        tv7.setText(lastTime);
        tv8.setText(nextTime);

        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; the dialog dismisses whether or not one is set.
                if (mDialogListener != null) {
                    mDialogListener.onOK();
                }
                dismiss();
            }
        });

        mBtnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialogListener != null) {
                    mDialogListener.onCancel();
                }
                dismiss();
            }
        });
    }

    public DialogVieh(Activity context, boolean flag,
                      CommonDialogListener dialoglistener,
                      String name, String company, String productNum, String ageOnStatusNum,
                      String pollutantNum, String buildYear, String lastTime, String nextTime) {

        super(context, R.style.my_progress_dialog);
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.marker_click_dialog, null);
        mDialogListener = dialoglistener;
        mBtnOk = (Button) view.findViewById(R.id.btn_ok);
        mBtnCancle = (Button) view.findViewById(R.id.btn_cancle);

        // When flag is true, OK is removed from the layout and cancel's text is centered, leaving
        // a single close button.
        if (flag) {
            mBtnOk.setVisibility(View.GONE);
            mBtnCancle.setGravity(Gravity.CENTER_HORIZONTAL
                    | Gravity.CENTER_VERTICAL);
        }

        initViews(view, name, company, productNum, ageOnStatusNum, pollutantNum,
                buildYear, lastTime, nextTime);

        setContentView(view);
    }

}
