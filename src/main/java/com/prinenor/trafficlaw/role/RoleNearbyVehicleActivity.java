/*
 * Shows vehicles within 2500 metres of a point on an AMap map and lets the user move that point.
 * The point can come from the device location (EventBus location events or the app's cached
 * location), from dragging the map, or from a place chosen in a search screen. Each trigger sets
 * mMoveCameraActionType before moving the camera, and onCameraChangeFinish reads that type to
 * decide whether to reverse-geocode, re-query vehicles and move the range circle. Vehicle queries
 * run through CommonHttpTask: the parsed reply replaces the vehicle markers on the UI thread, then
 * onPostExecute updates the count shown in the info window.
 */
package com.prinenor.trafficlaw.role;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.prinenor.trafficlaw.Interface.SelfHttpCallBackHandler;
import com.prinenor.trafficlaw.MyApplication;
import com.prinenor.trafficlaw.MyBaseFragmentActivity;
import com.prinenor.trafficlaw.R;
import com.prinenor.trafficlaw.RangeCarListActivity;
import com.prinenor.trafficlaw.VehicleDetailActivity;
import com.prinenor.trafficlaw.data.rangeveh.RangeVehicleDataModel;
import com.prinenor.trafficlaw.data.rangeveh.RangeVehicleTipModel;
import com.prinenor.trafficlaw.task.CommonHttpTask;
import com.prinenor.trafficlaw.utils.ErrorCodeUtil;
import com.prinenor.trafficlaw.utils.MathUtils;
import com.prinenor.trafficlaw.utils.StringUtils;
import com.prinenor.trafficlaw.utils.TimeUtils;
import com.prinenor.trafficlaw.utils.TitleUtil;
import com.prinenor.trafficlaw.view.DialogVieh;
import com.prinenor.trafficlaw.global.GlobalConstants;
import com.prinenor.trafficlaw.global.GlobalUrl;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoleNearbyVehicleActivity extends MyBaseFragmentActivity {
	private TitleUtil mTitleUtil;
	// 俯视图范围
	private final float ZOOM_MAX = 19.0f;
	private final float ZOOM_MIN = 3.0f;
	/**
	 * Starts at 13 and the zoom buttons change it one whole level at a time between ZOOM_MIN and
	 * ZOOM_MAX; every finished camera move then overwrites it with the map's actual zoom.
	 */
	private float mZoomLevel = 13.0f;
	// 地图UI
	private MapView mMapView;
	private AMap mAMap;
	private ImageView mButtonZoomIn;
	private ImageView mButtonZoomOut;
	private ImageView mButtonMe;
	// 我的位置定位
	private AMapLocation mMyAmapLoation;
	// 动态可移动固定的地图Marker
	private ImageView mFixMaker;
	// 地址搜索
	private EditText mPoiSearchEdit;
	/**
	 * Camera target recorded at the end of each finished move; the MOVE case compares the next
	 * target against it, and location events re-centre on it while a selected point is shown.
	 */
	private LatLng mMapCenterPoint = null;
	// 信息窗口
	private LinearLayout mInfoWindow;
	private RelativeLayout mVehicleNumLayout;
	private TextView mVehicleNum;
	private TextView mCurrentAddress;
	private TextView mVehicleTitle;
	// 地图中心是否第一次初始化
	private boolean mFirstInit = true;
	// 车辆Marker
	private List<Marker> mVehicleMarkerList;
	private BitmapDescriptor mVehicleMarkerImg = null;
	// 地址搜索
	private GeocodeSearch mGeocoderSearch;
	private final String TAG = ".TransportNewActivity";

	// ======================== 地图参数
	private final int MOVE_ACTION_TYPE_INIT = 0;
	private final int MOVE_ACTION_TYPE_CLICK_ZOOM = 1;
	private final int MOVE_ACTION_TYPE_CLICK_ME = 2;
	private final int MOVE_ACTION_TYPE_REPEART = 3;
	private final int MOVE_ACTION_TYPE_MOVE = 4;
	private final int MOVE_ACTION_TYPE_RESULT = 5;

	// 区域变化事件方式
	private int mMoveCameraActionType = MOVE_ACTION_TYPE_INIT;

	/**
	 * ME means the map follows the device location; SELECT means it holds a point the user dragged
	 * to or searched for, and location updates then only re-centre on mMapCenterPoint.
	 */
	private final int LOCATION_TYPE_ME = 0;
	private final int LOCATION_TYPE_SELECT = 1;
	private int mLocationSelectType = LOCATION_TYPE_ME;
	private UiSettings mUiSettings;
	// 地图是否在移动
	private boolean mIsCameraOnmove = false;
	private boolean mDataReturnSucess = false;
	/**
	 * At most one vehicle query is kept; starting a new one or destroying the activity cancels it.
	 */
	private CommonHttpTask mHttpRequestTask;

	// 围栏
	private Circle mRangeMarkerCircle;

	private CircleOptions mCircleOptions = null;

	private int REQUEST_POI = 1;

	// 点击车辆弹框
	private DialogVieh dv = null;

	private static final int TIME_UNIT = 1000 * 3600;
	/**
	 * Set on the UI thread when the server reports an expired session, then consumed once in
	 * onPostExecute, which shows the login action and clears it.
	 */
	private boolean mIsTokenDismiss = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.role_activity_nearby_vehicle);
		initView(savedInstanceState);
		// Lets onEventMainThread receive posted AMapLocation events; paired with the unregister at
		// the start of onDestroy.
		EventBus.getDefault().register(this);
	}

	private void initView(Bundle savedInstanceState) {
		mTitleUtil = new TitleUtil(this);
		mTitleUtil.setCenterTvText("附近的车");
		mTitleUtil.setLeftIvClickListener(null);

		mMapView = (MapView) findViewById(R.id.main_map);
		// 必须要写

		mMapView.onCreate(savedInstanceState);
		// 地图初始化
		mAMap = mMapView.getMap();
		mUiSettings = mAMap.getUiSettings();
		mUiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
		mUiSettings.setZoomControlsEnabled(false);
		mUiSettings.setScaleControlsEnabled(false);
		// 地图UI
		mButtonZoomIn = (ImageView) findViewById(R.id.location_zoomin);
		mButtonZoomOut = (ImageView) findViewById(R.id.location_zoomout);
		mButtonMe = (ImageView) findViewById(R.id.location_user);
		mInfoWindow = (LinearLayout) findViewById(R.id.info_window);
		mVehicleNumLayout = (RelativeLayout) mInfoWindow.findViewById(R.id.car_num_layout);
		// Tapping the vehicle count opens the list screen; the tap does nothing when the count
		// reads "0".
		mVehicleNumLayout.setOnClickListener(infoWindowListener);
		mVehicleNum = (TextView) findViewById(R.id.car_num);
		mCurrentAddress = (TextView) findViewById(R.id.my_address);
		mVehicleTitle = (TextView) findViewById(R.id.my_title);
		mFixMaker = (ImageView) findViewById(R.id.fixed_marker);
		mPoiSearchEdit = (EditText) findViewById(R.id.poi_search_et);
		// 车辆Marker图片
		mVehicleMarkerImg = BitmapDescriptorFactory.fromResource(R.drawable.car_img);
		// geo搜索
		mGeocoderSearch = new GeocodeSearch(this);
		mGeocoderSearch.setOnGeocodeSearchListener(mGeoCodeListener);

		mVehicleMarkerList = new ArrayList<Marker>();

		// Registers the map-loaded, zoom, my-location and search listeners; the camera listener is
		// added later, only when a usable location first centres the map.
		MapInitMapListener();
	}

	/**
	 * 显示范围圆圈
	 * 
	 * @param point
	 */
	private void showRangeMarker(LatLng point) {
		// The circle is created once and then only moved; its 2500 metre radius matches the Radius
		// sent in startRequestVehicleInfo.
		if (mRangeMarkerCircle == null) {
			mCircleOptions = new CircleOptions().center(point).fillColor(getResources().getColor(R.color.range_marker_c))
					.strokeColor(getResources().getColor(R.color.transparent)).visible(true).zIndex(9f).radius(2500);
			mRangeMarkerCircle = mAMap.addCircle(mCircleOptions);
		} else {
			mRangeMarkerCircle.setCenter(point);
		}
	}

	/**
	 * 地址信息回调
	 */
	public GeocodeSearch.OnGeocodeSearchListener mGeoCodeListener = new GeocodeSearch.OnGeocodeSearchListener() {
		@Override
		public void onRegeocodeSearched(RegeocodeResult rResult, int rCode) {
			// Only result code 1000 with a non-null address counts as success; every other outcome
			// shows the failure text in place of the address.
			if (rCode == 1000 && rResult != null && rResult.getRegeocodeAddress() != null) {
				String addressName = rResult.getRegeocodeAddress().getFormatAddress() + "附近";
				mCurrentAddress.setText(addressName);
			} else {
				mCurrentAddress.setText("获取地址失败..");
			}
		}

		@Override
		public void onGeocodeSearched(GeocodeResult result, int rCode) {
		}
	};

	private View.OnClickListener infoWindowListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (!mVehicleNum.getText().equals("0")) {
				// The list screen gets no intent extras; it reads the vehicle maps that
				// saveDataForIntent stores in the application object.
				saveDataForIntent();
				Intent in = new Intent(RoleNearbyVehicleActivity.this, RangeCarListActivity.class);
				startActivity(in);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_POI && resultCode == RESULT_OK && data != null) {
			// RESULT makes the next finished move re-query and circle the chosen point, and mark
			// it as SELECT, without reverse-geocoding over the title just set.
			mMoveCameraActionType = MOVE_ACTION_TYPE_RESULT;
			mCurrentAddress.setText(data.getCharSequenceExtra("Title") + "(" + data.getCharSequenceExtra("AdName") + ")");
			mPoiSearchEdit.setText(mCurrentAddress.getText());
			// When the result lacks coordinates the current location, when known, is used as fallback.
			mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(data.getDoubleExtra("Lat", mMyAmapLoation == null ? 0 : mMyAmapLoation.getLatitude()), data.getDoubleExtra(
					"Lon", mMyAmapLoation == null ? 0 : mMyAmapLoation.getLongitude()))));
		}
	}

	/**
	 * Location信息变化事件
	 * 
	 * @param location
	 */
	public void onEventMainThread(AMapLocation location) {
		// The latest fix is always kept so the my-location button can use it. The first fix whose
		// address passes isStringLegal attaches the camera listener and centres the map; after
		// that, SELECT mode snaps back to the held point and ME mode follows the new fix. In both
		// cases REPEART makes the finish handler re-query there.
		mMyAmapLoation = location;
		if (!mIsCameraOnmove) { // 地图初始化
			if (mFirstInit && mMyAmapLoation != null && MathUtils.isStringLegal(mMyAmapLoation.getAddress())) {
				mAMap.setOnCameraChangeListener(mAmapCameraChangeListener);
				mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mMyAmapLoation.getLatitude(), mMyAmapLoation.getLongitude()), mZoomLevel));
				mCurrentAddress.setText(mMyAmapLoation.getAddress());
			} else if (mLocationSelectType == LOCATION_TYPE_SELECT) {
				if (mMapCenterPoint != null) {
					mMoveCameraActionType = MOVE_ACTION_TYPE_REPEART;
					mAMap.moveCamera(CameraUpdateFactory.changeLatLng(mMapCenterPoint));
				}
			} else if (mMyAmapLoation != null) {
				mMoveCameraActionType = MOVE_ACTION_TYPE_REPEART;
				mCurrentAddress.setText(mMyAmapLoation.getAddress());
				mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(mMyAmapLoation.getLatitude(), mMyAmapLoation.getLongitude())));
			}
		}
	}

	private SelfHttpCallBackHandler mTaskCallBack = new SelfHttpCallBackHandler() {
		@Override
		public void onSuccessBackGround(String returnStr) {
			// Runs on the background thread, so only parsing happens here; markers are touched
			// only inside the posted Runnable.
			Gson gson = new Gson();

			final RangeVehicleTipModel jsonData = gson.fromJson(returnStr, RangeVehicleTipModel.class);
			// The markers and their list belong to the map on the main thread; onPostExecute runs after this.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Three outcomes: success with vehicles replaces all markers, success with
					// none clears them, and failure clears them and may flag an expired session.
					if (jsonData.IsSuccess) {

						if (jsonData.ReturnValue != null && jsonData.ReturnValue.length > 0) {
							mDataReturnSucess = true;
							// 删除旧车辆
							for (int n = 0; n < mVehicleMarkerList.size(); n++) {
								mVehicleMarkerList.get(n).remove();
							}
							mVehicleMarkerList.clear();
							for (int i = 0; i < jsonData.ReturnValue.length; i++) {
								MarkerOptions markerOptions = new MarkerOptions();
								markerOptions.setFlat(true);
								markerOptions.anchor(0.5f, 0.5f);
								markerOptions.icon(mVehicleMarkerImg);
								markerOptions.position(new LatLng(jsonData.ReturnValue[i].Lat, jsonData.ReturnValue[i].Lon));
								markerOptions.perspective(true);
								markerOptions.zIndex(12.0f);
								Marker cMarker = mAMap.addMarker(markerOptions);
						
								// Each marker is turned by the negated Direction value and carries
								// a MarkerObject wrapping its data record, which the click dialog
								// and saveDataForIntent read back through getObject.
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

						// 返回code是token过期时做标记
						if (jsonData.ReturnCode != null && jsonData.ReturnCode.equals(GlobalConstants.LOGIN_SEESION_ERROR)) {
							mIsTokenDismiss = true;
						}
					}
				}
			});
		}

		@Override
		public void onFailBackGround(int statusCode, String responseString) {

			// A transport failure only resets the flag; markers from the previous query stay on
			// the map.
			mDataReturnSucess = false;
		}

		@Override
		public void onPostExecute(int statusCode, String responseString) {
			// Status 0 is read as success and the count comes from the marker list, e.g. 3 markers
			// show "3" and "…有3辆车"; any other status shows 0 and the failure title.
			if (statusCode == 0) {
				mVehicleNum.setText(String.valueOf(mVehicleMarkerList.size()));
				mVehicleTitle.setText("半径2500米内有" + String.valueOf(mVehicleMarkerList.size()) + "辆车");
			} else {
				mVehicleNum.setText("0");
				mVehicleTitle.setText("获取车辆信息失败..");
			}

			if (mIsTokenDismiss) {
				ErrorCodeUtil.ReturnCodeAction(RoleNearbyVehicleActivity.this, GlobalConstants.LOGIN_SEESION_ERROR, "登录TOKEN过期!");
				mIsTokenDismiss = false;
			}
		}
	};

	/**
	 * 地图变化监听回调类
	 */
	private AMap.OnCameraChangeListener mAmapCameraChangeListener = new AMap.OnCameraChangeListener() {

		@Override
		public void onCameraChange(CameraPosition position) {
			// The info window is hidden only for INIT, MOVE and CLICK_ME moves; zoom, repeat and
			// search-result moves keep it visible.
			mIsCameraOnmove = true;
			// 初始化、拖动或点击我的位置时隐藏信息窗口
			switch (mMoveCameraActionType) {
			case MOVE_ACTION_TYPE_INIT:
				mInfoWindow.setVisibility(View.GONE);
				break;
			case MOVE_ACTION_TYPE_MOVE:
				mInfoWindow.setVisibility(View.GONE);
				break;
			case MOVE_ACTION_TYPE_CLICK_ME:
				mInfoWindow.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}

		// 地图位移动作回调
		@Override
		public void onCameraChangeFinish(CameraPosition position) {
			mIsCameraOnmove = false;
			// Shown again whenever a move ends, whichever case hid it.
			if (mInfoWindow.getVisibility() == View.GONE) {
				mInfoWindow.setVisibility(View.VISIBLE);
			}
			if (mFirstInit) { // 地图初始化载入
				// On the first finished move the type is still INIT, so this only seeds the centre
				// before the switch runs.
				mFirstInit = false;
				mMapCenterPoint = position.target;
			}

			switch (mMoveCameraActionType) {
			case MOVE_ACTION_TYPE_INIT: // 地图初始化载入
				mVehicleNum.setText("0");
				mVehicleTitle.setText("正在获取车辆数...");
				mCurrentAddress.setText(mMyAmapLoation.getAddress());
				startRequestVehicleInfo(position.target);
				showRangeMarker(position.target);
				mMoveCameraActionType = MOVE_ACTION_TYPE_MOVE;
				mLocationSelectType = LOCATION_TYPE_ME;
				break;
			case MOVE_ACTION_TYPE_CLICK_ZOOM:
				mMoveCameraActionType = MOVE_ACTION_TYPE_MOVE;
				break;
			case MOVE_ACTION_TYPE_CLICK_ME: // 用户点击位置事件
				mVehicleNum.setText("0");
				mVehicleTitle.setText("正在获取车辆数...");
				mCurrentAddress.setText(mMyAmapLoation.getAddress());
				startRequestVehicleInfo(position.target);
				showRangeMarker(position.target);
				mPoiSearchEdit.setText("");
				mMoveCameraActionType = MOVE_ACTION_TYPE_MOVE;
				mLocationSelectType = LOCATION_TYPE_ME;
				break;
			case MOVE_ACTION_TYPE_REPEART:
				startRequestVehicleInfo(position.target);
				showRangeMarker(position.target);
				mMoveCameraActionType = MOVE_ACTION_TYPE_MOVE;
				break;
			case MOVE_ACTION_TYPE_MOVE:
				// Work happens only when the target really moved; a move that ends on the same
				// target triggers no geocode and no query. The reverse geocode uses a 200 metre
				// radius in AMap coordinates, and its listener later fills in the address.
				if (mMapCenterPoint.latitude != position.target.latitude || mMapCenterPoint.longitude != position.target.longitude) {
					mLocationSelectType = LOCATION_TYPE_SELECT;
					mVehicleNum.setText("0");
					mVehicleTitle.setText("正在获取车辆数...");
					mCurrentAddress.setText("正在获取地址信息...");
					mPoiSearchEdit.setText("");
					RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(position.target.latitude, position.target.longitude), 200, GeocodeSearch.AMAP);
					mGeocoderSearch.getFromLocationAsyn(query);
					startRequestVehicleInfo(position.target);
					showRangeMarker(position.target);
				}
				break;
			case MOVE_ACTION_TYPE_RESULT:
				// The address is left alone here because onActivityResult already filled it from
				// the chosen place.
				startRequestVehicleInfo(position.target);
				showRangeMarker(position.target);
				mVehicleNum.setText("0");
				mVehicleTitle.setText("正在获取车辆数...");
				mLocationSelectType = LOCATION_TYPE_SELECT;
				mMoveCameraActionType = MOVE_ACTION_TYPE_MOVE;
				break;
			default:
				break;
			}
			// Recorded after the switch so the MOVE comparison above sees the previous centre, not
			// the current one.
			mZoomLevel = position.zoom;
			mMapCenterPoint = position.target;
		}
	};

	/**
	 * 保存车辆数据供车辆列表页使用
	 */
	private void saveDataForIntent() {
		// Builds one map per marker in marker order for the list screen. GpsTime is multiplied by
		// 1000 (e.g. 1500000000 becomes 1500000000000), missing phone and place text fall back to
		// "" and "未定位", and FrontDoor true becomes "未密闭".
		List<Map<String, Object>> mvehicleList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < mVehicleMarkerList.size(); i++) {
			MarkerObject dataObject = (MarkerObject) mVehicleMarkerList.get(i).getObject();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Direction", dataObject.Data.Direction);
			map.put("VehicleNo", dataObject.Data.VehicleNo);
			map.put("PhoneNum", StringUtils.getVauleString(dataObject.Data.PhoneNum, ""));
			map.put("GpsTime", dataObject.Data.GpsTime * 1000L);
			map.put("PoiInfo", StringUtils.getVauleString(dataObject.Data.PoiInfo, "未定位"));
			if (dataObject.Data.FrontDoor) {
				map.put("FrontDoor", "未密闭");
			} else {
				map.put("FrontDoor", "密闭");
			}
			mvehicleList.add(map);
		}
		MyApplication.getApp().setMapVehicleGpsListDta(mvehicleList);
	}

	/**
	 * 请求车辆信息
	 * 
	 * @param geopoint
	 */
	private void startRequestVehicleInfo(LatLng geopoint) {
		// Cancelling first keeps a slow reply for an old centre from replacing markers after the
		// map has moved on.
		if (mHttpRequestTask != null) {
			mHttpRequestTask.cancel(true);
		}
		Gson gson = new Gson();
		HttpRequestEntity param = new HttpRequestEntity();
		param.Lon = geopoint.longitude;
		param.Lat = geopoint.latitude;
		// Fixed at 2500 so the query area matches the drawn circle and the count title.
		param.Radius = 2500;
		mHttpRequestTask = new CommonHttpTask(GlobalUrl.VEHICLE_RANGE_QUERY_URL, gson.toJson(param), mTaskCallBack);
		mHttpRequestTask.execute();
	}

	/**
	 * 点击Marker回调
	 */
	private AMap.OnMarkerClickListener mAMapMarkerListener = new AMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			// The only markers this activity adds are vehicle markers carrying a MarkerObject, so
			// the cast relies on that.
			MarkerObject obj = (MarkerObject) marker.getObject();
			final RangeVehicleDataModel data = obj.Data;
			String sill = "";
			if(obj.Data.IsIllegal){
				sill = "是";
			}else{
				sill = "否";
			}
			dv = new DialogVieh(RoleNearbyVehicleActivity.this, new DialogVieh.CommonDialogListener() {
				@Override
				public void onOK() {
					Gson gson = new Gson();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put(GlobalConstants.VEHICLE_NO_KEY, data.VehicleNo);
					// The detail screen receives a JSON map of the vehicle number and PhoneNum
					// under the global vehicle and device keys.
					map.put(GlobalConstants.DEVICE_NO_KEY, data.PhoneNum);
					Intent in = new Intent(RoleNearbyVehicleActivity.this, VehicleDetailActivity.class);
					in.putExtra("data", gson.toJson(map));
					startActivity(in);
				}

				@Override
				public void onCancel() {
				}
			}, StringUtils.getVauleString(data.VehicleNo, "未知车牌"), "", "状态 : " + StringUtils.getVauleString(data.VehicleStatus, "未知"),
					"里程 : " + data.Mileage / 1000 + "/km", "速度 : " + data.Speed + "km/h", "是否黑车 : "+sill, TimeUtils
							.getTime((long) data.GpsTime * 1000), data.PoiInfo);
			dv.setCancelable(false);
			dv.show();
			// Returning true consumes the click, so the map does not also run its default marker
			// handling.
			return true;
		}
	};

	/**
	 * 地图初始回调监听
	 */
	private void MapInitMapListener() {
		// 地图初始化完成回调
		mAMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
			@Override
			public void onMapLoaded() {
				// Uses the location cached in the application so the map can centre before any
				// EventBus location arrives; the centring condition matches the first branch of
				// onEventMainThread.
				mMyAmapLoation = MyApplication.getApp().getAppDBLocation();
				mAMap.setOnMarkerClickListener(mAMapMarkerListener);
				if (mFirstInit && mMyAmapLoation != null && MathUtils.isStringLegal(mMyAmapLoation.getAddress())) {
					mAMap.setOnCameraChangeListener(mAmapCameraChangeListener);
					mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mMyAmapLoation.getLatitude(), mMyAmapLoation.getLongitude()), mZoomLevel));
					mCurrentAddress.setText(mMyAmapLoation.getAddress());
				}
			}
		});
		// 放大
		mButtonZoomIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// E.g. at 18 a tap moves to 19 and disables this button; CLICK_ZOOM keeps the info
				// window shown and only resets the type to MOVE when the zoom finishes, with no
				// re-query.
				if (mZoomLevel < ZOOM_MAX) {
					mZoomLevel++;
					mButtonZoomOut.setEnabled(true);
					mMoveCameraActionType = MOVE_ACTION_TYPE_CLICK_ZOOM;
					mAMap.moveCamera(CameraUpdateFactory.zoomTo(mZoomLevel));
					if (mZoomLevel == ZOOM_MAX)
						mButtonZoomIn.setEnabled(false);
				}
			}
		});
		// 缩小
		mButtonZoomOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors zoom-in: reaching 3 disables this button, and any step re-enables the
				// zoom-in button.
				if (mZoomLevel > ZOOM_MIN) {
					mMoveCameraActionType = MOVE_ACTION_TYPE_CLICK_ZOOM;
					mZoomLevel--;
					mButtonZoomIn.setEnabled(true);
					mAMap.moveCamera(CameraUpdateFactory.zoomTo(mZoomLevel));
					if (mZoomLevel == ZOOM_MIN)
						mButtonZoomOut.setEnabled(false);
				}
			}
		});
		// 移动至当前位置
		mButtonMe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only with a known fix, while a selected point is shown, and when no
				// my-location move is already pending; the finish handler then re-queries and
				// switches back to ME.
				if (mMyAmapLoation != null && mLocationSelectType != LOCATION_TYPE_ME && mMoveCameraActionType != MOVE_ACTION_TYPE_CLICK_ME) {
					mMoveCameraActionType = MOVE_ACTION_TYPE_CLICK_ME;
					mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(mMyAmapLoation.getLatitude(), mMyAmapLoation.getLongitude())));
				}
			}
		});

		// 地址搜索控制
		mPoiSearchEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen place comes back through onActivityResult under REQUEST_POI.
				Intent intent = new Intent(RoleNearbyVehicleActivity.this, RoleMapPoiSearchActivity.class);
				startActivityForResult(intent, REQUEST_POI);
			}
		});
	}

	@Override
	public void onResume() {
		// 必须要写
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		// 必须要写
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onLowMemory() {
		// Forwards the low-memory callback so the map view can release its own resources.
		mMapView.onLowMemory();
		super.onLowMemory();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 必须要写 保存地图当前状态
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		// 必须要写
		EventBus.getDefault().unregister(this);
		// Cancelling stops a late reply from adding markers to a map that is being destroyed.
		if (mHttpRequestTask != null) {
			mHttpRequestTask.cancel(true);
		}
		// The marker bitmap is released before the map view, and the field is cleared so nothing
		// here can reuse it.
		mVehicleMarkerImg.recycle();
		mVehicleMarkerImg = null;
		mMapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * Body of the vehicle range query, serialized by Gson in startRequestVehicleInfo.
	 */
	private class HttpRequestEntity {
		public double Lat;
		public double Lon;
		public int Radius;
	}

	/**
	 * Attached to each vehicle marker so its data record can be read back from the Marker.
	 */
	private class MarkerObject {
		public RangeVehicleDataModel Data;
	}
}
