/*
 * Shows the vehicles of one abnormal-vehicle category, picked by the "type" intent extra, and lets
 * the user search them by plate or address text. The screen sends one POST request through
 * CommonPostHttpAsyTask and keeps the parsed AbnormalTipModel as the full result set. It copies
 * that array into mVehicleList, which the list adapter reads by reference. Each search, clear or
 * back action rebuilds mVehicleList from the stored ReturnValue array and then filters it in
 * place. Rows show the matched text in a highlight colour, map the heading to a compass label and
 * icon, and open VehicleDetailActivity when tapped.
 */
package com.prinenor.trafficlaw.role;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.prinenor.trafficlaw.Interface.IHttpAsyTaskCallback;
import com.prinenor.trafficlaw.MyBaseFragmentActivity;
import com.prinenor.trafficlaw.R;
import com.prinenor.trafficlaw.VehicleDetailActivity;
import com.prinenor.trafficlaw.adapter.MyBaseAdapter;
import com.prinenor.trafficlaw.data.abnormal.AbnormalDataModel;
import com.prinenor.trafficlaw.data.abnormal.AbnormalTipModel;
import com.prinenor.trafficlaw.task.CommonPostHttpAsyTask;
import com.prinenor.trafficlaw.utils.ColorPhrase;
import com.prinenor.trafficlaw.utils.ErrorCodeUtil;
import com.prinenor.trafficlaw.utils.MathUtils;
import com.prinenor.trafficlaw.utils.NetWorkUtil;
import com.prinenor.trafficlaw.view.MyImageEditText;
import com.prinenor.trafficlaw.global.GlobalConstants;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoleAbnormalVehicleActivity extends MyBaseFragmentActivity {
    private static final String TAG = "RoleAbnormalVehicleActivity";
    private ImageView mLeftBackImg;
    private TextView mCenterTv;
    private MyImageEditText mEditText;
    private ImageView mRightSearchImg;
    private TextView mRightTv;
    private ViewSwitcher mViewSwitcher;
    private ListView mListView;
    private String mSearchKeyWord;
    /**
     * Working copy shown by the list. The adapter keeps this same instance, so it is only cleared
     * and refilled, never reassigned.
     */
    private List<AbnormalDataModel> mVehicleList;
    private CommonPostHttpAsyTask mHttpTask;
    private MyBaseAdapter mVehicleAdapter;
    private int mPageIndex = 1;
    private int mTotalPage = 1;
    @SuppressWarnings("unused")
    private final int PAGE_SIZE = 15;
    /**
     * Index into both mTitleStrings and mVehicleTypes, so it must be 0 to 5. For example, type 2
     * gives the title "超速车辆" and the request parameter alarmType=3.
     */
    private int mVehicleType = 0;
    /**
     * Runs parallel to mVehicleTypes: entry i is the title for the category whose alarm code is
     * mVehicleTypes[i].
     */
    private String[] mTitleStrings = { "未密闭车辆", "超载车辆", "超速车辆", "可疑出土车辆", "可疑消纳车辆", "无资质运输车辆" };
    private int[] mVehicleTypes = { 1, 2, 3, 4, 5, 6 };
    /**
     * Full result from the last successful response, null until one arrives. Every search path
     * rebuilds mVehicleList from its ReturnValue array.
     */
    private AbnormalTipModel mAbnormalTipModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.role_activity_abnormal_vehicle);
        initView();
    }

    private void initView() {
        // A missing extra falls back to 0, which means the first title and alarmType 1.
        mVehicleType = getIntent().getIntExtra("type", 0);
        mVehicleList = new ArrayList<AbnormalDataModel>();
        mLeftBackImg = (ImageView) findViewById(R.id.title_back_iv);
        mCenterTv = (TextView) findViewById(R.id.title_center_text);
        mRightTv = (TextView) findViewById(R.id.title_right_text);
        mRightSearchImg = (ImageView) findViewById(R.id.title_right_iv);
        mEditText = (MyImageEditText) findViewById(R.id.title_search_edit);
        // 设置标题栏的内容
        mCenterTv.setText(mTitleStrings[mVehicleType]);
        // 设置ViewSwitcher
        mViewSwitcher = (ViewSwitcher) findViewById(R.id.viewswitcher_content);
        // The ListView becomes child 0 and the loading layout child 1. showNext therefore shows
        // the loading view until a callback switches back to child 0.
        mListView = new ListView(this);
        // A transparent cache colour hint keeps the list background from filling with a solid
        // colour while scrolling.
        mListView.setCacheColorHint(0x00000000);
        mViewSwitcher.addView(mListView);
        mViewSwitcher.addView(getLayoutInflater().inflate(R.layout.animation_loading_layout, null));
        mViewSwitcher.showNext();

        // 获取列表数据
        getListData();
        // 初始化控件的监听事件
        initViewListener();
    }

    private void initViewListener() {
        // The edit box's clear icon empties the query and restores the unfiltered list, but leaves
        // search mode open.
        mEditText.setEditImageClickLisenter(new MyImageEditText.OnEditImageClickLisenter() {
            @Override
            public void onClick(Drawable dw) {
                mEditText.setText("");
                mVehicleList.clear();
                List<AbnormalDataModel> list = Arrays.asList(mAbnormalTipModel.ReturnValue);
                mVehicleList.addAll(list);
                initVehicleAdapter();
            }
        });
        mRightSearchImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Search mode stays closed until a successful response has filled the list. The
                // search handlers read mAbnormalTipModel, which is set only on success.
                if (mVehicleList.size() == 0)
                    return;
                mRightTv.setVisibility(View.VISIBLE);
                mEditText.setVisibility(View.VISIBLE);
                mCenterTv.setVisibility(View.GONE);
                mRightSearchImg.setVisibility(View.GONE);
            }
        });
        mLeftBackImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back first leaves search mode and only finishes the activity when the search bar
                // is already hidden. The list is restored only if a query was typed, since an
                // empty query never filtered it.
                if (mEditText.getVisibility() == View.VISIBLE) {
                    mEditText.setVisibility(View.GONE);
                    mRightTv.setVisibility(View.GONE);
                    mCenterTv.setVisibility(View.VISIBLE);
                    mRightSearchImg.setVisibility(View.VISIBLE);
                    if (MathUtils.isStringLegal(mEditText.getText().toString())) {
                        mEditText.setText("");
                        mVehicleList.clear();
                        List<AbnormalDataModel> list = Arrays.asList(mAbnormalTipModel.ReturnValue);
                        mVehicleList.addAll(list);
                        initVehicleAdapter();
                    }
                } else {
                    finish();
                }
            }
        });
        mRightTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The query is upper-cased before the case-sensitive contains checks, so
                // lower-case input still matches upper-case characters in VehicleNo or PoiInfo.
                String editTextString = mEditText.getText().toString().toUpperCase();
                if (MathUtils.isStringLegal(editTextString)) {
                    mVehicleList.clear();
                    List<AbnormalDataModel> list = Arrays.asList(mAbnormalTipModel.ReturnValue);
                    mVehicleList.addAll(list);
                    // The index advances only when a row is kept. A removal shifts the next row
                    // into slot i, which is checked next. Example: for [A, B, C] with only B
                    // failing, i goes 0→1, B is removed, and C is then tested at index 1.
                    for (int i = 0; i < mVehicleList.size();) {
                        if (mVehicleList.get(i).VehicleNo.contains(editTextString)) {
                            i++;
                        } else {
                            // A row that misses on the plate is still kept if its address contains
                            // the query. A row with a null address is dropped.
                            if (mVehicleList.get(i).PoiInfo != null) {
                                if (mVehicleList.get(i).PoiInfo.contains(editTextString)) {
                                    i++;
                                } else {
                                    mVehicleList.remove(i);
                                }
                            } else {
                                mVehicleList.remove(i);
                            }
                        }
                    }
                    initVehicleAdapter();
                } else {
                    // Submitting an empty query restores the full list and closes search mode, the
                    // same as pressing back.
                    mVehicleList.clear();
                    List<AbnormalDataModel> list = Arrays.asList(mAbnormalTipModel.ReturnValue);
                    mVehicleList.addAll(list);
                    initVehicleAdapter();
                    mEditText.setText("");
                    mEditText.setVisibility(View.GONE);
                    mRightTv.setVisibility(View.GONE);
                    mCenterTv.setVisibility(View.VISIBLE);
                    mRightSearchImg.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 获取网络数据
     */
    private void getListData() {
        // Without a network connection, only a message is shown and the loading view stays
        // displayed.
        if (!NetWorkUtil.isNetworkAvailable()) {
            ErrorCodeUtil.ReturnCodeAction(this, "", "网络未连接，请检查网络!");
        } else if (mHttpTask == null) {
            // The alarm type sent to the server is the code at mVehicleType in mVehicleTypes, not
            // the index itself.
            mHttpTask = new CommonPostHttpAsyTask("/api/vehicle/alarmveh" + "?alarmType=" + String.valueOf(mVehicleTypes[mVehicleType]), "", mTaskCallBack);
            mHttpTask.execute();
        }
    }

    private IHttpAsyTaskCallback mTaskCallBack = new IHttpAsyTaskCallback() {

        @Override
        public Object onProcessBackGround(String json) {
            Gson gson = new Gson();
            // Parses the response JSON into an AbnormalTipModel. onPostExecuteSuccess casts this
            // object back to that type.
            return gson.fromJson(json, AbnormalTipModel.class);
        }

        @Override
        public void onPostExecute(int code, String cause) {
            // Failure path: shows the cause with an empty code and swaps the loading view back to
            // the list, which stays empty.
            ErrorCodeUtil.ReturnCodeAction(RoleAbnormalVehicleActivity.this, "", cause);
            mViewSwitcher.setDisplayedChild(0);
        }

        @Override
        public void onPostExecuteSuccess(Object obj) {
            // Keeps the whole response for later restores. The array is appended to mVehicleList,
            // which is empty at this point because only this callback fills it first.
            mAbnormalTipModel = (AbnormalTipModel) obj;
            mViewSwitcher.setDisplayedChild(0);
            if (mAbnormalTipModel.IsSuccess) {
                // A null or empty array shows "没有车辆数据!" and leaves the list empty, so the search
                // icon stays inactive.
                if (mAbnormalTipModel.ReturnValue != null && mAbnormalTipModel.ReturnValue.length > 0) {
                    List<AbnormalDataModel> list = Arrays.asList(mAbnormalTipModel.ReturnValue);
                    mVehicleList.addAll(list);
                    initVehicleAdapter();
                } else {
                    ErrorCodeUtil.ReturnCodeAction(RoleAbnormalVehicleActivity.this, "", "没有车辆数据!");
                }
            } else {
                ErrorCodeUtil.ReturnCodeAction(RoleAbnormalVehicleActivity.this, mAbnormalTipModel.ReturnCode, mAbnormalTipModel.Msg);
            }
        }
    };

    private void initVehicleAdapter() {
        // The adapter is built once around mVehicleList. Later calls only notify it, which is why
        // the list must be changed in place rather than replaced.
        if (mVehicleAdapter == null) {
            mVehicleAdapter = new MyBaseAdapter<AbnormalDataModel>(this, R.layout.role_vehicle_gpsstate_list_item_common, mVehicleList) {

                @Override
                public void bindView(ContentViewHolder holder, final AbnormalDataModel object, final int position) {
                    TextView vehNo = (TextView) holder.getChildView(R.id.vehicle_no);
                    TextView cloSta = (TextView) holder.getChildView(R.id.door_status);
                    final TextView childView = (TextView) holder.getChildView(R.id.department);
                    TextView timeTv = (TextView) holder.getChildView(R.id.loc_time);
                    TextView anTv = (TextView) holder.getChildView(R.id.veh_angle);
                    TextView address = (TextView) holder.getChildView(R.id.address);
                    // Highlighting reads the edit box at bind time. Text typed but not yet
                    // submitted is therefore also highlighted on rows redrawn while scrolling.
                    String editTextString = mEditText.getText().toString().toUpperCase();
                    if (MathUtils.isStringLegal(editTextString)) {
                        // Every occurrence of the query is wrapped in braces, and ColorPhrase
                        // colours the braced parts orange and the rest dark grey. Example: plate
                        // "AB12" with query "B1" becomes "A{B1}2".
                        CharSequence colorTextName = ColorPhrase.from(object.VehicleNo.replace(editTextString, "{" + editTextString + "}")).withSeparator("{}").innerColor(0xFFF55D29).outerColor(0xFF333333).format();
                        vehNo.setText(colorTextName);
                        if (object.PoiInfo != null) {
                            CharSequence colorAddresss = ColorPhrase.from(object.PoiInfo.replace(editTextString, "{" + editTextString + "}")).withSeparator("{}")
                                    .innerColor(0xFFF55D29).outerColor(0xFF666666).format();
                            address.setText(colorAddresss);
                        } else {
                            address.setText("未定位");
                        }
                    } else {
                        vehNo.setText(object.VehicleNo);
                        if (object.PoiInfo != null) {
                            address.setText(object.PoiInfo);
                        } else {
                            address.setText("未定位");
                        }
                    }
                    // Replaces the "T" between the date and time parts of GpsDateTime with a space
                    // for display.
                    timeTv.setText(object.GpsDateTime.replace("T", " "));
                    Drawable drawable;
                    // Exact 0/360, 90, 180 and 270 degrees are the cardinal directions, and the
                    // open ranges between them are the diagonals. Example: 45 gives 东北 and 90
                    // gives 正东. Values below 0 or above 360 show 未知 with the north icon.
                    if (object.Direction == 0 || object.Direction == 360) {
                        anTv.setText("正北");
                        drawable = getResources().getDrawable(R.drawable.angle_north);
                    } else if (object.Direction > 0 && object.Direction < 90) {
                        anTv.setText("东北");
                        drawable = getResources().getDrawable(R.drawable.angle_north_east);
                    } else if (object.Direction == 90) {
                        anTv.setText("正东");
                        drawable = getResources().getDrawable(R.drawable.angle_east);
                    } else if (90 < object.Direction && object.Direction < 180) {
                        anTv.setText("东南");
                        drawable = getResources().getDrawable(R.drawable.angle_east_south);
                    } else if (object.Direction == 180) {
                        anTv.setText("正南");
                        drawable = getResources().getDrawable(R.drawable.angle_south);
                    } else if (180 < object.Direction && object.Direction < 270) {
                        anTv.setText("西南");
                        drawable = getResources().getDrawable(R.drawable.angle_weast_south);
                    } else if (object.Direction == 270) {
                        anTv.setText("正西");
                        drawable = getResources().getDrawable(R.drawable.angle_weast);
                    } else if (270 < object.Direction && object.Direction < 360) {
                        anTv.setText("西北");
                        drawable = getResources().getDrawable(R.drawable.angle_weast_north);
                    } else {
                        anTv.setText("未知");
                        drawable = getResources().getDrawable(R.drawable.angle_north);
                    }
                    // setCompoundDrawables draws with the bounds already on the drawable, so they
                    // are set to its minimum size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    anTv.setCompoundDrawables(drawable, null, null, null);

                    // FontDoor true means the container is open, shown as 未密闭.
                    if (object.FontDoor) {
                        cloSta.setText("未密闭");
                    } else {
                        cloSta.setText("密闭");
                    }
                    // position indexes mVehicleList, the same list the adapter draws, so the tap
                    // matches the row even after filtering. The plate and device number are sent
                    // as one JSON string in the "data" extra.
                    holder.getItemView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Gson gson = new Gson();
                            Intent in = new Intent(RoleAbnormalVehicleActivity.this, VehicleDetailActivity.class);
                            Map<String, Object> data = new HashMap<String, Object>();
                            data.put(GlobalConstants.VEHICLE_NO_KEY, mVehicleList.get(position).VehicleNo);
                            data.put(GlobalConstants.DEVICE_NO_KEY, mVehicleList.get(position).PhoneNum);
                            String extraData = gson.toJson(data);
                            in.putExtra("data", extraData);
                            startActivity(in);
                        }
                    });
                }
            };
            mListView.setAdapter(mVehicleAdapter);
        } else {
            mVehicleAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels an unfinished request and drops the reference before the views go away.
        if (mHttpTask != null) {
            if (!mHttpTask.isCancelled()) {
                mHttpTask.cancel(true);
            }
            mHttpTask = null;
        }
        mVehicleList.clear();
        super.onDestroy();
    }

}
