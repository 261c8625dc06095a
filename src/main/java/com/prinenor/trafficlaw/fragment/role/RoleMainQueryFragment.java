/*
 * Shows a grid of eight query entries and sends a tap on each to a search screen. initView pairs
 * mItemString and mItemImage by index into GridData items. initAdapter then binds those items
 * through an anonymous MyBaseAdapter, which sets the text, a top icon and a background shade for
 * each position. Each bound item view passes its position to onGridItemClick. Positions 0 and 1
 * open RoleSearchInfoActivity with a string type; positions 2 to 7 open
 * RoleAbnormalVehicleActivity with a numeric type.
 */
package com.prinenor.trafficlaw.fragment.role;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinenor.trafficlaw.R;
import com.prinenor.trafficlaw.adapter.MyBaseAdapter;
import com.prinenor.trafficlaw.role.RoleAbnormalVehicleActivity;
import com.prinenor.trafficlaw.role.RoleSearchInfoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础信息查询
 */

public class RoleMainQueryFragment extends Fragment {


    private List<GridData> mGridList;
    private GridView mGridView;
    private MyBaseAdapter mGridAdapter;

    /**
     * This array runs parallel to mItemImage, and index i of each describes grid position i.
     * onGridItemClick depends on the same order, so reordering one array without the other and the
     * switch mismatches labels, icons and targets.
     */
    private String[] mItemString = {"车牌号", "公司", "未密闭车辆", "超载车辆", "超速车辆", "可疑出土车辆", "可疑消纳车辆", "无运输许可车辆"};
    private int[] mItemImage = {R.drawable.plate_number_one, R.drawable.company_one, R.drawable.closed_vehicle_one, R.drawable.overloaded_one, R.drawable.over_speed_one,
            R.drawable.suspicious_unearthed_one, R.drawable.suspicious_consumption_one, R.drawable.no_qualification_one};


    public RoleMainQueryFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_role_main_query, container, false);
        initView(view);
        return view;
    }

    private void initView(View vw) {
        mGridView = (GridView) vw.findViewById(R.id.grid);
        mGridList = new ArrayList<GridData>();
        // The loop is bounded by mItemString's length, so mItemImage needs at least as many
        // entries or the loop throws. Both hold eight here.
        for (int i = 0; i < mItemString.length; i++) {
            GridData item = new GridData();
            item.text = mItemString[i];
            item.imgId = mItemImage[i];
            mGridList.add(item);
        }
        initAdapter();
    }

    /**
     * The first call builds the adapter and attaches it to the grid. Later calls only notify the
     * existing adapter of changes instead of rebuilding it.
     */
    private void initAdapter() {
        if (mGridAdapter == null) {
            mGridAdapter = new MyBaseAdapter<GridData>(getActivity(), R.layout.simple_grid_item, mGridList) {
                @Override
                public void bindView(ContentViewHolder holder, GridData object, final int position) {
                    TextView itemText = (TextView) holder.getChildView(R.id.item_text);
                    RelativeLayout gridItem = (RelativeLayout) holder.getChildView(R.id.item_rly);
                    itemText.setText(object.text);
                    Drawable drawable = RoleMainQueryFragment.this.getResources().getDrawable(object.imgId);
                    // A compound drawable is drawn only once its bounds are set. Here the bounds
                    // take the drawable's minimum size, and the null arguments place the icon
                    // above the text only.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    itemText.setCompoundDrawables(null, drawable, null, null);
                    itemText.setCompoundDrawablePadding(10);
                    // Positions 1, 2, 5 and 6 get the darker green and every other position gets
                    // the lighter one. Position 3, for example, falls to default.
                    switch (position) {
                        case 1:
                        case 2:
                        case 5:
                        case 6:
                            gridItem.setBackgroundColor(Color.parseColor("#55bd55"));
                            break;
                        default:
                            gridItem.setBackgroundColor(Color.parseColor("#72d572"));
                            break;
                    }
                    // position is final so the anonymous listener can capture it. Each bind sets a
                    // fresh listener, so a reused item view reports the position it is currently
                    // showing.
                    holder.getItemView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onGridItemClick(position);
                        }
                    });
                }
            };
            mGridView.setAdapter(mGridAdapter);
        } else {
            mGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 点击展示查询结果信息
     *
     * @param index
     */
    private void onGridItemClick(int index) {
        Intent intent = null;
        switch (index) {
            case 0:// 车牌号
                intent = new Intent(getActivity(), RoleSearchInfoActivity.class);
                intent.putExtra("type", "q_veh");
                startActivity(intent);
                break;
            case 1:// 公司
                intent = new Intent(getActivity(), RoleSearchInfoActivity.class);
                intent.putExtra("type", "q_info");
                startActivity(intent);
                break;
            case 2:// 未密闭车辆
            case 3:// 超载
            case 4:// 超速
            case 5:// 可疑出土
            case 6:// 可疑消纳
            case 7:// 无运输许可
                intent = new Intent(getActivity(), RoleAbnormalVehicleActivity.class);
                // Subtracting 2 makes the abnormal types zero-based. For example, index 4 (超速) is
                // sent as type 2, and index 7 as type 5.
                intent.putExtra("type", index - 2);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * A plain holder that pairs one cell's label with its drawable resource id.
     */
    private class GridData {
        public String text = "";
        public int imgId = 0;

        public GridData() {

        }

        public GridData(String tx, int Id) {
            text = tx;
            imgId = Id;
        }
    }


}
