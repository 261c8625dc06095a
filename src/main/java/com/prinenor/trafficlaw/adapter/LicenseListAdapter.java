package com.prinenor.trafficlaw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prinenor.trafficlaw.R;
import com.prinenor.trafficlaw.data.LicenseListData;

import java.util.List;

/**
 * Licence numbers, each row with its number and checked state.
 */
public class LicenseListAdapter extends BaseAdapter {
    private List<LicenseListData> mList;
    private Context mContext;

    public LicenseListAdapter(Context context, List<LicenseListData> list) {
        this.mList = list;
        this.mContext = context;
    }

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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_license_item, viewGroup, false);
            holder = new ViewHolder();
            holder.number = (TextView) view.findViewById(R.id.tv_car_number);
            holder.check = (CheckBox) view.findViewById(R.id.cb);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        LicenseListData data = mList.get(i);
        holder.number.setText(data.number);
        holder.check.setChecked(data.isCheck);
        return view;
    }

    private static class ViewHolder {
        TextView number;
        CheckBox check;
    }
}
