/*
 * Queries the server for vehicles recorded inside a circle over a time span and lists the results
 * as sliding rows. The circle center, radius and time range arrive as a Serializable extra named
 * data; without it an error is reported and no request is made. queryVehicleHistory posts the
 * parameters. On a non-empty successful reply it stores the rows in mCarDataList, and only then
 * are the adapter and the row click listener attached. Row taps open VehicleDetailActivity, and
 * the holder region opens HistoryMapActivity; both get a JSON payload of the vehicle and device
 * numbers.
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

import com.prinenor.trafficlaw.data.RangHistoryCircleIntentData;
import com.prinenor.trafficlaw.data.gpsvehicle.GpsStatusInfo;
import com.prinenor.trafficlaw.data.gpsvehicle.GpsStatusInfoReturn;
import com.prinenor.trafficlaw.utils.ErrorCodeUtil;
import com.prinenor.trafficlaw.utils.HttpUtil;
import com.prinenor.trafficlaw.utils.ShowImageUtil;
import com.prinenor.trafficlaw.utils.StringUtils;
import com.prinenor.trafficlaw.utils.TimeUtils;
import com.prinenor.trafficlaw.utils.TitleUtil;
import com.prinenor.trafficlaw.view.SilderListView;
import com.prinenor.trafficlaw.view.SliderView;
import com.prinenor.trafficlaw.view.WaitProgressDialog;
import com.prinenor.trafficlaw.global.GlobalConstants;
import com.prinenor.trafficlaw.global.GlobalUrl;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class RangeHistoryVehicleActivity extends MyBaseFragmentActivity implements AdapterView.OnItemClickListener {
    private SilderListView mListView;
    private TitleUtil mTitleUtil;

    /**
     * These are the search parameters from the launching intent; the field is null when the extra
     * was absent.
     */
    private RangHistoryCircleIntentData mItentData;
    /**
     * Created once in initData. It is shown when a request starts and dismissed in both the
     * success and the failure handler.
     */
    private WaitProgressDialog mWaitProgressDialog;
    /**
     * Set only by a successful, non-empty query. The adapter that reads it is created after that,
     * so getCount never sees it null.
     */
    private List<GpsStatusInfoReturn> mCarDataList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_range_car_list);
        initData();
        initView();
    }

    private void initData() {
        Intent intent = this.getIntent();
        Bundle extra = intent.getExtras();
        mWaitProgressDialog = new WaitProgressDialog(this
                , "正在查询请稍等...");
        // Not cancelable, so the user cannot close the wait dialog while the request is pending;
        // only the response handlers close it.
        mWaitProgressDialog.setCancelable(false);
        if (extra != null) {
            mItentData = (RangHistoryCircleIntentData) extra.getSerializable("data");
        }
    }

    private void initView() {
        mTitleUtil = new TitleUtil(this);
        mTitleUtil.setCenterTvText("附近车辆");
        mTitleUtil.setLeftIvClickListener(null);
        mListView = (SilderListView) findViewById(R.id.list_view);

        if (mItentData != null) {
            queryVehicleHistory(1);
        } else {
            // With nothing to query, ReturnCodeAction gets an empty code and the
            // missing-parameters message.
            ErrorCodeUtil.ReturnCodeAction(this, "", "查询参数丢失!");
        }

    }

    /**
     * Called from the success handler once mCarDataList holds rows. Attaching the item click
     * listener here as well keeps onItemClick from running before the list exists.
     */
    private void initAdapter() {
        StatusInfoAdapter ada = new StatusInfoAdapter(this, new OnMyClickListener() {
            @Override
            public void onClick(int pos) {
                Gson gson = new Gson();
                Map<String, Object> data = new HashMap<>();
                data.put(GlobalConstants.VEHICLE_NO_KEY, mCarDataList.get(pos).VehicleNo);
                data.put(GlobalConstants.DEVICE_NO_KEY, mCarDataList.get(pos).PhoneNum);
                Intent in = new Intent(RangeHistoryVehicleActivity.this, HistoryMapActivity.class);
                in.putExtra("data", gson.toJson(data));
                startActivity(in);
            }
        });
        mListView.setAdapter(ada);
        mListView.setOnItemClickListener(this);

    }

    // 发起网络请求,查询指定区域序时状态跟踪
    private void queryVehicleHistory(int pageNum) {
        mWaitProgressDialog.show();
        RequestParams rParams = new RequestParams();
        // The form carries the time range, the circle center as doubles and the radius as a float,
        // each converted from the intent fields with Double.valueOf or Float.valueOf.
        rParams.put("BeginTime", mItentData.EventStartTime);
        rParams.put("EndTime", mItentData.EventEndTime);
        rParams.put("Lat", Double.valueOf(mItentData.Lat));
        rParams.put("Lon", Double.valueOf(mItentData.Lon));
        rParams.put("Radius", Float.valueOf(mItentData.Radius));
        HttpUtil.postText(this
                , GlobalUrl.VEHICLE_QUERY_CIRCLE_HISTORY, rParams, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String resultData) {
                        Gson gson = new Gson();
                        // The whole reply maps onto GpsStatusInfo, whose IsSuccess, ReturnCode,
                        // Msg and ReturnValue array are read below.
                        GpsStatusInfo jsonData = gson.fromJson(resultData, GpsStatusInfo.class);
                        if (mWaitProgressDialog != null) {
                            mWaitProgressDialog.dismiss();
                        }
                        // There are three outcomes. Success with rows fills the list, success with
                        // null or empty rows reports that no data matched, and a failed call
                        // passes the server's code and message to ReturnCodeAction.
                        if (jsonData.IsSuccess) {  // 数据请求成功
                            // 有查询数据则填充列表
                            if (jsonData.ReturnValue != null && jsonData.ReturnValue.length > 0) {
                                // Arrays.asList gives a fixed-size list backed by the array, which
                                // the adapter only reads.
                                mCarDataList = Arrays.asList(jsonData.ReturnValue);
                                initAdapter();
                            } else {
                                ErrorCodeUtil.ReturnCodeAction(RangeHistoryVehicleActivity.this, "", "没有符合条件的数据!");
                            }
                        } else {
                            ErrorCodeUtil.ReturnCodeAction(RangeHistoryVehicleActivity.this, jsonData.ReturnCode, jsonData.Msg);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String resultData, Throwable throwable) {
                        if (mWaitProgressDialog != null) {
                            mWaitProgressDialog.dismiss();
                        }
                        ErrorCodeUtil.ReturnCodeAction(RangeHistoryVehicleActivity.this, "", "网络连接错误，请检查网络!");
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Sends the same payload as the holder callback, but to the detail screen. This listener
        // is only registered after mCarDataList is filled.
        Gson gson = new Gson();
        Map<String, Object> data = new HashMap<>();
        data.put(GlobalConstants.VEHICLE_NO_KEY, mCarDataList.get(position).VehicleNo);
        data.put(GlobalConstants.DEVICE_NO_KEY, mCarDataList.get(position).PhoneNum);
        Intent in = new Intent(RangeHistoryVehicleActivity.this, VehicleDetailActivity.class);
        in.putExtra("data", gson.toJson(data));
        startActivity(in);
    }


    public class StatusInfoAdapter extends BaseAdapter {
        private LayoutInflater Inflater;
        private OnMyClickListener mOnClickListener;

        public StatusInfoAdapter(Context context, OnMyClickListener onClickListener) {
            Inflater = LayoutInflater.from(context);
            mOnClickListener = onClickListener;
        }

        @Override
        public int getCount() {
            return mCarDataList.size();
        }

        @Override
        public Object getItem(int i) {
            return mCarDataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id.
            return i;
        }

        @Override
        public View getView(final int position, View itemView, ViewGroup parent) {
            // A recycled view is one this method created, so the cast to SliderView holds.
            SliderView slideView = (SliderView) itemView;
            ViewHolder holder;
            if (slideView == null) {
                View itemLeftView = Inflater.inflate(R.layout.rang_vehicle_list_item, null);
                slideView = new SliderView(RangeHistoryVehicleActivity.this);
                slideView.setContentView(itemLeftView);
                holder = new ViewHolder(slideView);
                // Keeping the holder as the tag lets recycled rows skip the view lookups.
                slideView.setTag(holder);
            } else {
                holder = (ViewHolder) slideView.getTag();
            }
            // Runs for new and recycled views alike, before this position's data is bound.
            slideView.shrink();

            GpsStatusInfoReturn object = mCarDataList.get(position);
            // A null VehicleNo shows blank text instead of failing on toString.
            if (object.VehicleNo != null) {
                holder.vehNo.setText(object.VehicleNo.toString());
            } else {
                holder.vehNo.setText("");
            }


            // The department text is cleared on each bind, so a recycled row keeps no earlier
            // text.
            holder.department.setText("");
            // GpsTime is scaled by 1000 before TimeUtils.getTime. The cast applies before the
            // multiplication, so the product is computed in long: 1500000000 becomes 1500000000000
            // instead of overflowing an int.
            holder.time.setText(TimeUtils.getTime((long) object.GpsTime * 1000));
            Drawable drawable;
            // These are the same heading buckets as the map-based list. Exact 0 or 360, 90, 180
            // and 270 give due directions, and values strictly between give diagonals; for
            // example, 200 lies in 180 < 200 < 270 and shows 西南. Anything outside 0 to 360 shows
            // 未知 with the north icon.
            if (object.Direction == 0 || object.Direction == 360) {
                holder.vehAngle.setText("正北");
                drawable = getResources().getDrawable(R.drawable.angle_north);
            } else if (object.Direction > 0 && object.Direction < 90) {
                holder.vehAngle.setText("东北");
                drawable = getResources().getDrawable(R.drawable.angle_north_east);
            } else if (object.Direction == 90) {
                holder.vehAngle.setText("正东");
                drawable = getResources().getDrawable(R.drawable.angle_east);
            } else if (90 < object.Direction && object.Direction < 180) {
                holder.vehAngle.setText("东南");
                drawable = getResources().getDrawable(R.drawable.angle_east_south);
            } else if (object.Direction == 180) {
                holder.vehAngle.setText("正南");
                drawable = getResources().getDrawable(R.drawable.angle_south);
            } else if (180 < object.Direction && object.Direction < 270) {
                holder.vehAngle.setText("西南");
                drawable = getResources().getDrawable(R.drawable.angle_weast_south);
            } else if (object.Direction == 270) {
                holder.vehAngle.setText("正西");
                drawable = getResources().getDrawable(R.drawable.angle_weast);
            } else if (270 < object.Direction && object.Direction < 360) {
                holder.vehAngle.setText("西北");
                drawable = getResources().getDrawable(R.drawable.angle_weast_north);
            } else {
                holder.vehAngle.setText("未知");
                drawable = getResources().getDrawable(R.drawable.angle_north);
            }
            // The bounds must be set by hand, because setCompoundDrawables uses the drawable's own
            // bounds.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.vehAngle.setCompoundDrawables(drawable, null, null, null);

            // FrontDoor true reads as not sealed (未密闭) and false as sealed (密闭); Status must be
            // non-null here.
            if (object.Status.FrontDoor) {
                holder.doorStatus.setText("未密闭");
            } else {
                holder.doorStatus.setText("密闭");
            }
            // 未定位 is passed to StringUtils.getVauleString as the fallback text for PoiInfo.
            holder.address.setText(StringUtils.getVauleString(object.PoiInfo, "未定位"));
            ShowImageUtil.setImageSrc("", R.drawable.item_title_img, holder.icon);
            // The listener is set again on every bind, so a recycled row reports its current
            // position.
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
     * Carries a row position from an adapter back to the activity, which decides which screen to
     * open.
     */
    public interface OnMyClickListener {
        void onClick(int position);
    }
}
