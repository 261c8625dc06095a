/*
 * Lets the user choose a center point on an AMap map and a start time, then opens
 * RangeHistoryVehicleActivity with a 2500 m circle query that runs from that start time to now.
 * onCreate calls initView and initMapView, which wire the drawer, the time radio group, the
 * reverse geocoder and the map listeners. When the map loads, a cached location is read from
 * MyApplication, and only a location with an address installs the camera listener and centers the
 * map on it. After that, every camera move ends in onCameraChangeFinish. It branches on
 * mMoveCameraActionType, which is set by whatever caused the move, and updates the circle, the
 * address text and mMapCenterPoint. The start time comes from a radio preset through
 * timeCheckHandle, or from the picker writing into mCustomTimeEdit, which the query button reads.
 */
package com.prinenor.trafficlaw.role;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.prinenor.trafficlaw.MyApplication;
import com.prinenor.trafficlaw.MyBaseFragmentActivity;
import com.prinenor.trafficlaw.R;
import com.prinenor.trafficlaw.RangeHistoryVehicleActivity;
import com.prinenor.trafficlaw.data.RangHistoryCircleIntentData;
import com.prinenor.trafficlaw.utils.DateTimePickDialogUtil;
import com.prinenor.trafficlaw.utils.ErrorCodeUtil;
import com.prinenor.trafficlaw.utils.MathUtils;
import com.prinenor.trafficlaw.utils.ShowImageUtil;
import com.prinenor.trafficlaw.utils.TitleUtil;
import com.prinenor.trafficlaw.view.MyDrawerView;
import com.prinenor.trafficlaw.view.MyRadioGroup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RoleHistoryRangeMapActivity extends MyBaseFragmentActivity {

    private AMap mAMap;
    private MapView mMapView;
    private TitleUtil mTitleUtil;
    private UiSettings mUiSettings;
    private ImageView mButtonZoomIn;
    private ImageView mButtonZoomOut;
    private ImageView mButtonMe;
    private LinearLayout mInfoWindow;
    private TextView mAddressTv;
    private GeocodeSearch mGeocoderSearch;
    private EditText mPoiSearchEdit;
    private MyRadioGroup mMyRadioGroup;
    private MyDrawerView mMyDrawerView;
    private TextView mDrawHandleTv;
    private ImageView mDrawHandleIv;
    private EditText mCustomTimeEdit;
    private Button mQueryButton;
    /**
     * Midnight of the current day in epoch milliseconds, written as a side effect of
     * getDayStartTimeStamp and read right after by timeCheckHandle.
     */
    private long mStartTimeStamp;
    /**
     * Start time of the query; set by a preset, cleared by the custom option, or replaced by the
     * custom field's text when the query button is pressed.
     */
    private String mTimeDefinedStr;

    /**
     * One hour in milliseconds (3,600,000); even the 24-hour preset (86,400,000) still fits in an
     * int.
     */
    private static final int TIME_UNIT = 1000 * 3600;
    /**
     * Zoom level stepped by the zoom buttons; after each camera move it is overwritten with the
     * camera's real zoom.
     */
    private float mZoomLevel = 13;
    private final float ZOOM_MAX = 19;
    private final float ZOOM_MIN = 3;
    /**
     * Stays null until the first camera move finishes, and the query button refuses to run while
     * it is null.
     */
    private LatLng mMapCenterPoint = null;
    private boolean mFirstInit = true;
    private AMapLocation mMyAmapLoation;
    /**
     * Codes for the cause of the next camera move; mMoveCameraActionType is reset to MOVE_BTN_NONE
     * after every move, so a move nobody flagged, such as a user drag, is handled as a pan.
     */
    private int MOVE_BTN_ME = 0;
    private int MOVE_BTN_ZOOM = 1;
    private int MOVE_BTN_NONE = 2;
    private int MOVE_BTN_RESULT = 3;
    private int mMoveCameraActionType = MOVE_BTN_ME;
    /**
     * Set to MOVE_BTN_ME when the map is centered on the user's location, and to MOVE_BTN_NONE
     * after a pan or a place pick; the locate button only acts while it is not MOVE_BTN_ME.
     */
    private int mLocationType = MOVE_BTN_ME;
    private ImageView mFixMaker;
    private CircleOptions mCircleOptions = null;
    private Circle mRangeMarkerCircle;
    /**
     * Request code that routes the place-search result into onActivityResult.
     */
    private int REQUEST_POI = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView and initMapView look up their views.
        setContentView(R.layout.role_activity_history_range_map);
        initView();
        initMapView(savedInstanceState);
    }

    /**
     * 初始化地图视图
     *
     * @param savedInstanceState
     */
    private void initMapView(Bundle savedInstanceState) {
        mMapView = (MapView) findViewById(R.id.main_map);
        // AMap's MapView has to receive onCreate with the saved state before getMap is used; the
        // other lifecycle callbacks are forwarded at the end of the class.
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();
        mUiSettings = mAMap.getUiSettings();
        mTitleUtil = new TitleUtil(this);
        mTitleUtil.setCenterTvText("历史查询");
        mTitleUtil.setLeftIvClickListener(null);
        mUiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
        mUiSettings.setZoomControlsEnabled(false);//关闭内置缩放控件
        mUiSettings.setScaleControlsEnabled(false);//关闭内置比例尺
        mButtonZoomIn = (ImageView) findViewById(R.id.location_zoomin);
        mButtonZoomOut = (ImageView) findViewById(R.id.location_zoomout);
        mButtonMe = (ImageView) findViewById(R.id.location_user);
        //infoWindow
        mInfoWindow = (LinearLayout) findViewById(R.id.info_window);
        mAddressTv = (TextView) mInfoWindow.findViewById(R.id.my_address);
        mFixMaker = (ImageView) findViewById(R.id.fixed_marker);
        mPoiSearchEdit = (EditText) findViewById(R.id.poi_search_et);

        mMyDrawerView = (MyDrawerView) findViewById(R.id.group_bar);
        mMyDrawerView.setOnPanelListener(mOnDrawerListener);
        mDrawHandleTv = (TextView) mMyDrawerView.findViewById(R.id.tv_handle);
        mDrawHandleIv = (ImageView) mMyDrawerView.findViewById(R.id.iv_handle);
        mCustomTimeEdit = (EditText) mMyDrawerView.findViewById(R.id.et_custom);
        mMyRadioGroup = (MyRadioGroup) mMyDrawerView.findViewById(R.id.my_group);
        mQueryButton = (Button) mMyDrawerView.findViewById(R.id.query_btn);
        mMyDrawerView.setOpen(true, false);
        mMyRadioGroup.setOnCheckedChangeListener(checkedChangeListener);
        mGeocoderSearch = new GeocodeSearch(this);
        mGeocoderSearch.setOnGeocodeSearchListener(mGeoCodeListener);
        // Wires the map-loaded callback and the zoom, locate and search-field clicks.
        MapInitMapListener();

        //查询按钮设置
        mQueryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-empty custom text takes precedence over a preset; the preset handler clears
                // this field so that stale custom text cannot override a newer preset.
                if (MathUtils.isStringLegal(mCustomTimeEdit.getText().toString())) {
                    mTimeDefinedStr = mCustomTimeEdit.getText().toString();
                }
                if (!MathUtils.isStringLegal(mTimeDefinedStr)) {
                    ErrorCodeUtil.ReturnCodeAction(RoleHistoryRangeMapActivity.this, "", "请设置时间区域!");
                } else if (mMapCenterPoint == null) {
                    ErrorCodeUtil.ReturnCodeAction(RoleHistoryRangeMapActivity.this, "", "还未定位!");
                } else {
                    // The end time is always "now", in the same yyyy-MM-dd HH:mm pattern the
                    // presets use.
                    Date date = new Date(System.currentTimeMillis());
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    String CurrentTimeString = simpleDateFormat.format(date);

                    RangHistoryCircleIntentData data = new RangHistoryCircleIntentData();
                    data.EventStartTime = mTimeDefinedStr;
                    data.EventEndTime = CurrentTimeString;
                    data.Lat = mMapCenterPoint.latitude;
                    data.Lon = mMapCenterPoint.longitude;
                    // Same 2500 m radius as the circle drawn in showRangeMarker; keep the two
                    // equal so the query matches what is shown.
                    data.Radius = 2500;

                    Intent go = new Intent(RoleHistoryRangeMapActivity.this, RangeHistoryVehicleActivity.class);
                    Bundle bundle = new Bundle();
                    // Sent as a Serializable under the key "data", which the receiving activity
                    // must read with the same key.
                    bundle.putSerializable("data", data);
                    go.putExtras(bundle);
                    startActivity(go);
                }
            }
        });
    }

    /**
     * 单选按钮响应
     */
    private MyRadioGroup.OnCheckedChangeListener checkedChangeListener = new MyRadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(MyRadioGroup group, int checkedId) {
            // The presets reach back 1, 2, 6, 12 or 24 hours, each limited by timeCheckHandle to
            // today's midnight.
            switch (checkedId) {
                case R.id.rb_1:
                    timeCheckHandle(TIME_UNIT);
                    break;
                case R.id.rb_2:
                    timeCheckHandle(TIME_UNIT * 2);
                    break;
                case R.id.rb_3:
                    timeCheckHandle(TIME_UNIT * 6);
                    break;
                case R.id.rb_4:
                    timeCheckHandle(TIME_UNIT * 12);
                    break;
                case R.id.rb_5:
                    timeCheckHandle(TIME_UNIT * 24);
                    break;
                case R.id.rb_6:
                    // The preset string is cleared, so only a time written into mCustomTimeEdit by
                    // the picker can pass the check at query time; the picker opens at the current
                    // time.
                    mTimeDefinedStr = "";
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm");
                    Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
                    String dataTimeStr = formatter.format(curDate);
                    DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
                            RoleHistoryRangeMapActivity.this, dataTimeStr);
                    dateTimePicKDialog.dateTimePicKDialog(mCustomTimeEdit);
                    break;
                default:
                    break;
            }

        }
    };

    //获取当天零点的时间戳
    private void getDayStartTimeStamp() {
        // Uses the device's default time zone, so "midnight" means local midnight.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        mStartTimeStamp = cal.getTimeInMillis();   //当天零点的毫秒数
    }

    /**
     * 时间处理，开始时间不早于当天零点
     *
     * @param unit 时间区段（毫秒）
     */
    private void timeCheckHandle(int unit) {
        SimpleDateFormat formatterDefined = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date definedDate;
        getDayStartTimeStamp();
        // The start time never goes earlier than today's midnight. Example: at 03:00, the 6-hour
        // preset gives 21:00 yesterday, which is before midnight, so the start becomes 00:00
        // today; at 15:00 the same preset gives 09:00 today.
        if ((System.currentTimeMillis() - unit) <= mStartTimeStamp) {
            definedDate = new Date(mStartTimeStamp);
        } else {
            definedDate = new Date(System.currentTimeMillis() - unit);
        }
        // Clears the custom field so the query button uses this preset and not old custom text.
        mCustomTimeEdit.setText("");
        mTimeDefinedStr = formatterDefined.format(definedDate);
    }

    /**
     * 抽屉展开/收起监听
     */
    private MyDrawerView.OnDrawerListener mOnDrawerListener = new MyDrawerView.OnDrawerListener() {

        public void onDrawerOpened(MyDrawerView panel) {
            // The handle's arrow and hint text follow the drawer state: a down arrow when open, an
            // up arrow when closed.
            ShowImageUtil.setImageSrc("", R.drawable.arrow_double_down, mDrawHandleIv);
            mDrawHandleTv.setText("点击此处收起");
        }

        public void onDrawerClosed(MyDrawerView panel) {
            ShowImageUtil.setImageSrc("", R.drawable.arrow_double_up, mDrawHandleIv);
            mDrawHandleTv.setText("点击此处展开");
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful place-search result with data is handled; cancellations leave the map
        // unchanged.
        if (requestCode == REQUEST_POI && resultCode == RESULT_OK && data != null) {
            mMoveCameraActionType = MOVE_BTN_RESULT;
            // The picked place's Title and AdName are shown both in the info window and in the
            // search field.
            mAddressTv.setText(data.getCharSequenceExtra("Title") + "(" + data.getCharSequenceExtra("AdName") + ")");
            mPoiSearchEdit.setText(mAddressTv.getText());
            // If the result has no coordinates, this falls back to the cached location, when one
            // was loaded. The camera listener then handles the
            // move as MOVE_BTN_RESULT and keeps the POI title instead of geocoding.
            mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(data.getDoubleExtra("Lat", mMyAmapLoation == null ? 0 : mMyAmapLoation.getLatitude()), data.getDoubleExtra("Lon", mMyAmapLoation == null ? 0 : mMyAmapLoation.getLongitude()))));
        }
    }

    /**
     * 地图加载完毕监听
     */
    private void MapInitMapListener() {
        mAMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // The camera listener is installed only here, and only when the cached location
                // has an address. Without one, camera moves update nothing, mMapCenterPoint stays
                // null, and the query reports that the location is not yet known.
                mMyAmapLoation = MyApplication.getApp().getAppDBLocation();
                if (mFirstInit && mMyAmapLoation != null && MathUtils.isStringLegal(mMyAmapLoation.getAddress())) {
                    mAMap.setOnCameraChangeListener(mAmapCameraChangeListener);
                    mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mMyAmapLoation.getLatitude(), mMyAmapLoation.getLongitude()), mZoomLevel));
                }
            }
        });
        mButtonZoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap steps the zoom by one level up to ZOOM_MAX and disables the button at
                // the limit. The MOVE_BTN_ZOOM flag makes the camera handler skip re-centering and
                // geocoding and keep the info window visible.
                if (mZoomLevel < ZOOM_MAX) {
                    mZoomLevel += 1;
                    mButtonZoomOut.setEnabled(true);
                    mMoveCameraActionType = MOVE_BTN_ZOOM;
                    mAMap.moveCamera(CameraUpdateFactory.zoomTo(mZoomLevel));
                    if (mZoomLevel == ZOOM_MAX) {
                        mButtonZoomIn.setEnabled(false);
                    }
                }
            }
        });
        mButtonZoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of zoom-in: steps down by one level to ZOOM_MIN, re-enables zoom-in, and
                // disables this button at the limit.
                if (mZoomLevel > ZOOM_MIN) {
                    mZoomLevel -= 1;
                    mMoveCameraActionType = MOVE_BTN_ZOOM;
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
                // The tap is ignored without a cached location, or while the map is already
                // centered on it. Panning or a place pick sets mLocationType to MOVE_BTN_NONE,
                // which re-enables it.
                if (mMyAmapLoation != null && mLocationType != MOVE_BTN_ME) {
                    mMoveCameraActionType = MOVE_BTN_ME;
                    mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(mMyAmapLoation.getLatitude(), mMyAmapLoation.getLongitude())));
                }
            }
        });
        mPoiSearchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back through onActivityResult with REQUEST_POI.
                Intent intent = new Intent(RoleHistoryRangeMapActivity.this, RoleMapPoiSearchActivity.class);
                startActivityForResult(intent, REQUEST_POI);
            }
        });
    }


    /**
     * 显示以当前中心点为圆心，半径为2.5km周边的区域
     *
     * @param centerPoint 中心点
     */
    private void showRangeMarker(LatLng centerPoint) {
        // The circle is created once on the first call; later calls only move its center. Its 2500
        // m radius matches the query radius, and zIndex 9 keeps it above lower layers.
        if (mRangeMarkerCircle == null) {
            mCircleOptions = new CircleOptions().center(centerPoint).fillColor(getResources().getColor(R.color.range_marker_c)).strokeColor(getResources().getColor(R.color.transparent)).visible(true).zIndex(9).radius(2500);
            mRangeMarkerCircle = mAMap.addCircle(mCircleOptions);
        } else {
            mRangeMarkerCircle.setCenter(centerPoint);
        }
    }

    /**
     * 地图滑动监听
     */
    private AMap.OnCameraChangeListener mAmapCameraChangeListener = new AMap.OnCameraChangeListener() {

        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            // During a button zoom the info window stays visible; any other move hides it until
            // the move finishes.
            if (mMoveCameraActionType != MOVE_BTN_ZOOM) {
                mInfoWindow.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            // The info window is shown again whatever caused the move.
            if (mInfoWindow.getVisibility() == View.GONE) {
                mInfoWindow.setVisibility(View.VISIBLE);
            }
            //根据当前中心点画圆，这是默认圆
            if (mFirstInit) {
                // The first finished move comes from onMapLoaded, so mMyAmapLoation is non-null
                // here. It records the center, shows the cached address and draws the default
                // circle.
                mFirstInit = false;
                mMapCenterPoint = cameraPosition.target;
                mAddressTv.setText(mMyAmapLoation.getAddress());
                showRangeMarker(mMapCenterPoint);

            } else if (mMoveCameraActionType == MOVE_BTN_ME) {
                // Marks the map as centered on the user, so further locate taps are ignored until
                // the map is moved away.
                mLocationType = MOVE_BTN_ME;
                mAddressTv.setText(mMyAmapLoation.getAddress());
                showRangeMarker(cameraPosition.target);
                mPoiSearchEdit.setText("");
            } else if (mMoveCameraActionType == MOVE_BTN_ZOOM) {

            } else if (mMoveCameraActionType == MOVE_BTN_RESULT) {//poi指定
                // A place pick keeps the title set in onActivityResult and does not
                // reverse-geocode; it re-enables the locate button.
                mLocationType = MOVE_BTN_NONE;
                showRangeMarker(cameraPosition.target);
            } else {//滑动地图选择范围
                // Only a move whose target differs exactly from the last center counts as a pan; a
                // move that leaves the center unchanged, such as a gesture zoom around the center,
                // keeps the current address.
                if (!((mMapCenterPoint.latitude == cameraPosition.target.latitude) && (mMapCenterPoint.longitude == cameraPosition.target.longitude))) {
                    mLocationType = MOVE_BTN_NONE;
                    mAddressTv.setText("正在获取地址信息..");
                    // Reverse-geocodes the new center within 200 m using AMap coordinates; the
                    // result arrives later in mGeoCodeListener, which replaces the placeholder
                    // text.
                    RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude), 200, GeocodeSearch.AMAP);
                    mGeocoderSearch.getFromLocationAsyn(query);
                    showRangeMarker(cameraPosition.target);
                    mPoiSearchEdit.setText("");
                }
            }

            // Resetting the flag makes the next unflagged move count as a drag. Syncing the zoom
            // and center lets the buttons step from the real zoom and lets the query use the last
            // center.
            mMoveCameraActionType = MOVE_BTN_NONE;
            mZoomLevel = cameraPosition.zoom;
            mMapCenterPoint = cameraPosition.target;
        }
    };

    /**
     * 请求根据输入的坐标查询返回的地址描述信息
     */
    public GeocodeSearch.OnGeocodeSearchListener mGeoCodeListener = new GeocodeSearch.OnGeocodeSearchListener() {

        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

            // 1000 is AMap search's success code; any other code, or a result without an address,
            // shows the failure text.
            if (rCode == 1000) {
                if (result != null && result.getRegeocodeAddress() != null) {
                    // The formatted address gets a "nearby" suffix, because the center point is
                    // only close to that address.
                    String addressName = result.getRegeocodeAddress().getFormatAddress() + "附近";
                    mAddressTv.setText(addressName);
                } else {
                    mAddressTv.setText("获取地址失败..");
                }
            } else {
                mAddressTv.setText("获取地址失败..");
            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult result, int rCode) {

        }
    };


    /**
     * 初始化View
     */
    private void initView() {
        mMyDrawerView = (MyDrawerView) findViewById(R.id.fake_bar);
    }


    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        // Each lifecycle callback is forwarded to the MapView so the map pauses, resumes and frees
        // its resources along with the activity.
        mMapView.onResume();
        super.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy() {
        // After this call the map and its circle must not be used.
        mMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the map's state into outState, which onCreate later passes back to
        // mMapView.onCreate.
        mMapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onLowMemory() {
        mMapView.onLowMemory();
        super.onLowMemory();
    }

}
