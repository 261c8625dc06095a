/*
 * Shows one vehicle's details in three collapsible sections: a grid of live status tiles, a short
 * info list and a long list of extra fields. onCreateView puts the content and a loading view into
 * a ViewSwitcher, asks the host's FragmentAGetDataListener for the vehicle number and, when there
 * is one, data() requests the vehicle detail over HTTP. A successful reply is parsed into the
 * shared info field. initGridListData, initInfoListData and moreData then build map lists from it,
 * with "title" plus "content" or "imgId" keys, and three adapters turn those maps into rows. The
 * switcher returns to the content view when the request ends, and onClick opens or closes each
 * section. Error messages are only reported while the fragment is visible to the user.
 */
package com.prinenor.trafficlaw.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.prinenor.trafficlaw.MyApplication;
import com.prinenor.trafficlaw.R;
import com.prinenor.trafficlaw.data.VehicleNo.VehicleInfo;
import com.prinenor.trafficlaw.data.detailvehicle.VehicleInfoReturnDataList;
import com.prinenor.trafficlaw.global.GlobalUrl;
import com.prinenor.trafficlaw.utils.BaseTools;
import com.prinenor.trafficlaw.utils.ErrorCodeUtil;
import com.prinenor.trafficlaw.utils.HttpUtil;
import com.prinenor.trafficlaw.utils.ImageUtils;
import com.prinenor.trafficlaw.utils.StringUtils;
import com.prinenor.trafficlaw.utils.TimeUtils;
import com.prinenor.trafficlaw.global.GlobalConstants;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Acts as the click listener for all three section headers, so onClick tells them apart by view
 * id.
 */
public class VehicleInfoFragmentA extends Fragment implements
        View.OnClickListener {

    /**
     * Child 0 is the content view and child 1 the loading view, fixed by the order in which
     * onCreateView adds them.
     */
    private ViewSwitcher mViewSwitcher;
    private View mContentView;
    private Handler mHandler;
    /**
     * Assigned both when the fragment becomes visible and in onCreateView; used for the request,
     * for error reporting and for the screen width in the grid adapter.
     */
    private Context mContext;
    /**
     * Map returned by the host listener; only its GlobalConstants.VEHICLE_NO_KEY entry is read.
     */
    private Map<String, Object> mIntentData = null;
    /**
     * Must be set through setFragmentAGetDataListener before onCreateView runs, because that is
     * the only place that asks it for data.
     */
    private FragmentAGetDataListener mGetDataListener;

    /**
     * Gates every error message, so a fragment that is off screen reports nothing.
     */
    private boolean isVisible = false;

    private int size = 3;
    /**
     * Rebuilt by initGridListData; zhuangtaiAdapter reads this field on every call instead of
     * keeping its own reference.
     */
    private List<Map<String, Object>> mGridList;// 状态
    /**
     * Rebuilt by initInfoListData; xinxiadapter keeps the list object it was constructed with, so
     * a rebuilt list needs a new adapter, which onSuccess creates.
     */
    private List<Map<String, Object>> mInfoList;// 信息
    /**
     * Rebuilt by moreData; moreAdapter reads this field on every call, like the grid adapter does.
     */
    private List<Map<String, Object>> mMoreList;// 更多
    private VehicleInfoReturnDataList mDetialData;
    xinxiadapter adapter;
    /**
     * Info, State and mores are the header labels whose right-hand arrow onClick swaps.
     */
    private TextView Info;
    private TextView State;
    private LinearLayout more;
    private LinearLayout xinxi;
    private LinearLayout linear_grid;
    private LinearLayout zhuangtai;
    private ListView list;
    /**
     * Arrow icons for a closed (down) or open (up) section; setCompoundDrawables draws them only
     * after bounds are set, which onCreateView does.
     */
    Drawable drawable_dow;
    Drawable drawable_up;
    private ListView more_list;
    private GridView grid;
    /**
     * xihuo shows the vehicle status text, shijian the GPS time, sudu the speed and zaizhong the
     * load status; initGridListData writes all four.
     */
    private TextView xihuo;
    private TextView shijian;
    /**
     * gps and xinhao are signal icons whose backgrounds initGridListData picks from VehicleStatus.
     */
    private ImageView gps;
    private ImageView xinhao;
    private TextView mores;
    private TextView sudu;
    private TextView zaizhong;
    private ScrollView mScrollView;

    /**
     * Records visibility for error gating and takes the activity as context when shown, since this
     * callback can arrive before or after the view is created.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.getUserVisibleHint()) {
            isVisible = true;
            mContext = getActivity();
        } else {
            isVisible = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The visible hint can come before the fragment is attached, when getActivity() was null.
        mContext = getActivity();
        // The outer layout is what the framework receives; the real content is inflated separately
        // and placed inside the switcher.
        View view = inflater.inflate(R.layout.fragment_viewswitcher_view,
                container, false);
        mViewSwitcher = (ViewSwitcher) view
                .findViewById(R.id.viewswitcher_content);

        // 加载fragment_content
        mContentView = inflater.inflate(R.layout.fragment_vehicle_info_a, null);
        mScrollView = (ScrollView) mContentView.findViewById(R.id.scroll_view);
        xinxi = (LinearLayout) mContentView.findViewById(R.id.xinxi);
        xinxi.setOnClickListener(this);
        zhuangtai = (LinearLayout) mContentView
                .findViewById(R.id.zhuangtai);
        zhuangtai.setOnClickListener(this);
        linear_grid = (LinearLayout) mContentView.findViewById(R.id.linear_grid);

        list = (ListView) mContentView.findViewById(R.id.xinxi_list);

        // Both lists start closed; the status grid starts with whatever visibility the layout
        // gives linear_grid.
        list.setVisibility(View.GONE);
        more_list = (ListView) mContentView.findViewById(R.id.more_list);
        more_list.setVisibility(View.GONE);
        grid = (GridView) mContentView.findViewById(R.id.zhuangtai_grid);

        xihuo = (TextView) mContentView.findViewById(R.id.xihuo);
        shijian = (TextView) mContentView.findViewById(R.id.shijian);
        more = (LinearLayout) mContentView.findViewById(R.id.more);
        more.setOnClickListener(this);
        gps = (ImageView) mContentView.findViewById(R.id.gps);
        xinhao = (ImageView) mContentView.findViewById(R.id.xinhao);
        State = (TextView) mContentView.findViewById(R.id.State);
        Info = (TextView) mContentView.findViewById(R.id.Info);
        mores = (TextView) mContentView.findViewById(R.id.mores);
        sudu = (TextView) mContentView.findViewById(R.id.sudu);
        zaizhong = (TextView) mContentView.findViewById(R.id.zaizhong);

        drawable_up = getResources().getDrawable(
                R.drawable.up_push_img);
        drawable_dow = getResources().getDrawable(
                R.drawable.down_pull_img);
        // setCompoundDrawables uses a drawable's own bounds, so both arrows need bounds here or
        // onClick would draw nothing.
        drawable_up.setBounds(0, 0, drawable_up.getMinimumWidth(),
                drawable_dow.getMinimumHeight()); // 设置边界
        drawable_dow.setBounds(0, 0, drawable_dow.getMinimumWidth(),
                drawable_dow.getMinimumHeight()); // 设置边界
        // Adding content first and loading second fixes their indexes at 0 and 1, which every
        // setDisplayedChild(0) call relies on.
        mViewSwitcher.addView(mContentView);
        // 加载animation_loading_layout
        mViewSwitcher.addView(inflater.inflate(
                R.layout.animation_loading_layout, null));
        // Moves from child 0 to child 1, so the loading view shows until a request ends or the
        // null-data path switches back.
        mViewSwitcher.showNext();

        mHandler = new Handler();

        // With no listener, no request is made and the switcher stays on the loading view.
        if (mGetDataListener != null) {
            mIntentData = mGetDataListener.getData();
            if (mIntentData != null) {
                // A present key starts the request; its value is turned into text with toString,
                // so any object type works.
                if (mIntentData.get(GlobalConstants.VEHICLE_NO_KEY) != null) {
                    data(mIntentData.get(GlobalConstants.VEHICLE_NO_KEY).toString());
                } else {
                    // A map with no vehicle number leaves the loading view showing and, if the
                    // fragment is visible, reports missing query data.
                    if (isVisible)
                        ErrorCodeUtil.ReturnCodeAction(mContext, "", "缺少查询数据!");
                }
            } else {
                // A null map skips the request and shows the content view with its sections still
                // unfilled.
                mViewSwitcher.setDisplayedChild(0);
            }
        }

        return view;
    }

    /**
     * Shared by the response handler and the three list builders; it starts as an empty instance
     * and each parsed reply replaces it.
     */
    VehicleInfo info = new VehicleInfo();
    /**
     * Address of the last request, made of the detail base URL with the vehicle number appended.
     */
    String url = "";

    /**
     * Sends one GET for the given vehicle number; the callbacks fill the sections and always end
     * by switching to the content view.
     */
    private void data(final String VehicleNo) {
        {
            url = GlobalUrl.GET_VEHICLE_DETAIL_BY_VEHNO + VehicleNo;
            // No request parameters are passed; the vehicle number travels only in the URL string.
            HttpUtil.getText(mContext, url, null, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString,
                                      Throwable throwable) {
                    // A network failure changes no data, and onFinish still reveals the content
                    // view with whatever it held before.
                    if (isVisible)
                        ErrorCodeUtil.ReturnCodeAction(mContext, "", "网络连接失败请检查网络!");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Gson gs = new Gson();
                    // Overwrites the shared info before any builder runs, because all three
                    // builders read this field rather than taking a parameter.
                    info = gs.fromJson(responseString, VehicleInfo.class);
                    // IsSuccess from the server body, not the HTTP status code, decides which
                    // branch runs.
                    if (info.IsSuccess) {
                        // 状态

                        initGridListData();
                        // The grid adapter reads mGridList, so initGridListData must run first;
                        // the application context is only used to inflate rows.
                        zhuangtaiAdapter ada = new zhuangtaiAdapter(MyApplication.getAppContext());
                        grid.setAdapter(ada);
                        // 信息
                        initInfoListData();
                        // mInfoList is handed to and held by the adapter, so it must be rebuilt
                        // before this line.
                        adapter = new xinxiadapter(
                                MyApplication.getAppContext(), mInfoList);
                        list.setAdapter(adapter);
                        // 更多

                        moreData();
                        // moreAdapter reads mMoreList directly, which moreData has just rebuilt.
                        moreAdapter morepter = new moreAdapter(
                                MyApplication.getAppContext());
                        more_list.setAdapter(morepter);

                    } else {
                        // On a failure reported by the server, only the grid is rebuilt; the info
                        // and more sections are left as they were.
                        mViewSwitcher.setDisplayedChild(0);
                        if (isVisible)
                            ErrorCodeUtil.ReturnCodeAction(mContext, "", "获取信息失败!");
                        // When ReturnValue is null, this rebuild gives every tile its normal icon,
                        // clears the status and time texts and shows zero speed.
                        initGridListData();
                        zhuangtaiAdapter ada = new zhuangtaiAdapter(MyApplication.getAppContext());
                        grid.setAdapter(ada);
                    }
                }

                @Override
                public void onFinish() {
                    // The async HTTP library calls onFinish after either onSuccess or onFailure,
                    // so the loading view is replaced once every request ends.
                    mViewSwitcher.setDisplayedChild(0);
                }
            });
        }
    }

    /**
     * Builds five title/content rows, four from ReturnValue.Vehicle and the device number from
     * ReturnValue itself. The list is left empty when either is null, so the info section then
     * shows no rows.
     */
    private void initInfoListData() {
        mInfoList = new ArrayList<Map<String, Object>>();
        if (info.ReturnValue != null && info.ReturnValue.Vehicle != null) {
            Map<String, Object> mapData = new HashMap<String, Object>();
            mapData.put("title", "所属公司 :");
            mapData.put("content",
                    (StringUtils.getVauleString(info.ReturnValue.Vehicle.DepartmentName,
                            "")));
            mInfoList.add(mapData);
            Map<String, Object> mapData1 = new HashMap<String, Object>();
            mapData1.put("title", "设备号 :");
            // The device number is the one row read from ReturnValue rather than from Vehicle.
            mapData1.put("content",
                    (StringUtils.getVauleString(info.ReturnValue.DeviceNo,
                            "")));
            mInfoList.add(mapData1);
            Map<String, Object> mapData2 = new HashMap<String, Object>();
            mapData2.put("title", "运输许可证 :");
            mapData2.put("content",
                    (StringUtils.getVauleString(info.ReturnValue.Vehicle.TransportPermit,
                            "")));
            mInfoList.add(mapData2);
            Map<String, Object> mapData3 = new HashMap<String, Object>();
            mapData3.put("title", "道路运输证 :");
            mapData3.put("content",
                    (StringUtils.getVauleString(info.ReturnValue.Vehicle.TransportBusiness,
                            "")));
            mInfoList.add(mapData3);
            Map<String, Object> mapData4 = new HashMap<String, Object>();
            mapData4.put("title", "车身颜色 :");
            // The colour is a nested object whose Name is shown; if the object is missing, the row
            // gets empty content.
            if (info.ReturnValue.Vehicle.VehicleColorType != null) {
                mapData4.put("content", info.ReturnValue.Vehicle.VehicleColorType.Name);
            } else {
                mapData4.put("content", "");
            }

            mInfoList.add(mapData4);
        }
    }

    /**
     * Builds 35 rows in a fixed display order. Like initInfoListData, it leaves the list empty
     * when ReturnValue or Vehicle is null.
     */
    private void moreData() {

        mMoreList = new ArrayList<Map<String, Object>>();
        if (info.ReturnValue != null && info.ReturnValue.Vehicle != null) {
            Map<String, Object> mapData = new HashMap<String, Object>();
            mapData.put("title", "车主姓名 :");
            mapData.put("content",
                    (StringUtils.getVauleString(info.ReturnValue.Vehicle.VehicleMaster,
                            "")));
            mMoreList.add(mapData);
            Map<String, Object> mapData1 = new HashMap<String, Object>();
            mapData1.put("title", "车辆出场日期 :");
            mapData1.put("content",
                    (StringUtils.getVauleString(info.ReturnValue.Vehicle.DeliveryDate,
                            "")));
            mMoreList.add(mapData1);
            Map<String, Object> mapData2 = new HashMap<String, Object>();
            mapData2.put("title", "发动机号 :");
            mapData2.put("content",
                    (StringUtils.getVauleString(info.ReturnValue.Vehicle.EngineNumber,
                            "")));
            mMoreList.add(mapData2);
            Map<String, Object> mapData3 = new HashMap<String, Object>();
            mapData3.put("title", "初始化里程 :");
            // Non-string fields go into the map unchanged; the adapter turns them into text by
            // concatenating an empty string.
            mapData3.put("content", info.ReturnValue.Vehicle.InitialCourse);
            mMoreList.add(mapData3);
            Map<String, Object> mapData4 = new HashMap<String, Object>();
            mapData4.put("title", "外廓尺寸-长 :");
            mapData4.put("content", info.ReturnValue.Vehicle.ExternalWidth);
            mMoreList.add(mapData4);
            Map<String, Object> mapData5 = new HashMap<String, Object>();
            mapData5.put("title", "外廓尺寸-宽 :");
            mapData5.put("content", info.ReturnValue.Vehicle.ExternalWide);
            mMoreList.add(mapData5);
            Map<String, Object> mapData6 = new HashMap<String, Object>();
            mapData6.put("title", "百公里耗油 :");
            mapData6.put("content", info.ReturnValue.Vehicle.PerOil);
            mMoreList.add(mapData6);
            Map<String, Object> mapData7 = new HashMap<String, Object>();
            mapData7.put("title", "车辆类型 :");
            // Vehicle type and brand are nested objects shown by Name, with empty content when
            // absent.
            if (info.ReturnValue.Vehicle.VehicleTypeState != null) {
                mapData7.put("content", info.ReturnValue.Vehicle.VehicleTypeState.Name);
            } else {
                mapData7.put("content", "");
            }
            mMoreList.add(mapData7);
            Map<String, Object> mapData8 = new HashMap<String, Object>();
            mapData8.put("title", "车辆品牌 :");
            if (info.ReturnValue.Vehicle.DeviceBrandType != null) {
                mapData8.put("content", info.ReturnValue.Vehicle.DeviceBrandType.Name);
            } else {
                mapData8.put("content", "");
            }

            mMoreList.add(mapData8);
            Map<String, Object> mapData9 = new HashMap<String, Object>();
            mapData9.put("title", "车轴数 :");
            mapData9.put("content", info.ReturnValue.Vehicle.AxisNumber);
            mMoreList.add(mapData9);
            Map<String, Object> mapData10 = new HashMap<String, Object>();
            mapData10.put("title", "货箱内部尺寸-长 :");
            mapData10.put("content", info.ReturnValue.Vehicle.InternalWidth);
            mMoreList.add(mapData10);
            Map<String, Object> mapData11 = new HashMap<String, Object>();
            mapData11.put("title", "货箱内部尺寸-宽 :");
            mapData11.put("content", info.ReturnValue.Vehicle.InternalWide);
            mMoreList.add(mapData11);
            Map<String, Object> mapData12 = new HashMap<String, Object>();
            mapData12.put("title", "经营范围 :");
            mapData12.put("content",
                    (StringUtils.getVauleString(info.ReturnValue.Vehicle.OperatingRange,
                            "")));
            mMoreList.add(mapData12);
            Map<String, Object> mapData13 = new HashMap<String, Object>();
            mapData13.put("title", "车辆籍地 :");
            mapData13.put("content", info.ReturnValue.Vehicle.VehicleNation);
            mMoreList.add(mapData13);
            Map<String, Object> mapData14 = new HashMap<String, Object>();
            mapData14.put("title", "检验有效期 :");
            mapData14.put("content",
                    (StringUtils.getVauleString(info.ReturnValue.Vehicle.ValidityPeriod,
                            "")));
            mMoreList.add(mapData14);
            Map<String, Object> mapData15 = new HashMap<String, Object>();
            mapData15.put("title", "车架号 :");
            mapData15.put("content",
                    (StringUtils.getVauleString(info.ReturnValue.Vehicle.FrameNumber,
                            "")));
            mMoreList.add(mapData15);
            Map<String, Object> mapData16 = new HashMap<String, Object>();
            mapData16.put("title", "轮胎数 :");
            mapData16.put("content", info.ReturnValue.Vehicle.TireNumber);
            mMoreList.add(mapData16);
            Map<String, Object> mapData17 = new HashMap<String, Object>();
            mapData17.put("title", "总质量 :");
            mapData17.put("content", info.ReturnValue.Vehicle.TotalMass);
            mMoreList.add(mapData17);
            Map<String, Object> mapData18 = new HashMap<String, Object>();
            mapData18.put("title", "核定载重量 :");
            mapData18.put("content", info.ReturnValue.Vehicle.ApprovedLoad);
            mMoreList.add(mapData18);
            Map<String, Object> mapData19 = new HashMap<String, Object>();
            mapData19.put("title", "设备型号 :");

            // Rows given fixed empty content, like this one and the serial, inspection, camera and
            // device rows further down, show only their title and are not filled from the reply.
            mapData19.put("content", "");

            mMoreList.add(mapData19);
            Map<String, Object> mapData20 = new HashMap<String, Object>();
            mapData20.put("title", "电话号码 :");
            mapData20.put("content",
                    (StringUtils.getVauleString(info.ReturnValue.Vehicle.ContactPhone,
                            "")));
            mMoreList.add(mapData20);
            Map<String, Object> mapData21 = new HashMap<String, Object>();
            mapData21.put("title", "入围序列号 :");
            mapData21.put("content", "");
            mMoreList.add(mapData21);
            Map<String, Object> mapData22 = new HashMap<String, Object>();
            mapData22.put("title", "生产日期 :");
            mapData22.put("content",
                    (StringUtils.getVauleString(info.ReturnValue.Vehicle.DeliveryDate,
                            "")));
            mMoreList.add(mapData22);
            Map<String, Object> mapData23 = new HashMap<String, Object>();
            mapData23.put("title", "检验人 :");
            mapData23.put("content", "");
            mMoreList.add(mapData23);
            Map<String, Object> mapData24 = new HashMap<String, Object>();
            mapData24.put("title", "检验时间 :");
            mapData24.put("content", "");
            mMoreList.add(mapData24);
            Map<String, Object> mapData25 = new HashMap<String, Object>();
            mapData25.put("title", "是否有摄像头 :");
            mapData25.put("content", "");
            mMoreList.add(mapData25);
            Map<String, Object> mapData26 = new HashMap<String, Object>();
            mapData26.put("title", "摄像头数量 :");

            mapData26.put("content", "");
            mMoreList.add(mapData26);
            Map<String, Object> mapData27 = new HashMap<String, Object>();
            mapData27.put("title", "安装LED屏 :");

            mapData27.put("content", "");
            mMoreList.add(mapData27);
            Map<String, Object> mapData28 = new HashMap<String, Object>();
            mapData28.put("title", "设备状态 :");

            mapData28.put("content", "");

            mMoreList.add(mapData28);
            Map<String, Object> mapData29 = new HashMap<String, Object>();
            mapData29.put("title", "状态 :");
            mapData29.put("content", "");

            mMoreList.add(mapData29);
            Map<String, Object> mapData30 = new HashMap<String, Object>();
            mapData30.put("title", "设备产地 :");

            mapData30.put("content", "");

            mMoreList.add(mapData30);
            Map<String, Object> mapData31 = new HashMap<String, Object>();
            mapData31.put("title", "厂家名称 :");

            mapData31.put("content", "");

            mMoreList.add(mapData31);
            Map<String, Object> mapData32 = new HashMap<String, Object>();
            mapData32.put("title", "厂家编号 :");
            mapData32.put("content", "");

            mMoreList.add(mapData32);
            Map<String, Object> mapData33 = new HashMap<String, Object>();
            mapData33.put("title", "摄像头类型 :");

            mapData33.put("content", "");

            mMoreList.add(mapData33);
            Map<String, Object> mapData34 = new HashMap<String, Object>();
            mapData34.put("title", "出厂编号 :");
            mapData34.put("content", "");

            mMoreList.add(mapData34);
        }
    }

    /**
     * Builds the ten status tiles in display order and, along the way, fills the load, speed,
     * status and GPS-time labels and the two signal icons. Each tile map gets a "title" and an
     * "imgId" drawable id. Whenever ReturnValue, RealTimeStatus or Status is missing, a tile falls
     * back to its normal icon.
     */
    private void initGridListData() {
        mGridList = new ArrayList<Map<String, Object>>();
        Map<String, Object> mapData = new HashMap<String, Object>();
        mapData.put("title", "ACC");
        // ACC tests Status in a nested branch unlike the other tiles, but the outcome matches:
        // green only when Status exists and ACC is true.
        if (info.ReturnValue != null && info.ReturnValue.RealTimeStatus != null) {
            if (info.ReturnValue.RealTimeStatus.Status == null) {
                mapData.put("imgId", R.drawable.icon_acc_normal);
            } else {
                if (info.ReturnValue.RealTimeStatus.Status.ACC == true) {
                    mapData.put("imgId", R.drawable.icon_acc_green);
                } else {
                    mapData.put("imgId", R.drawable.icon_acc_normal);
                }
            }
        } else {
            mapData.put("imgId", R.drawable.icon_acc_normal);
        }

        mGridList.add(mapData);

        // A fresh HashMap for each tile matters because the list holds references; reusing one map
        // would make every entry show the last tile.
        mapData = new HashMap<String, Object>();
        mapData.put("title", "左转");
        if (info.ReturnValue != null && info.ReturnValue.RealTimeStatus != null
                && info.ReturnValue.RealTimeStatus.Status != null) {
            if (info.ReturnValue.RealTimeStatus.Status.LeftTurn) {
                mapData.put("imgId", R.drawable.icon_zuo_green);
            } else {
                mapData.put("imgId", R.drawable.icon_zuo_normal);
            }
        } else {
            mapData.put("imgId", R.drawable.icon_zuo_normal);
        }
        mGridList.add(mapData);

        mapData = new HashMap<String, Object>();
        mapData.put("title", "右转");
        if (info.ReturnValue != null && info.ReturnValue.RealTimeStatus != null
                && info.ReturnValue.RealTimeStatus.Status != null) {
            if (info.ReturnValue.RealTimeStatus.Status.RightTurn) {
                mapData.put("imgId", R.drawable.icon_you_green);
            } else {
                mapData.put("imgId", R.drawable.icon_you_normal);
            }
        } else {
            mapData.put("imgId", R.drawable.icon_you_normal);
        }
        mGridList.add(mapData);

        mapData = new HashMap<String, Object>();
        mapData.put("title", "近光");
        if (info.ReturnValue != null && info.ReturnValue.RealTimeStatus != null
                && info.ReturnValue.RealTimeStatus.Status != null) {
            if (info.ReturnValue.RealTimeStatus.Status.LowLight) {
                mapData.put("imgId", R.drawable.icon_jin_green);
            } else {
                mapData.put("imgId", R.drawable.icon_jin_normal);
            }
        } else {
            mapData.put("imgId", R.drawable.icon_jin_normal);
        }
        mGridList.add(mapData);

        mapData = new HashMap<String, Object>();
        mapData.put("title", "远光");
        if (info.ReturnValue != null && info.ReturnValue.RealTimeStatus != null
                && info.ReturnValue.RealTimeStatus.Status != null) {
            if (info.ReturnValue.RealTimeStatus.Status.DistanceLight) {
                mapData.put("imgId", R.drawable.icon_yuan_green);
            } else {
                mapData.put("imgId", R.drawable.icon_yuan_normal);
            }
        } else {
            mapData.put("imgId", R.drawable.icon_yuan_normal);
        }
        mGridList.add(mapData);

        mapData = new HashMap<String, Object>();
        mapData.put("title", "刹车");
        if (info.ReturnValue != null && info.ReturnValue.RealTimeStatus != null
                && info.ReturnValue.RealTimeStatus.Status != null) {
            if (info.ReturnValue.RealTimeStatus.Status.Breaking) {
                mapData.put("imgId", R.drawable.icon_bass_green);
            } else {
                mapData.put("imgId", R.drawable.icon_bass_normal);
            }
        } else {
            mapData.put("imgId", R.drawable.icon_bass_normal);
        }
        mGridList.add(mapData);

        mapData = new HashMap<String, Object>();
        mapData.put("title", "载重");
        // The load label's text colour is reset to white on every rebuild, whichever branch
        // follows.
        zaizhong.setTextColor(Color.parseColor("#ffffff"));
        if (info.ReturnValue != null && info.ReturnValue.RealTimeStatus != null
                && info.ReturnValue.RealTimeStatus.Status != null) {
            // The label shows Property.LoadStatus, or empty text when Property or LoadStatus is
            // missing.
            if (info.ReturnValue.RealTimeStatus.Property != null) {
                if (info.ReturnValue.RealTimeStatus.Property.LoadStatus != null) {
                    zaizhong.setText(info.ReturnValue.RealTimeStatus.Property.LoadStatus);
                } else {
                    zaizhong.setText("");
                }
            } else {
                zaizhong.setText("");
            }
            // Example: Attach holding id 10 and then 232 with the yellow light on sets the normal
            // icon at index 0, then yellow at index 1, and stops. With no 232 entry the tile ends
            // up normal and the label keeps its previous background.
            if (info.ReturnValue.RealTimeStatus.Attach != null && info.ReturnValue.RealTimeStatus.Attach.length != 0
                    && info.ReturnValue.RealTimeStatus.Attach[0] != null) {
                // The load sensor's entry (232) decides the icon; entries after it leave it.
                for (int i = 0; i < info.ReturnValue.RealTimeStatus.Attach.length; i++) {
                    if (info.ReturnValue.RealTimeStatus.Attach[i].AttachId == 232) {
                        // Lights are tested in the order green, red, yellow, so green wins if
                        // several flags are set; with none set, the tile gets the normal icon on a
                        // green background.
                        if (info.ReturnValue.RealTimeStatus.Attach[i].AttachObject.LeightGreenOn == true) {
                            mapData.put("imgId", R.drawable.icon_zaizhong_green);
                            zaizhong.setBackgroundColor(Color.parseColor("#72d572"));
                        } else if (info.ReturnValue.RealTimeStatus.Attach[i].AttachObject.LeightRedOn == true) {
                            mapData.put("imgId", R.drawable.icon_zaizhong_red);
                            zaizhong.setBackgroundColor(Color.parseColor("#f4511e"));
                        } else if (info.ReturnValue.RealTimeStatus.Attach[i].AttachObject.LeightYelloOn == true) {
                            mapData.put("imgId", R.drawable.icon_zaizhong_yellow);
                            zaizhong.setBackgroundColor(Color.parseColor("#fdd835"));
                        } else {
                            mapData.put("imgId", R.drawable.icon_zaizhong_normal);
                            zaizhong.setBackgroundColor(Color.parseColor("#72d572"));
                        }
                        break;
                    } else {
                        // 此处待定
                        mapData.put("imgId", R.drawable.icon_zaizhong_normal);
                    }
                }
            } else {
                // With no attachment data, the tile is normal and the label background is left
                // unchanged.
                mapData.put("imgId", R.drawable.icon_zaizhong_normal);
            }
        } else {
            // With no Status, the load label is cleared as well.
            mapData.put("imgId", R.drawable.icon_zaizhong_normal);
            zaizhong.setText("");
        }

        mGridList.add(mapData);

        mapData = new HashMap<String, Object>();
        mapData.put("title", "超速");
        if (info.ReturnValue != null && info.ReturnValue.RealTimeStatus != null
                && info.ReturnValue.RealTimeStatus.Status != null) {
            // Example: a Speed of 75 is above 60, so the tile turns red and the label shows 75
            // followed by km/h; a Speed of exactly 60 stays normal.
            if (info.ReturnValue.RealTimeStatus.Speed > 60) {
                mapData.put("imgId", R.drawable.icon_chaosu_red);
            } else {
                mapData.put("imgId", R.drawable.icon_chaosu_normal);
            }
            sudu.setText(info.ReturnValue.RealTimeStatus.Speed + "km/h");
        } else {
            mapData.put("imgId", R.drawable.icon_chaosu_normal);
            // Missing status writes a zero speed instead of leaving the previous value on screen.
            sudu.setText("0km/h");
        }
        mGridList.add(mapData);

        mapData = new HashMap<String, Object>();
        mapData.put("title", "断油路");
        if (info.ReturnValue != null && info.ReturnValue.RealTimeStatus != null
                && info.ReturnValue.RealTimeStatus.Status != null) {
            if (info.ReturnValue.RealTimeStatus.Status.OilLine) {
                mapData.put("imgId", R.drawable.icon_youlu_green);
            } else {
                mapData.put("imgId", R.drawable.icon_youlu_normal);
            }
        } else {
            mapData.put("imgId", R.drawable.icon_youlu_normal);
        }
        mGridList.add(mapData);

        mapData = new HashMap<String, Object>();
        mapData.put("title", "车身密闭");
        if (info.ReturnValue != null && info.ReturnValue.RealTimeStatus != null
                && info.ReturnValue.RealTimeStatus.Status != null) {
            // Door open while stopped (Speed 0) gives the normal icon, door open while moving
            // gives red, and door closed gives green.
            boolean frontDoor = info.ReturnValue.RealTimeStatus.Status.FrontDoor;
            if (frontDoor) {
                if (info.ReturnValue.RealTimeStatus.Speed == 0) {
                    mapData.put("imgId", R.drawable.icon_mibi_normal);

                } else {
                    mapData.put("imgId", R.drawable.icon_mibi_red);
                }
            } else {
                mapData.put("imgId", R.drawable.icon_mibi_green);
            }
        } else {
            mapData.put("imgId", R.drawable.icon_mibi_normal);
        }

        mGridList.add(mapData);

        // gpsT is assigned on both branches and becomes the status label's text either way.
        final String gpsT;
        if (info.ReturnValue != null && info.ReturnValue.RealTimeStatus != null
                && info.ReturnValue.RealTimeStatus.Status != null) {
            gpsT = info.ReturnValue.RealTimeStatus.VehicleStatus;
            // Running, parked and engine-off all turn both signal icons on; lost communication
            // turns both off; failed positioning turns only the gps icon off. Any other value
            // leaves both icons as they were.
            if ("行驶".equals(gpsT) || "停车".equals(gpsT) || "熄火".equals(gpsT)) {
                gps.setBackgroundResource(R.drawable.i_bd_on);
                xinhao.setBackgroundResource(R.drawable.i_mobile_on);
            } else if ("通讯中断".equals(gpsT)) {
                gps.setBackgroundResource(R.drawable.i_bd_off);
                xinhao.setBackgroundResource(R.drawable.i_mobile_off);

            } else if ("定位失败".equals(gpsT)) {
                gps.setBackgroundResource(R.drawable.i_bd_off);
                xinhao.setBackgroundResource(R.drawable.i_mobile_on);
            }
        } else {
            gpsT = "未获取到数据";
        }
        xihuo.setText(gpsT);
        // GpsTime is handled in seconds: it is compared with the current millis divided by 1000,
        // and multiplied by 1000 for formatting. Example: a GpsTime 120 seconds ago passes begin
        // and end 120 apart to timeDifference, and the label shows the fix time followed by that
        // difference in parentheses.
        if (info.ReturnValue != null && info.ReturnValue.RealTimeStatus != null
                && info.ReturnValue.RealTimeStatus.Status != null) {
            long begin = info.ReturnValue.RealTimeStatus.GpsTime;
            long end = System.currentTimeMillis() / 1000;
            String time = TimeUtils.timeDifference(begin, end);
            shijian.setText(TimeUtils.getTime(begin * 1000) + "(" + time + ")");
        } else {
            shijian.setText("");
        }

    }

    /**
     * Binds mMoreList entries to title/content rows, reading the fragment field on each call. It
     * must only be attached after moreData has built the list, or getCount would see null.
     */
    class moreAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public moreAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mMoreList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMoreList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles rows through a ViewHolder tag so findViewById runs only when a row is first
         * inflated; both values become text through + "", so numbers display too.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(
                        R.layout.expand_child_list_item, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.item_title);
                holder.contentView = (TextView) convertView.findViewById(R.id.item_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleView.setText(mMoreList.get(position).get(
                    "title")
                    + "");
            holder.contentView.setText(mMoreList
                    .get(position).get("content") + "");
            return convertView;
        }

        class ViewHolder {

            TextView titleView;

            TextView contentView;

        }
    }

    /**
     * Uses the same row layout and binding as moreAdapter, but keeps the list passed to its
     * constructor, which shadows the fragment's mInfoList inside this class.
     */
    private class xinxiadapter extends BaseAdapter {

        private LayoutInflater layoutInflater;
        private List<Map<String, Object>> mInfoList;

        public xinxiadapter(Context context,
                            List<Map<String, Object>> mInfoList) {
            this.layoutInflater = LayoutInflater.from(context);
            this.mInfoList = mInfoList;
        }

        @Override
        public int getCount() {
            return mInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return mInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListHolder viewPart;
            if (convertView == null) {

                viewPart = new ListHolder();

                convertView = layoutInflater.inflate(
                        R.layout.expand_child_list_item, null);
                viewPart.titleView = (TextView) convertView.findViewById(R.id.item_title);
                viewPart.contentView = (TextView) convertView.findViewById(R.id.item_content);
                convertView.setTag(viewPart);
            } else {
                viewPart = (ListHolder) convertView.getTag();
            }

            // 为了灵活处理，使用标签方式获取值
            viewPart.titleView.setText(mInfoList.get(position).get(
                    "title")
                    + "");
            viewPart.contentView.setText(mInfoList.get(position).get(
                    "content")
                    + "");
            return convertView;
        }

        private class ListHolder {

            TextView titleView;

            TextView contentView;

        }

    }

    /**
     * Each header switches its own section between VISIBLE and GONE and swaps the arrow on its
     * label: up when open, down when closed. The current visibility is the only state, so no
     * separate flag is kept.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zhuangtai:
                // Only VISIBLE counts as open, so a section in any other state is opened on the
                // next click.
                if (linear_grid.getVisibility() == View.VISIBLE) {
                    linear_grid.setVisibility(View.GONE);
                    State.setCompoundDrawables(null, null, drawable_dow, null);
                } else {
                    linear_grid.setVisibility(View.VISIBLE);
                    State.setCompoundDrawables(null, null, drawable_up, null);

                }
                break;
            case R.id.xinxi:
                if (list.getVisibility() == View.VISIBLE) {
                    Info.setCompoundDrawables(null, null, drawable_dow, null);
                    list.setVisibility(View.GONE);
                } else {
                    list.setVisibility(View.VISIBLE);
                    Info.setCompoundDrawables(null, null, drawable_up, null);
                }
                break;
            case R.id.more:
                if (more_list.getVisibility() == View.VISIBLE) {
                    mores.setCompoundDrawables(null, null, drawable_dow, null);
                    more_list.setVisibility(View.GONE);
                } else {
                    mores.setCompoundDrawables(null, null, drawable_up, null);
                    more_list.setVisibility(View.VISIBLE);
                    // The scroll is posted so it runs in a later message, after this click returns
                    // and the newly shown list can take part in layout before the view scrolls to
                    // the bottom.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });

                }
                break;
        }
    }

    /**
     * Draws each grid tile: the title, plus the drawable named by imgId, converted to a bitmap,
     * scaled to a square Width pixels wide and given rounded corners of radius 10.
     */
    private class zhuangtaiAdapter extends BaseAdapter {
        public class zhunagtaiVieHolder {
            TextView itemText;
            ImageView itemImg;
        }

        private LayoutInflater mInflater;
        /**
         * Tile edge length in pixels; it is computed when a new row view is inflated and shared by
         * all later calls, including those that reuse recycled views.
         */
        int Width;

        public zhuangtaiAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mGridList.size();
        }

        @Override
        public Object getItem(int position) {
            return mGridList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            zhunagtaiVieHolder gridHolder;
            if (convertView == null) {
                gridHolder = new zhunagtaiVieHolder();
                convertView = mInflater.inflate(R.layout.expand_list_grid_item,
                        null);
                gridHolder.itemText = (TextView) convertView
                        .findViewById(R.id.grid_item_text);
                gridHolder.itemImg = (ImageView) convertView
                        .findViewById(R.id.grid_item_flag);
                // Uses mContext rather than the inflater's context; mContext is set in
                // onCreateView and whenever the fragment becomes visible.
                int screenWidth = BaseTools
                        .getWindowsWidth(mContext);
                // Example: a screen 1080 pixels wide gives (1080 - 90) / 5 = 198, so every tile
                // image is scaled to 198 by 198; integer division drops any remainder.
                Width = (screenWidth - 90) / 5;
                convertView.setTag(gridHolder);

            } else {
                gridHolder = (zhunagtaiVieHolder) convertView.getTag();
            }
            // imgId holds an Integer resource id, turned back into an int through toString and
            // parseInt for getDrawable.
            Drawable img = getResources().getDrawable(
                    Integer.parseInt(mGridList.get(position).get("imgId").toString()));
            gridHolder.itemText.setText(mGridList.get(position).get(
                    "title").toString());
            Bitmap bitmap = ImageUtils.drawableToBitmap(img);
            // 调整图片大小
            Bitmap zoomBitmap = ImageUtils.zoomBitmap(bitmap, Width, Width);
            // 将图片变为圆角显示
            Bitmap roundedCornerBitmap = ImageUtils.getRoundedCornerBitmap(zoomBitmap, 10.0F);
            // 图片设置给imageview
            gridHolder.itemImg.setImageBitmap(roundedCornerBitmap);

            return convertView;
        }

    }

    /**
     * Must be called before the fragment's view is created, because onCreateView is the only
     * reader of the listener.
     */
    public void setFragmentAGetDataListener(FragmentAGetDataListener listener) {
        this.mGetDataListener = listener;
    }

    /**
     * Implemented by the host to give the fragment its query data. A null map shows the unfilled
     * content view; a map without GlobalConstants.VEHICLE_NO_KEY leads to a missing-data error
     * when the fragment is visible.
     */
    public interface FragmentAGetDataListener {
        public Map<String, Object> getData();
    }

}
