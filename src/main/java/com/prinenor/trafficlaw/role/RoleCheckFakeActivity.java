/*
 * Shows a map centered on the device location, draws a 2500 m circle around the map center, asks
 * the server for vehicles inside that radius and places a rotated marker for each, then lets the
 * user send one light command to all of them. Location comes from EventBus updates or from the
 * location stored on the application object; the first one with a usable address registers the
 * camera listener and moves the camera there. Before each programmatic camera move,
 * mMoveCameraActionType records the cause, so onCameraChangeFinish can decide whether to query
 * again, reverse-geocode or do nothing; it then falls back to MOVE so later user drags are
 * handled. mVehicleMarkerList is the shared state read by the vehicle list screen, the marker
 * dialogs and the command sender, which combines the markers' phone numbers with the chosen light
 * color, slider value and flashing flag.
 */
package com.prinenor.trafficlaw.role;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.prinenor.trafficlaw.Interface.IHttpAsyTaskCallback;
import com.prinenor.trafficlaw.Interface.SelfHttpCallBackHandler;
import com.prinenor.trafficlaw.MyApplication;
import com.prinenor.trafficlaw.MyBaseFragmentActivity;
import com.prinenor.trafficlaw.R;
import com.prinenor.trafficlaw.RangeCarListActivity;
import com.prinenor.trafficlaw.VehicleDetailActivity;
import com.prinenor.trafficlaw.data.UpdatePwdData;
import com.prinenor.trafficlaw.data.rangeveh.RangeVehicleDataModel;
import com.prinenor.trafficlaw.data.rangeveh.RangeVehicleTipModel;
import com.prinenor.trafficlaw.task.CommonHttpTask;
import com.prinenor.trafficlaw.task.CommonPostHttpAsyTask;
import com.prinenor.trafficlaw.utils.ErrorCodeUtil;
import com.prinenor.trafficlaw.utils.MathUtils;
import com.prinenor.trafficlaw.utils.ShowImageUtil;
import com.prinenor.trafficlaw.utils.StringUtils;
import com.prinenor.trafficlaw.utils.TimeUtils;
import com.prinenor.trafficlaw.utils.TitleUtil;
import com.prinenor.trafficlaw.view.CheckSwitchButton;
import com.prinenor.trafficlaw.view.DialogVieh;
import com.prinenor.trafficlaw.view.MyDrawerView;
import com.prinenor.trafficlaw.view.WaitProgressDialog;
import com.prinenor.trafficlaw.view.gbslide.GBSlideBar;
import com.prinenor.trafficlaw.view.gbslide.GBSlideBarAdapter;
import com.prinenor.trafficlaw.view.gbslide.GBSlideBarListener;
import com.prinenor.trafficlaw.global.GlobalConstants;
import com.prinenor.trafficlaw.global.GlobalUrl;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一键查伪
 */
public class RoleCheckFakeActivity extends MyBaseFragmentActivity {
    /**
     * onCreate (through initView), onResume, onPause, onLowMemory, onSaveInstanceState and
     * onDestroy each forward their lifecycle call to this view.
     */
    private MapView mMapView;
    private AMap mAMap;
    private TitleUtil mTitleUtil;
    private UiSettings mUiSettings;
    /**
     * 放大缩小的地图等级
     */
    private float mZoomLevel = 13;//默认等级
    /**
     * Limits for the zoom buttons, which step mZoomLevel by 1 between these bounds and disable
     * themselves at either end.
     */
    private final float ZOOM_MAX = 19;
    private final float ZOOM_MIN = 3;
    /**
     * Camera target after the last finished move. MOVE handling compares each new target with it
     * to ignore moves that kept the same center, and location updates re-center on it while the
     * user has picked a point.
     */
    private LatLng mMapCenterPoint = null;
    /**
     * Stays true until the first camera move finishes. While it is true, any location with a
     * usable address sets up the camera listener and jumps to that location.
     */
    private boolean mFirstInit = true;
    private static final int TIME_UNIT = 60 * 60 * 1000;

    private ImageView mButtonZoomIn;
    private ImageView mButtonZoomOut;
    private ImageView mButtonMe;

    private LinearLayout mInfoWindow;
    private RelativeLayout mVehicleNumLayout;
    private TextView mVehicleNum;
    private TextView mCurrentAddress;
    private TextView mVehicleTitle;
    private ImageView mFixMaker;
    private EditText mPoiSearchEdit;

    /**
     * One car icon shared by every vehicle marker; it is recycled in onDestroy.
     */
    private BitmapDescriptor mVehicleMarkerImg = null;
    /**
     * Markers from the latest successful query, each carrying a MarkerObject. The list is emptied
     * on every vehicle response and refilled only when vehicles come back.
     */
    private List<Marker> mVehicleMarkerList;
    /**
     * Created by the first showRangeMarker call and only re-centered after that.
     */
    private Circle mRangeMarkerCircle;

    private MyDrawerView mMyDrawerView;
    private TextView mDrawHandleTv;
    private ImageView mDrawHandleIv;

    private CheckSwitchButton mGreenBtn;
    private CheckSwitchButton mYellowBtn;
    private CheckSwitchButton mRedBtn;
    private CheckSwitchButton mTwinkleBtn;
    private Button mBtnSet;
    //滑动条
    private GBSlideBar mGBSlideBar;
    private SlideAdapter mAdapter;

    private GeocodeSearch mGeocoderSearch;

    private final String TAG = ".TransportNewActivity";

    /**
     * Cause of the next camera move. It is set just before a programmatic move and read in
     * onCameraChangeFinish, which handles the cause and then resets it to MOVE, so any later user
     * drag counts as MOVE.
     */
    private final int MOVE_ACTION_TYPE_INIT = 0;
    private final int MOVE_ACTION_TYPE_CLICK_ZOOM = 1;
    private final int MOVE_ACTION_TYPE_CLICK_ME = 2;
    private final int MOVE_ACTION_TYPE_REPEART = 3;
    private final int MOVE_ACTION_TYPE_MOVE = 4;
    private final int MOVE_ACTION_TYPE_RESULT = 5;
    private int mMoveCameraActionType = MOVE_ACTION_TYPE_INIT;

    /**
     * ME while the map follows the device, SELECT once the user has dragged the map or picked a
     * search result. It decides what a location update re-centers on and whether the locate-me
     * button does anything.
     */
    private final int LOCATION_TYPE_ME = 0;
    private final int LOCATION_TYPE_SELECT = 1;
    private int mLocationSelectType = LOCATION_TYPE_ME;

    /**
     * True between onCameraChange and onCameraChangeFinish. Location updates that arrive during a
     * move are stored but do not move the camera.
     */
    private boolean mIsCameraOnmove = false;
    private AMapLocation mMyAmapLoation;

    private boolean mDataReturnSucess = false;

    /**
     * The pending vehicle range request. It is cancelled before a new one starts and in onDestroy.
     */
    private CommonHttpTask mHttpRequestTask;
    private CircleOptions mCircleOptions = null;

    /**
     * Request code for the POI search screen, matched in onActivityResult.
     */
    private int REQUEST_POI = 1;
    private DialogVieh dv = null;

    private int mSlideIndex = 0;                  //滑动条位置
    /**
     * Values sent as LightTime. Slider position i sends mSlideValues[i], so position 3 sends 30;
     * the list matches the labels in SlideAdapter.
     */
    private int[] mSlideValues = new int[]{1, 5, 10, 30, 60, 120};
    /**
     * The red switch sets index 0, yellow sets 1 and green sets 2, with 1 meaning on. sendFakeData
     * turns a set index j into LightType j + 1, so red gives 1, yellow 2 and green 3.
     */
    private int[] mLightType = new int[3];   //灯光类型
    private boolean mIsFlashed = false;       //频闪类型
    private WaitProgressDialog mLoadDialog = null;  //等待时提示框
    /**
     * Set when a vehicle response reports an expired session. onPostExecute shows the login error
     * once and then clears the flag.
     */
    private boolean mIsTokenDismiss = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.role_activity_check_fake);
        initView(savedInstanceState);

        // Lets onEventMainThread receive location updates; onDestroy removes the registration.
        EventBus.getDefault().register(this);//eventbus注册

    }

    /**
     * Finds the views, sets up the map UI and wires the switch, drawer and geocoder listeners,
     * then builds the slider and the map and button listeners. MapInitMapListener comes last
     * because it attaches handlers to views that are looked up here.
     */
    private void initView(Bundle savedInstanceState) {
        mTitleUtil = new TitleUtil(this);
        mTitleUtil.setCenterTvText("一键查伪");
        mTitleUtil.setLeftIvClickListener(null);
        mMapView = (MapView) findViewById(R.id.main_map);
        // 必须要写
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap(); // 获取地图对象

        mUiSettings = mAMap.getUiSettings();//实例化UiSettings类对象
        mUiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);//设置logo位置
        mUiSettings.setZoomControlsEnabled(false);//是否隐藏缩放控件
        mUiSettings.setScaleControlsEnabled(false);//设置比例尺是否可见

        mButtonZoomIn = (ImageView) findViewById(R.id.location_zoomin);
        mButtonZoomOut = (ImageView) findViewById(R.id.location_zoomout);
        mButtonMe = (ImageView) findViewById(R.id.location_user);

        mInfoWindow = (LinearLayout) findViewById(R.id.info_window);
        mVehicleNumLayout = (RelativeLayout) mInfoWindow.findViewById(R.id.car_num_layout);
        mVehicleNumLayout.setOnClickListener(infoWindowListener);
        mVehicleNum = (TextView) mVehicleNumLayout.findViewById(R.id.car_num);
        mCurrentAddress = (TextView) findViewById(R.id.my_address);
        mVehicleTitle = (TextView) findViewById(R.id.my_title);
        mFixMaker = (ImageView) findViewById(R.id.fixed_marker);
        mPoiSearchEdit = (EditText) findViewById(R.id.poi_search_et);
        mVehicleMarkerImg = BitmapDescriptorFactory.fromResource(R.drawable.car_img);
        //控件
        mMyDrawerView = (MyDrawerView) findViewById(R.id.fake_bar);
        mMyDrawerView.setOnPanelListener(mOnDrawerListener);
        mDrawHandleTv = (TextView) mMyDrawerView.findViewById(R.id.tv_handle);
        mDrawHandleIv = (ImageView) mMyDrawerView.findViewById(R.id.iv_handle);
        mGreenBtn = (CheckSwitchButton) mMyDrawerView.findViewById(R.id.green_light_sbtn);
        mYellowBtn = (CheckSwitchButton) mMyDrawerView.findViewById(R.id.yellow_light_sbtn);
        mRedBtn = (CheckSwitchButton) mMyDrawerView.findViewById(R.id.red_light_sbtn);
        mTwinkleBtn = (CheckSwitchButton) mMyDrawerView.findViewById(R.id.mode_light_sbtn);
        mBtnSet = (Button) mMyDrawerView.findViewById(R.id.btn_set);
        mMyDrawerView.setOpen(true, false);  //可展开
        //设置监听
        mGreenBtn.setOnCheckedChangeListener(mSwitchButtonListener);
        mYellowBtn.setOnCheckedChangeListener(mSwitchButtonListener);
        mRedBtn.setOnCheckedChangeListener(mSwitchButtonListener);
        mTwinkleBtn.setOnCheckedChangeListener(mSwitchButtonListener);
        //geos搜索
        mGeocoderSearch = new GeocodeSearch(RoleCheckFakeActivity.this);
        mGeocoderSearch.setOnGeocodeSearchListener(mGeoCodeListener);

        // Created before any listener can run, since responses, clicks and the set button all read
        // this list.
        mVehicleMarkerList = new ArrayList<Marker>();

        initGbSlideBar();//设置滑动条
        MapInitMapListener();
    }
    //滑动条
    private void initGbSlideBar() {
        // The adapter gets six thumb drawables and six colors, one per stop, so its count matches
        // the six labels and mSlideValues. The starting stop comes from mSlideIndex, and the
        // listener stores each new selection there for sendFakeData.
        mGBSlideBar = (GBSlideBar) mMyDrawerView.findViewById(R.id.gbslidebar);

        mAdapter = new SlideAdapter(getResources(), new int[]{
                R.drawable.slide_bar_thumb_drawable,
                R.drawable.slide_bar_thumb_drawable,
                R.drawable.slide_bar_thumb_drawable,
                R.drawable.slide_bar_thumb_drawable,
                R.drawable.slide_bar_thumb_drawable,
                R.drawable.slide_bar_thumb_drawable});

        mAdapter.setTextColor(new int[]{
                Color.parseColor("#7db7f7"),
                Color.parseColor("#7db7f7"),
                Color.parseColor("#7db7f7"),
                Color.parseColor("#7db7f7"),
                Color.parseColor("#7db7f7"),
                Color.parseColor("#7db7f7")
        });

        mGBSlideBar.setAdapter(mAdapter);

        mGBSlideBar.setPosition(mSlideIndex);

        mGBSlideBar.setOnGbSlideBarListener(new GBSlideBarListener() {
            @Override
            public void onPositionSelected(int position) {
                mSlideIndex = position;
            }
        });
    }

    /**
     * 绘制范围Marker
     *
     * @param position
     */
    private void showRangeMarker(LatLng position) {
        // The circle is added once and then only moved, so repeated queries never stack circles.
        // Its 2500 m radius matches the Radius sent in startRequestVehicleInfo and the text set in
        // onPostExecute.
        if (mRangeMarkerCircle == null) {
            mCircleOptions = new CircleOptions().center(position)
                    .fillColor(getResources().getColor(R.color.range_marker_c))
                    .strokeColor(getResources().getColor(R.color.transparent))
                    .visible(true)
                    .zIndex(9)
                    .radius(2500);
            mRangeMarkerCircle = mAMap.addCircle(mCircleOptions);
        } else {
            mRangeMarkerCircle.setCenter(position);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful POI pick is handled. RESULT makes onCameraChangeFinish query around
        // the picked point and switch to SELECT mode.
        if (requestCode == REQUEST_POI && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                //加入坐标点中去
                mMoveCameraActionType = MOVE_ACTION_TYPE_RESULT;
                // Shows the picked title followed by its area name in parentheses, and the search
                // box mirrors this text. If neither coordinates nor a device location are known,
                // the camera moves to latitude and longitude 0.
                mCurrentAddress.setText(data.getCharSequenceExtra("Title") + "(" + data.getCharSequenceExtra("AdName") + ")");
                mPoiSearchEdit.setText(mCurrentAddress.getText());
                // If the result has no coordinates, the current device location, when known, is used.
                mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
                        data.getDoubleExtra("Lat", mMyAmapLoation == null ? 0 : mMyAmapLoation.getLatitude()), data.getDoubleExtra("Lon", mMyAmapLoation == null ? 0 : mMyAmapLoation.getLongitude()))));
            }
        }
    }

    /**
     * EventBus
     *
     * @param amapLocation
     */
    public void onEventMainThread(AMapLocation amapLocation) {
        // The newest location is kept even while the camera is moving, so the locate-me button and
        // the INIT and CLICK_ME handling use the latest one.
        mMyAmapLoation = amapLocation;
        if (!mIsCameraOnmove) {
            // The first usable location registers the camera listener here, unless onMapLoaded
            // already did, and jumps to that location at the current zoom. mFirstInit stays true
            // until that move finishes, so another update before then repeats the jump.
            if (mFirstInit && mMyAmapLoation != null && MathUtils.isStringLegal(mMyAmapLoation.getAddress())) {
                mAMap.setOnCameraChangeListener(mAmapCameraChangeListener);
                mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mMyAmapLoation.getLatitude(), mMyAmapLoation.getLongitude()), mZoomLevel));
                mCurrentAddress.setText(mMyAmapLoation.getAddress());
            } else {
                // Later updates trigger a new query. With a selected point the camera is
                // re-centered on that same point; in ME mode it follows the device and refreshes
                // the address. REPEART makes onCameraChangeFinish query without the center
                // comparison that MOVE uses.
                if (mLocationSelectType == LOCATION_TYPE_SELECT) {
                    if (mMapCenterPoint != null) {
                        mMoveCameraActionType = MOVE_ACTION_TYPE_REPEART;
                        mAMap.moveCamera(CameraUpdateFactory.changeLatLng(mMapCenterPoint));
                    }
                } else {
                    if (mMyAmapLoation != null) {
                        mMoveCameraActionType = MOVE_ACTION_TYPE_REPEART;
                        mCurrentAddress.setText(mMyAmapLoation.getAddress());
                        mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(mMyAmapLoation.getLatitude(), mMyAmapLoation.getLongitude())));
                    }
                }
            }
        }
    }

    /**
     * Turns each marker's vehicle into a map of display values and stores the list on the
     * application object before RangeCarListActivity is started. GpsTime is multiplied by 1000, so
     * 1234 becomes 1234000, and a missing phone number or position falls back to empty text or
     * 未定位.
     */
    private void saveDataForIntent() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < mVehicleMarkerList.size(); i++) {
            MarkerObject dataObject = (MarkerObject) mVehicleMarkerList.get(i).getObject();
            Map<String, Object> data = new HashMap<>();
            data.put("Direction", dataObject.Data.Direction);
            data.put("VehicleNo", dataObject.Data.VehicleNo);
            data.put("PhoneNum", StringUtils.getVauleString(dataObject.Data.PhoneNum, ""));
            data.put("GpsTime", dataObject.Data.GpsTime * 1000L);
            data.put("PoiInfo", StringUtils.getVauleString(dataObject.Data.PoiInfo, "未定位"));

            if (dataObject.Data.FrontDoor) {
                data.put("FrontDoor", "未密闭");
            } else {
                data.put("FrontDoor", "密闭");
            }
            list.add(data);
        }
        MyApplication.getApp().setMapVehicleGpsListDta(list);
    }

    /**
     * Any request still held is cancelled before the new one starts. The request body is the Gson
     * JSON of HttpRequestEntity.
     */
    private void startRequestVehicleInfo(LatLng point) {
        if (mHttpRequestTask != null) {
            mHttpRequestTask.cancel(true);
        }
        Gson gson = new Gson();
        HttpRequestEntity param = new HttpRequestEntity();
        param.Lon = point.longitude;//经度
        param.Lat = point.latitude;//纬度
        // The same 2500 m as the drawn circle and the count title.
        param.Radius = 2500;//半径
        mHttpRequestTask = new CommonHttpTask(GlobalUrl.VEHICLE_RANGE_QUERY_URL, gson.toJson(param), mTaskCallBack);
        mHttpRequestTask.execute();
    }

    /**
     * 发送假一码信息
     */
    private void sendFakeData() {
        // Shows a wait dialog that cannot be cancelled; mITaskCallBack closes it on success or
        // failure. The method then posts one command for every listed vehicle.
        Gson gson = new Gson();
        mLoadDialog = new WaitProgressDialog(this, "正在下发指令,请稍候!");
        mLoadDialog.setCancelable(false);
        mLoadDialog.show();
        //嵌套类的使用
        FakeParamEntity param = new FakeParamEntity();
        // Phone numbers are joined with commas in marker order, so markers with a, b and c give
        // "a,b,c". The set button calls this method only when at least one marker exists.
        for (int i = 0; i < mVehicleMarkerList.size(); i++) {
            if (i == 0) {
                //第一次循环时没有","
                param.PhoneNum = ((MarkerObject) mVehicleMarkerList.get(i).getObject()).Data.PhoneNum;
            } else {
                //之后都要添加","
                param.PhoneNum = param.PhoneNum + "," + ((MarkerObject) mVehicleMarkerList.get(i).getObject()).Data.PhoneNum;
            }
        }
        // The highest set index wins. The switches disable each other, so normally only one index
        // is set: with only green on, mLightType is {0,0,1} and LightType is 3.
        for (int j = 0; j < mLightType.length; j++) {
            if (mLightType[j] == 1)
                param.LightType = j + 1;
        }
        param.LightTime = mSlideValues[mSlideIndex];
        param.IsFlashed = mIsFlashed;

        CommonPostHttpAsyTask httpTask = new CommonPostHttpAsyTask(GlobalUrl.GET_MAP_CHECK_FACK, gson.toJson(param), mITaskCallBack);
        httpTask.execute();
    }

    /**
     * A color switch that is turned on disables the other two and sets its slot in mLightType.
     * Turned off, it re-enables them and clears its slot, so the UI allows at most one color at a
     * time. The mode switch only tracks mIsFlashed.
     */
    private CompoundButton.OnCheckedChangeListener mSwitchButtonListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.green_light_sbtn:
                    if (isChecked) {
                        mYellowBtn.setEnabled(false);
                        mRedBtn.setEnabled(false);
                        mLightType[2] = 1;
                    } else {
                        mYellowBtn.setEnabled(true);
                        mRedBtn.setEnabled(true);
                        mLightType[2] = 0;
                    }
                    break;
                case R.id.yellow_light_sbtn:
                    if (isChecked) {
                        mGreenBtn.setEnabled(false);
                        mRedBtn.setEnabled(false);
                        mLightType[1] = 1;
                    } else {
                        mGreenBtn.setEnabled(true);
                        mRedBtn.setEnabled(true);
                        mLightType[1] = 0;
                    }
                    break;
                case R.id.red_light_sbtn:
                    if (isChecked) {
                        mGreenBtn.setEnabled(false);
                        mYellowBtn.setEnabled(false);
                        mLightType[0] = 1;
                    } else {
                        mGreenBtn.setEnabled(true);
                        mYellowBtn.setEnabled(true);
                        mLightType[0] = 0;
                    }
                    break;
                case R.id.mode_light_sbtn:
                    if (isChecked) {
                        mIsFlashed = true;
                    } else {
                        mIsFlashed = false;
                    }
                    break;
            }
        }

    };
    /**
     * 监听抽屉界面的开关
     */

    private MyDrawerView.OnDrawerListener mOnDrawerListener = new MyDrawerView.OnDrawerListener() {

        // Swaps the handle arrow and hint text to match whether the drawer is open or closed.
        @Override
        public void onDrawerClosed(MyDrawerView panel) {
            ShowImageUtil.setImageSrc("", R.drawable.arrow_double_up, mDrawHandleIv);
            mDrawHandleTv.setText("点击此处展开");
        }

        @Override
        public void onDrawerOpened(MyDrawerView panel) {
            ShowImageUtil.setImageSrc("", R.drawable.arrow_double_down, mDrawHandleIv);
            mDrawHandleTv.setText("点击此处收起");
        }
    };

    /**
     * 定点响应监听
     */
    public GeocodeSearch.OnGeocodeSearchListener mGeoCodeListener = new GeocodeSearch.OnGeocodeSearchListener() {
        // Receives the result of the reverse geocode started for MOVE camera moves. Only rCode
        // 1000 with a non-null address is shown as an address, with 附近 appended; any other result
        // shows the failure text.
        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
            if (rCode == 1000 && result != null && result.getRegeocodeAddress() != null) {
                String addressName = result.getRegeocodeAddress().getFormatAddress() + "附近";
                mCurrentAddress.setText(addressName);
            } else {
                mCurrentAddress.setText("获取地址失败..");
            }
        }

        // This screen only starts reverse geocoding, never forward geocoding, so this callback
        // stays empty.
        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

        }
    };

    /**
     * 地图左下角响应监听
     */
    private View.OnClickListener infoWindowListener = new View.OnClickListener() {

        // Opens the vehicle list only when the shown count is not "0", and writes the list data to
        // the application object first. onPostExecute sets the count text, and most camera cases
        // reset it to "0" when they start a query.
        @Override
        public void onClick(View v) {
            if (!mVehicleNum.getText().equals("0")) {
                saveDataForIntent();
                Intent in = new Intent(RoleCheckFakeActivity.this, RangeCarListActivity.class);
                startActivity(in);
            }
        }
    };

    /**
     * 定点响应监听
     */
    private AMap.OnMarkerClickListener mAMapMarkerListener = new AMap.OnMarkerClickListener() {

        // Opens a dialog that cannot be cancelled, showing the vehicle's plate, status, mileage,
        // speed, 是否黑车 flag, GPS time and position. Placeholder text fills in a missing plate or
        // status, and GpsTime is multiplied by 1000 before TimeUtils formats it. Returning true
        // marks the click as handled by this listener.
        @Override
        public boolean onMarkerClick(Marker marker) {
            MarkerObject obj = (MarkerObject) marker.getObject();
            final RangeVehicleDataModel data = obj.Data;
            String sill = "";

            if (obj.Data.IsIllegal) {
                sill = "是";
            } else {
                sill = "否";
            }

            dv = new DialogVieh(RoleCheckFakeActivity.this, new DialogVieh.CommonDialogListener() {

                @Override
                public void onOK() {
                    // The OK button opens VehicleDetailActivity with JSON holding the plate under
                    // the vehicle key and PhoneNum under the device key.
                    Gson gson = new Gson();
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put(GlobalConstants.VEHICLE_NO_KEY, data.VehicleNo);
                    map.put(GlobalConstants.DEVICE_NO_KEY, data.PhoneNum);
                    Intent in = new Intent(RoleCheckFakeActivity.this, VehicleDetailActivity.class);
                    in.putExtra("data", gson.toJson(map));
                    startActivity(in);
                }

                @Override
                public void onCancel() {

                }
            }, StringUtils.getVauleString(data.VehicleNo, "未知车牌"), "",
                    "状态 : " + StringUtils.getVauleString(data.VehicleStatus, "未知"),
                    "里程 : " + data.Mileage / 1000 + "/km", "速度 : " + data.Speed + "km/h",
                    "是否黑车 : " + sill,
                    TimeUtils.getTime(data.GpsTime * 1000L),
                    data.PoiInfo);

            dv.setCancelable(false);
            dv.show();

            return true;
        }
    };

    /**
     * Handles vehicle range responses. The JSON is parsed on the background thread, and all marker
     * changes are posted to the UI thread.
     */
    private SelfHttpCallBackHandler mTaskCallBack = new SelfHttpCallBackHandler() {

        @Override
        public void onSuccessBackGround(String jsonEntity) {
            Gson gson = new Gson();
            final RangeVehicleTipModel jsonData = gson.fromJson(jsonEntity, RangeVehicleTipModel.class);
            // The markers and their list belong to the map on the main thread; onPostExecute runs after this.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Every branch removes the old markers from the map and empties the list. Only
                    // a success with at least one vehicle adds new markers, so an empty or failed
                    // reply leaves no vehicles on the map.
                    if (jsonData.IsSuccess) {
                        if (jsonData.ReturnValue != null && jsonData.ReturnValue.length > 0) {
                            mDataReturnSucess = true;
                            for (int n = 0; n < mVehicleMarkerList.size(); n++) {
                                mVehicleMarkerList.get(n).remove();
                            }
                            mVehicleMarkerList.clear();
                            for (int i = 0; i < jsonData.ReturnValue.length; i++) {
                                MarkerOptions markerOptions = new MarkerOptions();
                                markerOptions.setFlat(true);
                                markerOptions.anchor(0.5f, 0.5f);
                                markerOptions.icon(mVehicleMarkerImg);
                                // Each marker is flat, anchored at its center on the vehicle
                                // position and rotated by the negated Direction. The vehicle model
                                // is attached through MarkerObject so that clicks, the list and
                                // the command can read it.
                                markerOptions.position(new LatLng(jsonData.ReturnValue[i].Lat, jsonData.ReturnValue[i].Lon));
                                markerOptions.perspective(true);
                                markerOptions.zIndex(12);
                                Marker cMarker = mAMap.addMarker(markerOptions);
                                cMarker.setRotateAngle(-jsonData.ReturnValue[i].Direction);
                                MarkerObject dataObject = new MarkerObject();
                                dataObject.Data = jsonData.ReturnValue[i];
                                cMarker.setObject(dataObject);
                                mVehicleMarkerList.add(cMarker);
                            }
                        } else {
                            mDataReturnSucess = false;
                            for (int n = 0; n < mVehicleMarkerList.size(); n++) {
                                mVehicleMarkerList.get(n).remove();
                            }
                            mVehicleMarkerList.clear();
                        }
                    } else {
                        mDataReturnSucess = false;
                        for (int n = 0; n < mVehicleMarkerList.size(); n++) {
                            mVehicleMarkerList.get(n).remove();
                        }
                        mVehicleMarkerList.clear();
                        // An expired-session code is only flagged here; onPostExecute shows the
                        // login error.
                        if (jsonData.ReturnCode != null && jsonData.ReturnCode.equals(GlobalConstants.LOGIN_SEESION_ERROR)) {
                            mIsTokenDismiss = true;
                        }
                    }
                }
            });
        }

        @Override
        public void onFailBackGround(int statusCode, String errorMsg) {
            mDataReturnSucess = false;
        }

        @Override
        public void onPostExecute(int sucess, String errorMsg) {
            // A status of 0 counts as success, and both texts come from the marker list size: four
            // markers show 4 and 半径2500米内有4辆车.
            if (sucess == 0) {
                mVehicleNum.setText(String.valueOf(mVehicleMarkerList.size()));
                mVehicleTitle.setText("半径2500米内有" + String.valueOf(mVehicleMarkerList.size()) + "辆车");
            } else {
                mVehicleNum.setText("0");
                mVehicleTitle.setText("获取车辆信息失败..");
            }
            if (mIsTokenDismiss) {
                ErrorCodeUtil.ReturnCodeAction(RoleCheckFakeActivity.this, GlobalConstants.LOGIN_SEESION_ERROR, "登录TOKEN过期!");
                mIsTokenDismiss = false;
            }
        }

    };
    /**
     * Handles the command post. The reply is parsed as UpdatePwdData in the background, and both
     * result paths close the wait dialog before reporting.
     */
    private IHttpAsyTaskCallback mITaskCallBack = new IHttpAsyTaskCallback() {

        @Override
        public Object onProcessBackGround(String jsonEntity) {
            Gson gson = new Gson();
            return gson.fromJson(jsonEntity, UpdatePwdData.class);
        }

        @Override
        public void onPostExecuteSuccess(Object result) {
            UpdatePwdData data = (UpdatePwdData) result;
            if (mLoadDialog != null) {
                mLoadDialog.cancel();
                mLoadDialog = null;
            }
            // A server-side failure goes to ErrorCodeUtil with its return code and message; a
            // success shows a toast.
            if (!data.IsSuccess) {
                ErrorCodeUtil.ReturnCodeAction(RoleCheckFakeActivity.this,
                        data.ReturnCode, data.Msg);
            } else {
                ErrorCodeUtil.ReturnCodeActionToast(
                        RoleCheckFakeActivity.this, " ", "指令发送成功!");
            }
        }

        @Override
        public void onPostExecute(int sucess, String errorMsg) {
            //网络故障,加载框取消
            if (mLoadDialog != null) {
                mLoadDialog.cancel();
                mLoadDialog = null;
            }
            ErrorCodeUtil.ReturnCodeAction(RoleCheckFakeActivity.this, "",
                    errorMsg);
        }

    };

    private AMap.OnCameraChangeListener mAmapCameraChangeListener = new AMap.OnCameraChangeListener() {
        // Called repeatedly during a move. The info window is hidden for drags, the initial jump
        // and locate-me moves, but stays visible for zoom clicks, REPEART refreshes and POI
        // results.
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            mIsCameraOnmove = true;
            if (mMoveCameraActionType == MOVE_ACTION_TYPE_INIT
                    || mMoveCameraActionType == MOVE_ACTION_TYPE_MOVE
                    || mMoveCameraActionType == MOVE_ACTION_TYPE_CLICK_ME) {
                //信息窗口如果展示 则要关闭
                mInfoWindow.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            mIsCameraOnmove = false;
            // Brings back the info window that onCameraChange hid.
            if (mInfoWindow.getVisibility() == View.GONE) {
                mInfoWindow.setVisibility(View.VISIBLE);
            }

            // The first finished move records the center, giving later MOVE comparisons a starting
            // point.
            if (mFirstInit) {
                mFirstInit = false;
                mMapCenterPoint = cameraPosition.target;
            }

            //移动监听
            switch (mMoveCameraActionType) {
                // Initial jump: shows the device address, queries around the target and draws the
                // circle, then switches to MOVE and ME mode. The listener is only registered after
                // a location has been stored, which this case reads.
                case MOVE_ACTION_TYPE_INIT:
                    mVehicleNum.setText("0");
                    mVehicleTitle.setText("正在获取车辆数...");
                    mCurrentAddress.setText(mMyAmapLoation.getAddress());
                    //获取车辆信息
                    startRequestVehicleInfo(cameraPosition.target);
                    showRangeMarker(cameraPosition.target);
                    mMoveCameraActionType = MOVE_ACTION_TYPE_MOVE;
                    mLocationSelectType = LOCATION_TYPE_ME;
                    break;
                case MOVE_ACTION_TYPE_MOVE:
                    // Only a changed center counts as a drag, and the coordinates are compared
                    // exactly. A pinch that keeps the center does nothing. A real drag switches to
                    // SELECT, clears the search box, and starts both a reverse geocode and a
                    // vehicle query.
                    if (mMapCenterPoint.latitude != cameraPosition.target.latitude
                            || mMapCenterPoint.longitude != cameraPosition.target.longitude) {
                        mLocationSelectType = LOCATION_TYPE_SELECT;

                        mVehicleNum.setText("0");
                        mVehicleTitle.setText("正在获取车辆数...");

                        mCurrentAddress.setText("正在获取地址信息...");
                        mPoiSearchEdit.setText("");

                        // 逆地理编码查询条件：逆地理编码查询的地理坐标点、查询范围、坐标类型。
                        LatLonPoint latLonPoint = new LatLonPoint(
                                cameraPosition.target.latitude,
                                cameraPosition.target.longitude);
                        RegeocodeQuery query = new RegeocodeQuery(latLonPoint,
                                200, GeocodeSearch.AMAP);

                        mGeocoderSearch.getFromLocationAsyn(query);

                        startRequestVehicleInfo(cameraPosition.target);
                        showRangeMarker(cameraPosition.target);
                    }
                    break;
                // Return to the device location. It works like INIT but also clears the search
                // text.
                case MOVE_ACTION_TYPE_CLICK_ME:
                    mVehicleNum.setText("0");
                    mVehicleTitle.setText("正在获取车辆数...");
                    mCurrentAddress.setText(mMyAmapLoation.getAddress());
                    //获取车辆信息
                    startRequestVehicleInfo(cameraPosition.target);
                    showRangeMarker(cameraPosition.target);
                    mPoiSearchEdit.setText("");
                    mMoveCameraActionType = MOVE_ACTION_TYPE_MOVE;
                    mLocationSelectType = LOCATION_TYPE_ME;
                    break;
                // Zoom clicks do not query again; the next finish is treated as a drag.
                case MOVE_ACTION_TYPE_CLICK_ZOOM:
                    mMoveCameraActionType = MOVE_ACTION_TYPE_MOVE;
                    break;
                // Refresh after a location update: queries again and redraws the circle at the
                // target without changing the address or the count texts.
                case MOVE_ACTION_TYPE_REPEART:
                    startRequestVehicleInfo(cameraPosition.target);
                    showRangeMarker(cameraPosition.target);
                    mMoveCameraActionType = MOVE_ACTION_TYPE_MOVE;
                    break;
                // POI result: onActivityResult already set the address, so only the query, circle,
                // counters and SELECT mode change here.
                case MOVE_ACTION_TYPE_RESULT:
                    startRequestVehicleInfo(cameraPosition.target);
                    showRangeMarker(cameraPosition.target);
                    mVehicleNum.setText("0");
                    mVehicleTitle.setText("正在获取车辆数...");
                    mLocationSelectType = LOCATION_TYPE_SELECT;
                    mMoveCameraActionType = MOVE_ACTION_TYPE_MOVE;
                    break;
            }
            // Recorded after every case, so the zoom buttons step from the current zoom and the
            // next MOVE compares against this center.
            mZoomLevel = cameraPosition.zoom;
            mMapCenterPoint = cameraPosition.target;

        }
    };

    /**
     * 地图区域控制
     */
    private void MapInitMapListener() {
        // onMapLoaded takes the location stored on the application object, so the map can start
        // before any EventBus update arrives. The marker click listener is attached only once the
        // map has loaded.
        mAMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                mMyAmapLoation = MyApplication.getApp().getAppDBLocation();

                mAMap.setOnMarkerClickListener(mAMapMarkerListener);
                if (mFirstInit && mMyAmapLoation != null && MathUtils.isStringLegal(mMyAmapLoation.getAddress())) {
                    mAMap.setOnCameraChangeListener(mAmapCameraChangeListener);
                    mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mMyAmapLoation.getLatitude(), mMyAmapLoation.getLongitude()), mZoomLevel));
                    mCurrentAddress.setText(mMyAmapLoation.getAddress());
                }
            }
        });
        //放大按钮
        mButtonZoomIn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Zooms in by one step up to ZOOM_MAX: 18 becomes 19 and this button is disabled,
                // and any press re-enables zoom out. CLICK_ZOOM stops the camera finish that
                // follows from starting a query.
                if (mZoomLevel < ZOOM_MAX) {
                    mZoomLevel += 1;
                    mButtonZoomOut.setEnabled(true);
                    mMoveCameraActionType = MOVE_ACTION_TYPE_CLICK_ZOOM;
                    mAMap.moveCamera(CameraUpdateFactory.zoomTo(mZoomLevel));
                    if (mZoomLevel == ZOOM_MAX) {
                        mButtonZoomIn.setEnabled(false);
                    }
                }
            }
        });
        //缩小按钮
        mButtonZoomOut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirrors zoom in: 4 becomes 3 and this button is disabled, and any press
                // re-enables zoom in.
                if (mZoomLevel > ZOOM_MIN) {
                    mMoveCameraActionType = MOVE_ACTION_TYPE_CLICK_ZOOM;
                    mZoomLevel -= 1;
                    mButtonZoomIn.setEnabled(true);
                    mAMap.moveCamera(CameraUpdateFactory.zoomTo(mZoomLevel));
                    if (mZoomLevel == ZOOM_MIN) {
                        mButtonZoomOut.setEnabled(false);
                    }
                }
            }
        });

        mButtonMe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts only when a location is known, the map is not already following the device,
                // and no locate-me move is pending.
                if (mMyAmapLoation != null && mLocationSelectType != LOCATION_TYPE_ME && mMoveCameraActionType != MOVE_ACTION_TYPE_CLICK_ME) {
                    mMoveCameraActionType = MOVE_ACTION_TYPE_CLICK_ME;
                    mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(mMyAmapLoation.getLatitude(), mMyAmapLoation.getLongitude())));
                }
            }
        });
        //POI---POI搜索
        mPoiSearchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //结果在onActivityResult中处理
                Intent intent = new Intent(RoleCheckFakeActivity.this, RoleMapPoiSearchActivity.class);
                startActivityForResult(intent, REQUEST_POI);
            }
        });
        //查伪设置按钮
        mBtnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks in order that at least one vehicle is listed and that a light color is
                // chosen; only then is the command sent.
                if (mVehicleMarkerList.size() == 0) {
                    ErrorCodeUtil.ReturnCodeAction(RoleCheckFakeActivity.this, "", "区域内没查询到车辆!");
                } else if (mLightType[0] == 0 && mLightType[1] == 0 && mLightType[2] == 0) {
                    ErrorCodeUtil.ReturnCodeAction(RoleCheckFakeActivity.this, "", "请选择亮灯颜色!");
                } else {
                    sendFakeData();
                }
            }
        });

    }

    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onLowMemory() {
        mMapView.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops location events from moving the map while it is torn down. The
        // pending query is then cancelled and the shared marker icon released before the MapView
        // is destroyed.
        EventBus.getDefault().unregister(this);//取消eventBus注册
        if (mHttpRequestTask != null) {
            mHttpRequestTask.cancel(true);
        }
        mVehicleMarkerImg.recycle();
        mVehicleMarkerImg = null;
        mMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Body of the vehicle range query, serialized by Gson with these field names as the JSON keys.
     */
    private class HttpRequestEntity {
        public double Lon;
        public double Lat;
        public int Radius;
    }

    /**
     * Body of the command posted to GET_MAP_CHECK_FACK, serialized by Gson with these field names
     * as keys.
     */
    private class FakeParamEntity {
        public String PhoneNum;//手机号等
        public int LightType;
        public int LightTime;
        public boolean IsFlashed;
    }

    /**
     * Attached to each vehicle marker through setObject and read back with a cast in the click,
     * list and command code.
     */
    private class MarkerObject {
        public RangeVehicleDataModel Data;
    }

    /**
     * 自适应滑动控件
     *
     * @see GBSlideBar
     */
    public class SlideAdapter implements GBSlideBarAdapter {

        /**
         * Must be set through setTextColor, with one entry per item, before the slide bar asks for
         * a color.
         */
        protected int[] textColor;
        /**
         * Labels for the six stops. They match mSlideValues, so the value shown is the value sent.
         */
        protected String[] content = new String[]{
                "1", "5", "10", "30", "60", "120"
        };
        protected StateListDrawable[] mItems;


        /**
         * A resource that is already a StateListDrawable is used as is. Any other is wrapped in a
         * new StateListDrawable with only a default state, so every item can be returned with that
         * type, and the count equals the number of resource ids passed in.
         */
        public SlideAdapter(Resources resources, int[] items) {
            int size = items.length;
            mItems = new StateListDrawable[size];
            //多种状态的图片
            for (int i = 0; i < size; i++) {
                Drawable drawable = resources.getDrawable(items[i]);

                if (drawable instanceof StateListDrawable) {
                    mItems[i] = (StateListDrawable) drawable;
                } else {
                    mItems[i] = new StateListDrawable();
                    //默认状态
                    mItems[i].addState(new int[]{}, drawable);
                }
            }
        }

        @Override
        public int getCount() {
            return mItems.length;
        }

        @Override
        public String getText(int position) {
            // position must be below content.length, which is six here.
            return content[position];
        }

        @Override
        public StateListDrawable getItem(int position) {
            return mItems[position];
        }

        @Override
        public int getTextColor(int position) {
            return textColor[position];
        }

        public void setTextColor(int textColor[]) {
            this.textColor = textColor;
        }

    }
}
