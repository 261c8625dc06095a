/*
 * Binds each LicenseListData to a list_license_item row, putting its number in the car-number
 * TextView and its isCheck flag on the CheckBox, while the base adapter inflates and reuses the
 * rows.
 */
package com.prinenor.trafficlaw.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prinenor.trafficlaw.R;
import com.prinenor.trafficlaw.data.LicenseListData;

import java.util.List;

/**
 * Licence numbers, each row with its number and checked state.
 */
public class LicenseListAdapter extends MyBaseAdapter<LicenseListData> {

    public LicenseListAdapter(Context context, List<LicenseListData> list) {
        super(context, R.layout.list_license_item, list);
    }

    /**
     * This runs for new and recycled rows alike, so the CheckBox state is set from the data on
     * every call and never carries over from an earlier row.
     */
    @Override
    public void bindView(ContentViewHolder holder, LicenseListData data, int position) {
        ((TextView) holder.getChildView(R.id.tv_car_number)).setText(data.number);
        ((CheckBox) holder.getChildView(R.id.cb)).setChecked(data.isCheck);
    }
}
