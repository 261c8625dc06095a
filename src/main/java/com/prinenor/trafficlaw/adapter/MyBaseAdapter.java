package com.prinenor.trafficlaw.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a caller-owned list: each row is inflated from one layout and filled by bindView.
 * The list is kept by reference, so callers change it and call notifyDataSetChanged().
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
    private Context mContext;
    private int mLayoutId;
    private List<T> mList;

    public MyBaseAdapter(Context context, int layoutId, List<T> list) {
        this.mContext = context;
        this.mLayoutId = layoutId;
        this.mList = list;
    }

    public abstract void bindView(ContentViewHolder holder, T object, int position);

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids shift whenever the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ContentViewHolder holder;
        // A null view means no row to recycle. Inflate without attaching, since the AdapterView
        // adds the row itself, and keep the holder in the tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(mLayoutId, viewGroup, false);
            holder = new ContentViewHolder(view);
            view.setTag(holder);
        } else {
            // A recycled row carries the holder that was tagged onto it when it was inflated.
            holder = (ContentViewHolder) view.getTag();
        }
        // New and recycled rows both pass through bindView, so it must set every child it uses.
        bindView(holder, mList.get(i), i);
        return view;
    }

    /**
     * Holds a row and the child views already looked up in it.
     */
    public static class ContentViewHolder {
        private View mItemView;
        private SparseArray<View> mChildViews = new SparseArray<View>();

        public ContentViewHolder(View itemView) {
            this.mItemView = itemView;
        }

        /**
         * Each child is looked up once per row and then reused. An id not found caches null and is
         * searched again on the next call.
         */
        public View getChildView(int viewId) {
            View child = mChildViews.get(viewId);
            if (child == null) {
                child = mItemView.findViewById(viewId);
                mChildViews.put(viewId, child);
            }
            return child;
        }

        public View getItemView() {
            return mItemView;
        }
    }
}
