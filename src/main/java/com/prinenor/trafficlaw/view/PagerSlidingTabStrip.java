/*
 * Builds a row of equal-width text tabs from a ViewPager's adapter and keeps it in step with the
 * pager. A tap on a tab moves the pager, and the pager's page-change callback recolours the tabs
 * and redraws. mSelected links select and onDraw, which draws a 3dp bar under that child of the
 * tab container.
 */
package com.prinenor.trafficlaw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per ViewPager page, titled by the adapter's getPageTitle; the selected tab is
 * underlined.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int COLOR_SELECTED = 0xff1e88e5;
    private static final int COLOR_NORMAL = 0xff666666;

    private LinearLayout mTabsContainer;
    private int mSelected;
    private Paint mIndicatorPaint = new Paint();

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the container to the strip's width so the weighted tabs share
        // it; setWillNotDraw(false) lets onDraw run for this ViewGroup.
        setFillViewport(true);
        setWillNotDraw(false);
        mIndicatorPaint.setColor(COLOR_SELECTED);
        mTabsContainer = new LinearLayout(context);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(final ViewPager pager) {
        // Old tabs are cleared first, so calling this again with another pager does not add
        // duplicates.
        mTabsContainer.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(15);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab the same share; e.g. four tabs on a 400-pixel
            // strip are 100 pixels each.
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // This replaces any page-change listener the pager already had.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        mSelected = position;
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            ((TextView) mTabsContainer.getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt returns null for an index with no child, e.g. before setViewPager, so nothing
        // is drawn then.
        View tab = mTabsContainer.getChildAt(mSelected);
        if (tab != null) {
            // The bar is 3dp converted to pixels and sits flush with the strip's bottom edge.
            float height = 3 * getResources().getDisplayMetrics().density;
            canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), mIndicatorPaint);
        }
    }
}
