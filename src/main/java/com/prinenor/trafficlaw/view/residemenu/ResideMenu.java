package com.prinenor.trafficlaw.view.residemenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prinenor.trafficlaw.R;

/**
 * Side menu under the activity's content (layout residemenu). Opening shrinks the content and
 * moves it aside to show the menu list and the background; a swipe opens or closes it, and a tap
 * on the shrunk content closes it.
 */
public class ResideMenu extends FrameLayout {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    private ImageView mBackground;
    private LinearLayout mLeftMenu, mRightMenu;
    private View mViewActivity;
    private OnMenuListener mMenuListener;
    private float mScaleValue = 0.5f;
    /**
     * -1 matches neither direction, so by default a swipe may open either side.
     */
    private int mDisabledDirection = -1;
    private boolean mOpened;
    private float mDownX, mDownY;
    private boolean mSwiped;

    public interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }

    public ResideMenu(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.residemenu, this);
        mBackground = (ImageView) findViewById(R.id.iv_background);
        mLeftMenu = (LinearLayout) findViewById(R.id.layout_left_menu);
        mRightMenu = (LinearLayout) findViewById(R.id.layout_right_menu);
    }

    public void setBackground(int resId) {
        mBackground.setImageResource(resId);
    }

    /**
     * Moves the activity's content view into this menu and puts the menu in its place.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // The decor's first child is the window content. It moves under this menu, and the menu
        // takes its place at index 0.
        mViewActivity = decorView.getChildAt(0);
        decorView.removeViewAt(0);
        addView(mViewActivity);
        decorView.addView(this, 0);
    }

    public void setMenuListener(OnMenuListener listener) {
        mMenuListener = listener;
    }

    public void setScaleValue(float scaleValue) {
        mScaleValue = scaleValue;
    }

    /**
     * A swipe no longer opens the menu on that side.
     */
    public void setDirectionDisable(int direction) {
        mDisabledDirection = direction;
    }

    public void addMenuItem(ResideMenuItem item, int direction) {
        (direction == DIRECTION_LEFT ? mLeftMenu : mRightMenu).addView(item);
    }

    /**
     * Puts the user info at the top of the left menu.
     */
    public void addMenuInfo(ResideMenuInfo info) {
        // Index 0 puts the info above the items added earlier.
        mLeftMenu.addView(info, 0);
    }

    /**
     * Swipes are taken over the whole content, so no view is ignored and there is nothing to clear.
     */
    public void clearIgnoredViewList() {
    }

    public void openMenu(int direction) {
        // The pivot lies outside the view, so scaling also shifts the content sideways. With width
        // 1000, scale 0.5 and the left menu, the pivot is 1500: the left edge maps to 750 and the
        // right edge to 1250, showing the left menu.
        mViewActivity.setPivotX(direction == DIRECTION_LEFT ? getWidth() * 1.5f : getWidth() * -0.5f);
        mViewActivity.setPivotY(getHeight() / 2f);
        mViewActivity.setScaleX(mScaleValue);
        mViewActivity.setScaleY(mScaleValue);
        mBackground.setVisibility(VISIBLE);
        mLeftMenu.setVisibility(direction == DIRECTION_LEFT ? VISIBLE : GONE);
        mRightMenu.setVisibility(direction == DIRECTION_LEFT ? GONE : VISIBLE);
        mOpened = true;
        if (mMenuListener != null) {
            mMenuListener.openMenu();
        }
    }

    public void closeMenu() {
        mViewActivity.setScaleX(1);
        mViewActivity.setScaleY(1);
        mBackground.setVisibility(GONE);
        mLeftMenu.setVisibility(GONE);
        mRightMenu.setVisibility(GONE);
        mOpened = false;
        if (mMenuListener != null) {
            mMenuListener.closeMenu();
        }
    }

    /**
     * While closed, touches go on to the content unless they swipe the menu open. While open, the
     * menu lists get their touches and a tap on the shrunk content closes the menu.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiped = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // A swipe must move more than a fifth of the width (200 px at width 1000) and more
                // than twice its vertical distance.
                if (!mSwiped && Math.abs(dx) > getWidth() / 5f && Math.abs(dx) > 2 * Math.abs(ev.getY() - mDownY)) {
                    // A finger moving right opens the left menu.
                    int direction = dx > 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
                    // While the menu is open, such a swipe closes it whichever way it goes.
                    if (mOpened) {
                        mSwiped = true;
                        closeMenu();
                    } else if (direction != mDisabledDirection) {
                        mSwiped = true;
                        openMenu(direction);
                    }
                    if (mSwiped) {
                        // The children get a CANCEL so the content drops its own gesture. The rest
                        // of the gesture is consumed below.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                break;
        }
        if (mSwiped) {
            return true;
        }
        // While the menu is open, touches on the content never reach it; only the UP closes the
        // menu.
        if (mOpened && onContent(ev)) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                closeMenu();
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean onContent(MotionEvent ev) {
        // The content's rectangle is mapped through its scale matrix, then offset by its position,
        // giving its on-screen area in this view's coordinates.
        RectF bounds = new RectF(0, 0, mViewActivity.getWidth(), mViewActivity.getHeight());
        mViewActivity.getMatrix().mapRect(bounds);
        bounds.offset(mViewActivity.getLeft(), mViewActivity.getTop());
        return bounds.contains(ev.getX(), ev.getY());
    }
}
