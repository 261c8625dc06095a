/*
 * Shows the nearby vehicles held by the application as a list of sliding rows, and opens a detail
 * or history screen for a chosen vehicle. initData takes the list reference from MyApplication
 * before initView builds the title bar and the list, so the order in onCreate matters. Each row is
 * a SliderView wrapping an inflated item layout. Tapping the row opens VehicleDetailActivity,
 * while tapping the holder region inside it calls back through OnMyClickListener to open
 * HistoryMapActivity. Both screens receive the vehicle number and device number as one JSON string
 * under the extra named data.
 */
package com.prinenor.trafficlaw;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinenor.trafficlaw.utils.ShowImageUtil;
import com.prinenor.trafficlaw.utils.TimeUtils;
import com.prinenor.trafficlaw.utils.TitleUtil;
import com.prinenor.trafficlaw.view.SilderListView;
import com.prinenor.trafficlaw.view.SliderView;
import com.prinenor.trafficlaw.global.GlobalConstants;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RangeCarListActivity extends MyBaseFragmentActivity implements AdapterView.OnItemClickListener {

    private SilderListView mListView; //列表控件
    private TitleUtil mTitleUtil;    // 头部标题控件
    /**
     * Each map is one vehicle, read by key: this screen uses VehicleNo, PhoneNum, GpsTime,
     * Direction, FrontDoor and PoiInfo.
     */
    private List<Map<String, Object>> mVehicleDataList; // 附近车辆数据源

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_range_car_list);
        // initData must run first, because initView tests mVehicleDataList to decide whether to
        // attach an adapter.
        initData();
        initView();
    }

    /**
     * 初始化数据源
     */
    private void initData() {
        mVehicleDataList = MyApplication.getApp().getMapVehicleGpsListDta();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mTitleUtil = new TitleUtil(this);
        mTitleUtil.setCenterTvText("附近车辆");
        mTitleUtil.setLeftIvClickListener(null);
        mListView = (SilderListView) findViewById(R.id.list_view);
        // With no data from the application no adapter is set, so the list stays empty and neither
        // click path can index into a null list.
        if (mVehicleDataList != null) {
            // This callback fires from a row's holder view, not from a row tap, and opens the
            // history map for that vehicle.
            SlideAdapter ada = new SlideAdapter(this, new OnMyClickListener() {
                @Override
                public void onClick(int pos) {
                    Gson gson = new Gson();
                    Map<String, Object> data = new HashMap<>();
                    // The values are cast to String, so each map must hold a String or null under
                    // VehicleNo and PhoneNum, otherwise a ClassCastException is thrown.
                    data.put(GlobalConstants.VEHICLE_NO_KEY, (String) mVehicleDataList.get(pos).get("VehicleNo"));
                    data.put(GlobalConstants.DEVICE_NO_KEY, (String) mVehicleDataList.get(pos).get("PhoneNum"));
                    Intent in = new Intent(RangeCarListActivity.this, HistoryMapActivity.class);
                    in.putExtra("data", gson.toJson(data));
                    startActivity(in);
                }
            });
            mListView.setAdapter(ada);
            mListView.setOnItemClickListener(this);
        }
    }

    /**
     * 列表点击监听
     *
     * @param parent   AdapterView 控件
     * @param view     view
     * @param position 序号
     * @param id       id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Builds the same JSON payload as the holder callback but sends it to
        // VehicleDetailActivity; position indexes mVehicleDataList directly.
        Gson gson = new Gson();
        Map<String, Object> data = new HashMap<>();
        data.put(GlobalConstants.VEHICLE_NO_KEY, (String) mVehicleDataList.get(position).get("VehicleNo"));
        data.put(GlobalConstants.DEVICE_NO_KEY, (String) mVehicleDataList.get(position).get("PhoneNum"));
        Intent in = new Intent(RangeCarListActivity.this, VehicleDetailActivity.class);
        in.putExtra("data", gson.toJson(data));
        startActivity(in);
    }

    /**
     * 列表内容填充的BaseAdapter
     */
    private class SlideAdapter extends BaseAdapter {
        private LayoutInflater Inflater;
        private OnMyClickListener mOnClickListener;

        public SlideAdapter(Context context, OnMyClickListener onClickListener) {
            Inflater = LayoutInflater.from(context);
            mOnClickListener = onClickListener;
        }

        @Override
        public int getCount() {
            return mVehicleDataList.size();
        }

        @Override
        public Object getItem(int i) {
            return mVehicleDataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is just the position; no stable id is taken from the data.
            return i;
        }

        @Override
        public View getView(final int position, View itemView, ViewGroup parent) {

            // A recycled view is one this method created, so the cast holds as long as getView
            // only returns SliderViews.
            SliderView slideView = (SliderView) itemView;
            ViewHolder holder;
            if (slideView == null) {
                // The item layout is inflated without a parent and placed inside the SliderView as
                // its content, so the holder finds the row's child views through the SliderView.
                View itemLeftView = Inflater.inflate(R.layout.rang_vehicle_list_item, null);
                slideView = new SliderView(RangeCarListActivity.this);
                slideView.setContentView(itemLeftView);
                holder = new ViewHolder(slideView);
                // The holder is kept as the view's tag so that a recycled view skips the
                // findViewById lookups.
                slideView.setTag(holder);
            } else {
                holder = (ViewHolder) slideView.getTag();
            }
            // Runs for new and recycled views alike, before this position's data is bound.
            slideView.shrink();

            Map<String, Object> object = mVehicleDataList.get(position);
            holder.vehNo.setText(object.get("VehicleNo").toString());
            holder.department.setText("");
            // GpsTime must be a boxed Long, and it is passed to TimeUtils.getTime without scaling.
            holder.time.setText(TimeUtils.getTime((long) object.get("GpsTime")));
            // Direction is a heading in degrees. Exact 0 or 360, 90, 180 and 270 get the four due
            // directions, and the open ranges between them get the diagonals. For example, 45 lies
            // in 0 < 45 < 90 and shows 东北 with the north-east icon. Values below 0 or above 360
            // fall through to 未知 with the north icon.
            Integer angleValue = (Integer) object.get("Direction");
            Drawable drawable;
            if (angleValue == 0 || angleValue == 360) {
                holder.vehAngle.setText("正北");
                drawable = getResources().getDrawable(R.drawable.angle_north);
            } else if (angleValue > 0 && angleValue < 90) {
                holder.vehAngle.setText("东北");
                drawable = getResources().getDrawable(R.drawable.angle_north_east);
            } else if (angleValue == 90) {
                holder.vehAngle.setText("正东");
                drawable = getResources().getDrawable(R.drawable.angle_east);
            } else if (90 < angleValue && angleValue < 180) {
                holder.vehAngle.setText("东南");
                drawable = getResources().getDrawable(R.drawable.angle_east_south);
            } else if (angleValue == 180) {
                holder.vehAngle.setText("正南");
                drawable = getResources().getDrawable(R.drawable.angle_south);
            } else if (180 < angleValue && angleValue < 270) {
                holder.vehAngle.setText("西南");
                drawable = getResources().getDrawable(R.drawable.angle_weast_south);
            } else if (angleValue == 270) {
                holder.vehAngle.setText("正西");
                drawable = getResources().getDrawable(R.drawable.angle_weast);
            } else if (270 < angleValue && angleValue < 360) {
                holder.vehAngle.setText("西北");
                drawable = getResources().getDrawable(R.drawable.angle_weast_north);
            } else {
                holder.vehAngle.setText("未知");
                drawable = getResources().getDrawable(R.drawable.angle_north);
            }
            // setCompoundDrawables needs explicit bounds, so the drawable is sized to its minimum
            // width and height before it is placed left of the text.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.vehAngle.setCompoundDrawables(drawable, null, null, null);

            holder.doorStatus.setText(object.get("FrontDoor").toString());

            holder.address.setText(object.get("PoiInfo").toString());

            ShowImageUtil.setImageSrc("", R.drawable.item_title_img, holder.icon);

            // The listener is set again on every bind, so a recycled row reports its current
            // position and not the one it was created for.
            holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnClickListener.onClick(position);
                }
            });

            return slideView;
        }

        private class ViewHolder {
            public TextView vehNo;
            public TextView department;
            public TextView time;
            public TextView vehAngle;
            public TextView doorStatus;
            public TextView address;
            public ViewGroup deleteHolder;
            private ImageView icon;

            /**
             * view is the SliderView, and each lookup searches the content set into it.
             */
            ViewHolder(View view) {
                vehNo = (TextView) view.findViewById(R.id.vehicle_no);
                department = (TextView) view.findViewById(R.id.department);
                time = (TextView) view.findViewById(R.id.loc_time);
                vehAngle = (TextView) view.findViewById(R.id.veh_angle);
                doorStatus = (TextView) view.findViewById(R.id.door_status);
                address = (TextView) view.findViewById(R.id.address);
                deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
                icon = (ImageView) view.findViewById(R.id.item_img);
                deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
            }

        }

    }

    /**
     * 自定义回调函数接口
     */
    public interface OnMyClickListener {
        void onClick(int position);
    }

}
