/*
 * Builds a bottom sheet in steps. builder() inflates the layout and creates the dialog, so it has
 * to run before the setters, addSheetItem or show. Each addSheetItem appends a text row to the
 * content layout and fixes the row's number from the row count at that moment; a tap reports that
 * number and then dismisses the dialog. The cancel row only dismisses.
 */
package com.prinenor.trafficlaw.view.ios;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinenor.trafficlaw.R;

/**
 * Sheet of choices at the bottom of the screen with a 取消 row; items are numbered from 1 in the
 * order they were added.
 */
public class ActionSheetDialog {

    private Context mContext;
    private Dialog mDialog;
    private LinearLayout mContentLayout;

    public enum SheetItemColor {
        Blue, Red
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    public ActionSheetDialog(Context context) {
        mContext = context;
    }

    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_actionsheet, null);
        // A minimum width equal to the screen width in pixels makes the sheet span the screen.
        view.setMinimumWidth(mContext.getResources().getDisplayMetrics().widthPixels);
        mContentLayout = (LinearLayout) view.findViewById(R.id.lLayout_content);
        view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog = new Dialog(mContext, R.style.ActionSheetDialogStyle);
        mDialog.setContentView(view);
        // Pins the dialog window to the bottom-left corner of the screen.
        mDialog.getWindow().setGravity(Gravity.LEFT | Gravity.BOTTOM);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        mDialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // The number is one more than the rows already present; e.g. the third item added gets 3.
        final int which = mContentLayout.getChildCount() + 1;
        float density = mContext.getResources().getDisplayMetrics().density;
        TextView item = new TextView(mContext);
        item.setText(text);
        item.setTextSize(18);
        item.setGravity(Gravity.CENTER);
        item.setBackgroundResource(R.drawable.actionsheet_single_selector);
        // Red picks the red colour; any other value, null included, picks blue.
        item.setTextColor(mContext.getResources().getColor(
                color == SheetItemColor.Red ? R.color.actionsheet_red : R.color.actionsheet_blue));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(which);
                mDialog.dismiss();
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (45 * density));
        // A 1-pixel top margin on every row except the first separates the rows.
        params.topMargin = which > 1 ? 1 : 0;
        mContentLayout.addView(item, params);
        return this;
    }

    public void show() {
        mDialog.show();
    }
}
