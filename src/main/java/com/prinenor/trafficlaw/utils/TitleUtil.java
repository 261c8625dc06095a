/*
 * Wraps a standard title bar of a back image, center text, right text and right image inside one
 * RelativeLayout. It finds these views either from an Activity or from a given parent view.
 * Right-side views start hidden, and the back image defaults to finishing the activity. The show
 * and set methods null-check their target view, except setRightTvBg and the click setters.
 */
package com.prinenor.trafficlaw.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinenor.trafficlaw.R;

public class TitleUtil {
    private TextView mCenterTv;
    private TextView mRightTv;

    private ImageView mLeftIv;

    private ImageView mRightIv;

    private RelativeLayout mTitleLayout;

    private Activity mActivity;


    public TitleUtil(Activity activity) {
        // Views are resolved from the activity's content, so the title layout must be inflated
        // before this constructor runs.
        mTitleLayout = (RelativeLayout) activity.findViewById(R.id.standard_title);
        mLeftIv = (ImageView) activity.findViewById(R.id.title_back_iv);
        mCenterTv = (TextView) activity.findViewById(R.id.title_center_text);
        mRightTv = (TextView) activity.findViewById(R.id.title_right_text);
        mRightIv = (ImageView) activity.findViewById(R.id.title_right_iv);
        mRightTv.setVisibility(View.GONE);
        mRightIv.setVisibility(View.GONE);
        // The default listener reads mActivity only when clicked, so assigning mActivity on the
        // next line is still early enough.
        setLeftIvClickListener(null);
        mActivity = activity;
    }

    public TitleUtil(Activity activity, View parent) {
        // Searches the given parent for the title bar and then searches inside it, for title bars
        // placed in a fragment or an inflated sub-layout.
        mTitleLayout = (RelativeLayout) parent.findViewById(R.id.standard_title);
        mLeftIv = (ImageView) mTitleLayout.findViewById(R.id.title_back_iv);
        mCenterTv = (TextView) mTitleLayout.findViewById(R.id.title_center_text);
        mRightTv = (TextView) mTitleLayout.findViewById(R.id.title_right_text);
        mRightIv = (ImageView) mTitleLayout.findViewById(R.id.title_right_iv);
        mRightTv.setVisibility(View.GONE);
        mRightIv.setVisibility(View.GONE);
        setLeftIvClickListener(null);
        mActivity = activity;
    }

    public void showTitle(boolean isShow) {
        if (isShow)
            mTitleLayout.setVisibility(View.VISIBLE);
        else
            mTitleLayout.setVisibility(View.GONE);
    }

    private void showTitleChildView(View view, boolean isShow) {
        if (view != null) {
            if (isShow)
                view.setVisibility(View.VISIBLE);
            else
                view.setVisibility(View.GONE);
        }
    }

    public void showLeftImage(boolean isShow) {
        showTitleChildView(mLeftIv, isShow);
    }

    public void showCenterText(boolean isShow) {
        showTitleChildView(mCenterTv, isShow);
    }

    public void showRightText(boolean isShow) {
        showTitleChildView(mRightTv, isShow);
    }

    public void showRightImage(boolean isShow) {
        showTitleChildView(mRightIv, isShow);
    }

    private void setTitleIvSrc(ImageView view, int resId) {
        if (view != null) {
            // Depends on mActivity, which the constructors set, to resolve the drawable resource.
            view.setImageDrawable(mActivity.getResources().getDrawable(resId));
        }
    }

    public void setLeftIvImage(int resId) {
        setTitleIvSrc(mLeftIv, resId);
    }

    public void setRightIvImage(int resId) {
        setTitleIvSrc(mRightIv, resId);
    }

    private void setTitleTvString(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }

    public void setCenterTvText(String text) {
        setTitleTvString(mCenterTv, text);
    }

    public void setRightTvText(String text) {
        setTitleTvString(mRightTv, text);
    }

    public void setRightTvBg(int drawableId) {
        mRightTv.setBackgroundResource(drawableId);
    }

    public void setLeftIvClickListener(View.OnClickListener l) {
        // A null listener installs the default back behavior rather than clearing the click
        // handler.
        if (l != null) {
            mLeftIv.setOnClickListener(l);
        } else {
            mLeftIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Finishes only when ButtonClickUtil reports no fast repeat tap, so a quick
                    // double tap does not close the screen twice.
                    if (ButtonClickUtil.isFastDoubleClick() == false)
                        mActivity.finish();
                }
            });
        }

    }

    public void setRightIvClickListener(View.OnClickListener l) {
        // A null argument is ignored, so any listener set earlier stays in place.
        if (l != null) {
            mRightIv.setOnClickListener(l);
        }
    }

    public void setRightTvClickListener(View.OnClickListener l) {
        if (l != null) {
            mRightTv.setOnClickListener(l);
        }
    }

}
