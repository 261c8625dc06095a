/*
 * Extends ListView with a hidden header that a pull-down from the top reveals, and a footer that
 * shows the load-more state. A negative top padding equal to the header's measured height hides
 * the header. onTouchEvent shrinks that padding as the finger drags, and calls the refresh
 * listener if the finger lifts once the header is fully shown. onScroll calls the load listener
 * when the last row comes into view and sets mIsLoading so that it fires once, until
 * onLoadComplete clears it. updateFooter sets every footer child from mIsLoading, mCanLoad and
 * whether the adapter holds any rows.
 */
package com.prinenor.trafficlaw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prinenor.trafficlaw.R;

/**
 * ListView with a pull-down refresh header (always row 0) and a load-more footer.
 */
public class MyRefreshLoadListView extends ListView implements AbsListView.OnScrollListener {

    private View mHeadView, mFooterProgress;
    private ImageView mHeadArrow;
    private TextView mHeadTips, mFooterMore, mFooterFull, mFooterNoData;
    /**
     * Header height in pixels; the header's top padding runs from -mHeadHeight (hidden) up to 0 or
     * more (fully pulled).
     */
    private int mHeadHeight;
    /**
     * Y of the touch that began the current pull; -1 means no pull is being tracked because the
     * list was not at its top.
     */
    private float mDownY = -1;
    /**
     * mCanLoad comes from the caller after each page; mIsLoading is true from the onLoad callback
     * until onLoadComplete.
     */
    private boolean mCanLoad, mIsLoading;
    private OnLoadListener mLoadListener;
    private OnRefreshListener mRefreshListener;

    public interface OnLoadListener {
        void onLoad();
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public MyRefreshLoadListView(Context context) {
        super(context);
        init(context);
    }

    public MyRefreshLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mHeadView = inflater.inflate(R.layout.my_refresh_load_list_head, null);
        mHeadArrow = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
        mHeadTips = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
        // Two zero specs are UNSPECIFIED, so the header reports its natural height before it is
        // ever laid out.
        mHeadView.measure(0, 0);
        mHeadHeight = mHeadView.getMeasuredHeight();
        mHeadView.setPadding(0, -mHeadHeight, 0, 0);
        // The header is added first, so it is position 0 and getFirstVisiblePosition() == 0 means
        // the list is at its top.
        addHeaderView(mHeadView, null, false);

        View footer = inflater.inflate(R.layout.my_refresh_load_list_footer, null);
        mFooterProgress = footer.findViewById(R.id.footer_progressBar);
        mFooterMore = (TextView) footer.findViewById(R.id.footer_moreData);
        mFooterFull = (TextView) footer.findViewById(R.id.footer_loadFull);
        mFooterNoData = (TextView) footer.findViewById(R.id.footer_noData);
        addFooterView(footer, null, false);
        // Runs before any adapter is set, so the count is zero and the footer starts in the
        // no-data state.
        updateFooter();
        setOnScrollListener(this);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mLoadListener = listener;
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    /**
     * Turns load-more on while the caller has further pages.
     */
    public void setCanLoadByResult(boolean canLoad) {
        mCanLoad = canLoad;
        updateFooter();
    }

    public void onLoadComplete() {
        mIsLoading = false;
        updateFooter();
    }

    private void updateFooter() {
        // Counts adapter rows only, leaving out the header and footer; e.g. 12 - 1 - 1 = 10 means
        // not empty.
        boolean empty = getCount() - getHeaderViewsCount() - getFooterViewsCount() <= 0;
        // Loading shows the progress bar and the loading text; can-load shows the load-more text;
        // otherwise a non-empty list shows the full notice and an empty one the no-data notice.
        mFooterProgress.setVisibility(mIsLoading ? VISIBLE : GONE);
        mFooterMore.setVisibility(mIsLoading || mCanLoad ? VISIBLE : GONE);
        mFooterMore.setText(mIsLoading ? "正在加载..." : "加载更多");
        mFooterFull.setVisibility(!mIsLoading && !mCanLoad && !empty ? VISIBLE : GONE);
        mFooterNoData.setVisibility(!mIsLoading && !mCanLoad && empty ? VISIBLE : GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The total includes the header and footer, so the footer coming into view triggers a
        // load; mIsLoading is set before onLoad so later scroll callbacks skip it.
        if (mCanLoad && !mIsLoading && mLoadListener != null && visibleItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            mIsLoading = true;
            updateFooter();
            mLoadListener.onLoad();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no refresh listener, the header stays hidden and touches behave as in a plain
        // ListView.
        if (mRefreshListener == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull is tracked only if the touch starts while the header row is at the top of
                // the list.
                mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that began mid-list starts being tracked once scrolling brings the header
                // row back to the top.
                if (mDownY < 0 && getFirstVisiblePosition() == 0) {
                    mDownY = ev.getY();
                }
                if (mDownY >= 0) {
                    // The header follows half the finger distance and never goes below zero; e.g.
                    // a header 80 high and a 200-pixel drag give pull 100, padding 20 and the
                    // ready state.
                    int pull = Math.max(0, (int) (ev.getY() - mDownY) / 2);
                    mHeadView.setPadding(0, pull - mHeadHeight, 0, 0);
                    boolean ready = pull >= mHeadHeight;
                    mHeadArrow.setImageResource(ready ? R.drawable.arrow_up : R.drawable.arrow_down);
                    mHeadTips.setText(ready ? "松开刷新" : "下拉刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a real lift with a padding of 0 or more (pull at least mHeadHeight)
                // refreshes; a cancel just hides the header again.
                boolean refresh = mHeadView.getPaddingTop() >= 0 && ev.getAction() == MotionEvent.ACTION_UP;
                mHeadView.setPadding(0, -mHeadHeight, 0, 0);
                mDownY = -1;
                if (refresh) {
                    mRefreshListener.onRefresh();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
