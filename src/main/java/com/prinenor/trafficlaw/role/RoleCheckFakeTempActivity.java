/*
 * Shows a map on which the user picks a point: the stored device location, a result from the POI
 * search screen, or wherever the map is panned to. For that point it shows an address line and a
 * fixed-radius circle. Each programmatic camera move first tags its cause in
 * mMoveCameraActionType. onCameraChangeFinish reads that tag to decide whether to refresh the
 * address, circle and search text, then resets it to MOVE_BTN_NONE. A bottom drawer holds three
 * mutually exclusive light switches, a flashing switch and a timer slide bar. The MapView needs
 * every activity lifecycle call forwarded to it.
 */
package com.prinenor.trafficlaw.role;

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
import com.prinenor.trafficlaw.utils.MathUtils;
import com.prinenor.trafficlaw.utils.ShowImageUtil;
import com.prinenor.trafficlaw.utils.TitleUtil;
import com.prinenor.trafficlaw.view.CheckSwitchButton;
import com.prinenor.trafficlaw.view.MyDrawerView;
import com.prinenor.trafficlaw.view.gbslide.GBSlideBar;
import com.prinenor.trafficlaw.view.gbslide.GBSlideBarAdapter;
import com.prinenor.trafficlaw.view.gbslide.GBSlideBarListener;

public class RoleCheckFakeTempActivity extends MyBaseFragmentActivity {

    private MapView mMapView;
    private AMap mAMap;
    private UiSettings mUiSettings;
    private TitleUtil mTitleUtil;
    private ImageView mButtonZoomIn;// 地图放大按钮
    private ImageView mButtonZoomOut;// 地图缩小按钮
    private ImageView mButtonMe;// 返回当前位置的按钮
    private LinearLayout mInfoWindow;
    private TextView mAddressTv;
    private ImageView mFixMaker;
    private EditText mPoiSearchEdit;

    private MyDrawerView mMyDrawerView;
    private TextView mDrawHandleTv;
    private ImageView mDrawHandleIv;

    private CheckSwitchButton mGreenBtn;
    private CheckSwitchButton mYellowBtn;
    private CheckSwitchButton mRedBtn;
    private CheckSwitchButton mTwinkleBtn;
    private Button mBtnSet;

    private GeocodeSearch mGeocoderSearch;
    private AMapLocation mMyAmapLoation;
    private Circle mRangeMarkerCircle;

    /**
     * Starts at 13 and is resynced from the camera after every move. The zoom buttons keep it
     * between ZOOM_MIN and ZOOM_MAX.
     */
    private float mZoomLevel = 13f;
    private final float ZOOM_MAX = 19f;
    private final float ZOOM_MIN = 3f;
    private LatLng mMapCenterPoint = null;

    // 首次初始化，标志，移动类型
    private boolean mFirstInit = true;
    /**
     * Tags for what caused the next camera move. mMoveCameraActionType is set just before
     * moveCamera. mLocationType records whether the centre is currently the user's own location,
     * which lets the locate button skip a move that would change nothing.
     */
    private int MOVE_BTN_ME = 0;
    private int MOVE_BTN_ZOOM = 1;
    private int MOVE_BTN_NONE = 2;
    private int MOVE_BTN_RESULT = 3;
    private int mMoveCameraActionType = MOVE_BTN_ME;
    private int mLocationType = MOVE_BTN_ME;
    private CircleOptions mCircleOptions = null;
    private int REQUEST_POI = 1;

    //计时器
    private GBSlideBar mGBSlideBar;
    private SlideAdapter mAdapter;
    private int mSlideIndex = 0;
    /**
     * Entry i pairs with label i in SlideAdapter.content; for example, index 2 is 10 and "10分钟".
     * mSlideIndex is the selected index.
     */
    private int[] mSlideValues = {
            0, 5, 10, 20, 30

    };

    // 灯光开关状态
    private int[] mLightType = new int[3];
    private boolean mIsFlashed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.role_activity_check_fake);
        // initView runs first because it builds the slide bar inside the drawer. initMapView then
        // finds the drawer's remaining views.
        initView();
        initMapView(savedInstanceState);
    }

    private void initMapView(Bundle savedInstanceState) {
        mMapView = (MapView) findViewById(R.id.main_map);
        // The AMap MapView must receive onCreate with the saved state before getMap is used.
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();
        mUiSettings = mAMap.getUiSettings();
        mTitleUtil = new TitleUtil(this);
        mTitleUtil.setCenterTvText("一键查伪");

        mUiSettings = mAMap.getUiSettings();
        mUiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setScaleControlsEnabled(false);

        mButtonZoomIn = (ImageView) findViewById(R.id.location_zoomin);
        mButtonZoomOut = (ImageView) findViewById(R.id.location_zoomout);
        mButtonMe = (ImageView) findViewById(R.id.location_user);
        mInfoWindow = (LinearLayout) findViewById(R.id.info_window);
        mAddressTv = (TextView) mInfoWindow.findViewById(R.id.my_address);
        mFixMaker = (ImageView) findViewById(R.id.fixed_marker);
        mPoiSearchEdit = (EditText) findViewById(R.id.poi_search_et);
        mMyDrawerView = (MyDrawerView) findViewById(R.id.fake_bar);

        mMyDrawerView.setOnPanelListener(mOnDrawerListener);
        mDrawHandleTv = (TextView) mMyDrawerView.findViewById(R.id.tv_handle);
        mDrawHandleIv = (ImageView) mMyDrawerView.findViewById(R.id.iv_handle);
        mGreenBtn = (CheckSwitchButton) mMyDrawerView.findViewById(R.id.green_light_sbtn);
        mYellowBtn = (CheckSwitchButton) mMyDrawerView.findViewById(R.id.yellow_light_sbtn);
        mRedBtn = (CheckSwitchButton) mMyDrawerView.findViewById(R.id.red_light_sbtn);
        mTwinkleBtn = (CheckSwitchButton) mMyDrawerView.findViewById(R.id.mode_light_sbtn);
        mBtnSet = (Button) mMyDrawerView.findViewById(R.id.btn_set);

        mMyDrawerView.setOpen(true, false);

        // One listener serves all four switches and tells them apart by view id.
        mGreenBtn.setOnCheckedChangeListener(mSwitchButtonListener);
        mYellowBtn.setOnCheckedChangeListener(mSwitchButtonListener);
        mRedBtn.setOnCheckedChangeListener(mSwitchButtonListener);
        mTwinkleBtn.setOnCheckedChangeListener(mSwitchButtonListener);

        mGeocoderSearch = new GeocodeSearch(this);
        mGeocoderSearch.setOnGeocodeSearchListener(mGeoCodeListener);

        MapInitMapListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful POI search result with data is handled; a cancelled search leaves the
        // map where it was.
        if (requestCode == REQUEST_POI && resultCode == RESULT_OK && data != null) {
            mMoveCameraActionType = MOVE_BTN_RESULT;
            mAddressTv.setText(data.getCharSequenceExtra("Title") + "(" + data.getCharSequenceExtra("AdName") + ")");
            mPoiSearchEdit.setText(mAddressTv.getText());
            // The current location, when known, is used as the fallback only if the result lacks
            // "Lat" or "Lon". Setting MOVE_BTN_RESULT before moving the camera stops the finish handler
            // from overwriting the POI address with a geocoded one.
            mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(data.getDoubleExtra("Lat", mMyAmapLoation == null ? 0 : mMyAmapLoation.getLatitude()), data.getDoubleExtra("Lon", mMyAmapLoation == null ? 0 : mMyAmapLoation.getLongitude()))));
        }
    }

    private void MapInitMapListener() {
        mAMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                mMyAmapLoation = MyApplication.getApp().getAppDBLocation();
                // The camera listener is registered only here, once a stored location with a
                // usable address exists. Before that, camera moves update nothing. The first-init
                // branch of the finish handler reads mMyAmapLoation, and it depends on this null
                // check.
                if (mFirstInit && mMyAmapLoation != null && MathUtils.isStringLegal(mMyAmapLoation.getAddress())) {
                    mAMap.setOnCameraChangeListener(mAmapCameraChangeListener);
                    mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mMyAmapLoation.getLatitude(), mMyAmapLoation.getLongitude()), mZoomLevel));
                }
            }
        });
        mButtonZoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Equality with ZOOM_MAX disables the button only when the level lands on it
                // exactly. For example, 18 steps to 19 and the zoom-in button is disabled.
                if (mZoomLevel < ZOOM_MAX) {
                    mZoomLevel++;
                    mButtonZoomOut.setEnabled(true);
                    // Tagging the move as a zoom keeps the info window visible. It also makes the
                    // finish handler leave the address and circle alone.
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
                if (mZoomLevel > ZOOM_MIN) {
                    // Mirrors zoom-in: for example, 4 steps to 3 and the zoom-out button is
                    // disabled, while zoom-in is enabled again.
                    mZoomLevel--;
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
                // Nothing happens when no location is known, or when the centre already is the
                // user's location (mLocationType is MOVE_BTN_ME).
                if (mMyAmapLoation != null && mLocationType != MOVE_BTN_ME) {
                    mMoveCameraActionType = MOVE_BTN_ME;
                    mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(mMyAmapLoation.getLatitude(), mMyAmapLoation.getLongitude())));
                }
            }
        });
        mPoiSearchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RoleCheckFakeTempActivity.this, RoleMapPoiSearchActivity.class);
                // The result comes back through onActivityResult under REQUEST_POI.
                startActivityForResult(intent, REQUEST_POI);
            }
        });
        mBtnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void showRangeMarker(LatLng point) {
        // The circle is created once and afterwards only moved, so the map never holds more than
        // one range circle from this code. AMap circle radii are in metres, so 2500 is 2.5 km.
        if (mRangeMarkerCircle == null) {
            mCircleOptions = new CircleOptions().
                    center(point).
                    fillColor(getResources().getColor(R.color.range_marker_c)).
                    strokeColor(getResources().getColor(R.color.transparent)).
                    visible(true).zIndex(9).radius(2500);
            mRangeMarkerCircle = mAMap.addCircle(mCircleOptions);
        } else {
            mRangeMarkerCircle.setCenter(point);
        }
    }

    private void initView() {
        mMyDrawerView = (MyDrawerView) findViewById(R.id.fake_bar);
        mGBSlideBar = (GBSlideBar) mMyDrawerView.findViewById(R.id.gbslidebar);
        // Five drawables match the five content labels. getCount returns the drawable count, so
        // content and the text colours must each have at least that many entries.
        mAdapter = new SlideAdapter(getResources(),
                new int[]{
                        R.drawable.slide_bar_thumb_drawable,
                        R.drawable.slide_bar_thumb_drawable,
                        R.drawable.slide_bar_thumb_drawable,
                        R.drawable.slide_bar_thumb_drawable,
                        R.drawable.slide_bar_thumb_drawable
                });
        mAdapter.setTextColor(new int[]{
                Color.parseColor("#7db7f7"),
                Color.parseColor("#7db7f7"),
                Color.parseColor("#7db7f7"),
                Color.parseColor("#7db7f7"),
                Color.parseColor("#7db7f7")
        });
        mGBSlideBar.setAdapter(mAdapter);
        // Index 0 selects the "0" label at start.
        mGBSlideBar.setPosition(mSlideIndex);
        mGBSlideBar.setOnGbSlideBarListener(new GBSlideBarListener() {
            @Override
            public void onPositionSelected(int position) {
                // Only the index is stored; its minutes value comes from mSlideValues.
                mSlideIndex = position;
            }
        });
    }

    @Override
    public void onResume() {
        // MapView needs each lifecycle callback forwarded so it can pause, resume, save and
        // release its map.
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
        mMapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    private CompoundButton.OnCheckedChangeListener mSwitchButtonListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.green_light_sbtn:
                    // Checking green disables yellow and red, so at most one colour can be on.
                    // Unchecking it enables them again.
                    if (isChecked) {
                        mYellowBtn.setEnabled(false);
                        mRedBtn.setEnabled(false);
                        // Green is stored at index 2, not 0.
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
                    // The flashing switch works apart from the colour switches and disables none
                    // of them.
                    if (isChecked) {
                        mIsFlashed = true;
                    } else {
                        mIsFlashed = false;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private MyDrawerView.OnDrawerListener mOnDrawerListener = new MyDrawerView.OnDrawerListener() {
        @Override
        public void onDrawerClosed(MyDrawerView panel) {
            // The handle arrow and hint text flip to match the drawer state.
            ShowImageUtil.setImageSrc("", R.drawable.arrow_double_up, mDrawHandleIv);
            mDrawHandleTv.setText("点击此处展开");
        }

        @Override
        public void onDrawerOpened(MyDrawerView panel) {
            ShowImageUtil.setImageSrc("", R.drawable.arrow_double_down, mDrawHandleIv);
            mDrawHandleTv.setText("点击此处收起");
        }
    };

    public GeocodeSearch.OnGeocodeSearchListener mGeoCodeListener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
            // Only rCode 1000 with a non-null address counts as a result. Any other outcome shows
            // the failure text in place of the "getting address" message.
            if (rCode == 1000 && result != null && result.getRegeocodeAddress() != null) {
                // The "附近" suffix marks the address as near the point rather than at it.
                String addressName = result.getRegeocodeAddress().getFormatAddress() + "附近";
                mAddressTv.setText(addressName);
            } else {
                mAddressTv.setText("获取地址失败..");
            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult result, int rCode) {
        }
    };

    private AMap.OnCameraChangeListener mAmapCameraChangeListener = new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            // The address window hides while the map moves, except during a zoom, which keeps the
            // centre and so the address too.
            if (mMoveCameraActionType != MOVE_BTN_ZOOM) {
                mInfoWindow.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            // The window comes back after every move, including zooms.
            if (mInfoWindow.getVisibility() == View.GONE) {
                mInfoWindow.setVisibility(View.VISIBLE);
            }
            if (mFirstInit) {
                // The first move is the one issued in onMapLoaded. Its target becomes the
                // reference centre, and the stored address is shown without a geocode request.
                mFirstInit = false;
                mMapCenterPoint = cameraPosition.target;
                mAddressTv.setText(mMyAmapLoation.getAddress());
                showRangeMarker(mMapCenterPoint);

            } else if (mMoveCameraActionType == MOVE_BTN_ME) {
                // The centre is now the user's location, which disables the locate button's move
                // until the map leaves it again. The search text is cleared because it no longer
                // names the centre.
                mLocationType = MOVE_BTN_ME;
                mAddressTv.setText(mMyAmapLoation.getAddress());
                showRangeMarker(cameraPosition.target);
                mPoiSearchEdit.setText("");

            } else if (mMoveCameraActionType == MOVE_BTN_ZOOM) {
                // 仅缩放时不刷新地址和范围标记
            } else if (mMoveCameraActionType == MOVE_BTN_RESULT) {
                mLocationType = MOVE_BTN_NONE;
                showRangeMarker(cameraPosition.target);

            } else if (mMapCenterPoint.latitude != cameraPosition.target.latitude
                    || mMapCenterPoint.longitude != cameraPosition.target.longitude) {
                mLocationType = MOVE_BTN_NONE;
                mAddressTv.setText("正在获取地址信息..");
                // The reverse geocode searches 200 around the new centre in AMap coordinates. Its
                // answer arrives later in mGeoCodeListener, which replaces the loading text.
                RegeocodeQuery query = new RegeocodeQuery(
                        new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude), 200, GeocodeSearch.AMAP);
                mGeocoderSearch.getFromLocationAsyn(query);
                showRangeMarker(cameraPosition.target);
                mPoiSearchEdit.setText("");
            }
            // The tag is reset so the next move counts as a user pan unless a button tags it.
            // Copying the zoom in also picks up pinch zooms, so the button bounds check against
            // the real level.
            mMoveCameraActionType = MOVE_BTN_NONE;
            mZoomLevel = cameraPosition.zoom;
            mMapCenterPoint = cameraPosition.target;
        }
    };

    /**
     * Supplies the slide bar with one thumb drawable, one label and one text colour per stop.
     */
    public class SlideAdapter implements GBSlideBarAdapter {

        protected StateListDrawable[] mItems;

        protected String[] content = {"0", "5分钟", "10分钟", "20分钟", "30分钟"};

        protected int[] textColor;

        public SlideAdapter(Resources resources, int[] items) {
            int size = items.length;
            mItems = new StateListDrawable[size];
            for (int i = 0; i < size; i++) {
                Drawable drawable = resources.getDrawable(items[i]);
                // A plain drawable is wrapped with an empty state set, which matches every state,
                // so getItem always returns a StateListDrawable.
                if (drawable instanceof StateListDrawable) {
                    mItems[i] = (StateListDrawable) drawable;
                } else {
                    mItems[i] = new StateListDrawable();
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
            // position must be below content.length (five labels), or an
            // ArrayIndexOutOfBoundsException is thrown.
            return content[position];
        }

        @Override
        public StateListDrawable getItem(int position) {
            return mItems[position];
        }

        @Override
        public int getTextColor(int position) {
            // textColor is null until setTextColor has been called, so the colours must be set
            // before the bar asks for them.
            return textColor[position];
        }

        public void setTextColor(int[] color) {
            // The array is stored as given, not copied.
            textColor = color;
        }

    }
}
