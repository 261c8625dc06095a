/*
 * A horizontal-or-vertical LinearLayout that inflates a layout with an icon and two text lines,
 * then lets callers set the icon, the first line and the second line. Each constructor inflates
 * first, and only then can any setter run.
 */
package com.prinenor.trafficlaw.view.residemenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinenor.trafficlaw.R;
import com.prinenor.trafficlaw.view.CircleImageView;

public class ResideMenuInfo extends LinearLayout {

    private CircleImageView iv_icon;
    private TextView tv_username, tv_phone;

    public ResideMenuInfo(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * The child views are only looked up inside initViews, so it must run before the three setters
     * or they would fail on null fields.
     */
    public ResideMenuInfo(Context context, int iconRes, String username, String phone) {
        super(context);
        initViews(context);
        iv_icon.setImageResource(iconRes);
        tv_username.setText(username);
        tv_phone.setText(phone);
    }

    private void initViews(Context context){
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated views as children, which lets the
        // following findViewById calls find them.
        inflater.inflate(R.layout.residemenu_info, this);
        iv_icon = (CircleImageView)findViewById(R.id.image_icon);
        tv_username = (TextView)findViewById(R.id.tv_username);
        tv_phone = (TextView)findViewById(R.id.tv_phone);
    }

    public void setIcon(int resId){
        iv_icon.setImageResource(resId);
    }

    public void setTitle(String title){
        tv_username.setText(title);
    }

    /**
     * Writes to the same view the constructor fills with the phone argument.
     */
    public void setExtra(String phone){
        tv_phone.setText(phone);
    }
}
