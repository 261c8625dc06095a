/*
 * Shows a map of construction sites within 2500 m of the map centre. If a stored location with an
 * address is available, the map centres there once it loads. Each camera move that settles is then
 * handled by onCameraChangeFinish according to what started it (first load, zoom button,
 * my-location button, drag or search result). Depending on that cause, it requests sites for the
 * new centre through CommonHttpTask, moves the range circle and may reverse-geocode the address.
 * Click handlers and onActivityResult set mMoveCameraActionType before moving the camera, and the
 * finish handler reads it and leaves it at MOVE. The HTTP callback replaces the site markers and
 * sets the count; tapping the count opens a list, and tapping a marker opens a dialog leading to
 * the site detail screen.
 */
package com.prinenor.trafficlaw.role;

import android.app.Activity;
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
import com.prinenor.trafficlaw.data.site.SiteDataModel;
import com.prinenor.trafficlaw.data.site.SiteTopModel;
import com.prinenor.trafficlaw.task.CommonHttpTask;
import com.prinenor.trafficlaw.utils.ErrorCodeUtil;
import com.prinenor.trafficlaw.utils.MathUtils;
import com.prinenor.trafficlaw.utils.StringUtils;
import com.prinenor.trafficlaw.utils.TitleUtil;
import com.prinenor.trafficlaw.view.DialogVieh;
import com.prinenor.trafficlaw.global.GlobalConstants;
import com.prinenor.trafficlaw.global.GlobalUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 附近的工地
 */
public class RoleNearbySiteActivity extends MyBaseFragmentActivity {

	private static final int TIME_UNIT = 3600000;

	private TitleUtil mTitleUtil;//标题布局

	private MapView mMapView;
	private AMap mAMap; // 地图对象
	private UiSettings mUiSettings;

	private ImageView mButtonZoomIn;
	private ImageView mButtonZoomOut;
	private ImageView mButtonMe;
	/**
	 * Starts at 13 and is stepped by the zoom buttons between ZOOM_MIN and ZOOM_MAX. It is
	 * overwritten with the camera's real zoom after every settled move, so button steps start from
	 * the zoom left by gestures.
	 */
	private float mZoomLevel = 13;
	private final float ZOOM_MAX = 19;
	private final float ZOOM_MIN = 3;

	private LinearLayout mInfoWindow;
	private RelativeLayout mSiteNumLayout;

	private TextView mSiteNum;
	private TextView mCurrentAddress;

	private TextView mSiteTitle;
	private ImageView mFixMaker;

	private EditText mPoiSearchEdit;

	/**
	 * Centre of the last settled camera position. The MOVE case compares against it, so a move
	 * that leaves the centre unchanged sends no request.
	 */
	private LatLng mMapCenterPoint = null;
	/**
	 * True until the first camera move settles; onMapLoaded only centres the camera while it is
	 * true.
	 */
	private boolean mFirstInit = true;

	private Circle mRangeMarkerCircle;

	private List<Marker> mSiteMarkerList;
	private BitmapDescriptor mSiteMarkerImg = null;

	private final String TAG = ".TransportNewActivity";

	private final int MOVE_ACTION_TYPE_INIT = 0;
	private final int MOVE_ACTION_TYPE_CLICK_ZOOM = 1;
	private final int MOVE_ACTION_TYPE_CLICK_ME = 2;
	private final int MOVE_ACTION_TYPE_REPEART = 3;
	private final int MOVE_ACTION_TYPE_MOVE = 4;
	private final int MOVE_ACTION_TYPE_RESULT = 5;
	/**
	 * Why the next camera move happens. The zoom and my-location buttons and onActivityResult set
	 * it before calling moveCamera. It starts at INIT, so the first move from onMapLoaded triggers
	 * the initial request.
	 */
	private int mMoveCameraActionType = MOVE_ACTION_TYPE_INIT;

	private final int LOCATION_TYPE_ME = 0;
	private final int LOCATION_TYPE_SELECT = 1;
	/**
	 * ME while the centre comes from the device location, SELECT after a drag or a search result.
	 * The my-location button only re-centres while it is not ME.
	 */
	private int mLocationSelectType = LOCATION_TYPE_ME;

	private AMapLocation mMyAmapLoation;

	private boolean mIsCameraOnmove = false;

	private boolean mDataReturnSucess = false;

	private CircleOptions mCircleOptions = null;

	// 选择地点请求
	private int REQUEST_POI = 1;

	/**
	 * The current site request. Any earlier task is cancelled when startRequestSiteInfo starts a
	 * new one, and again in onDestroy.
	 */
	private CommonHttpTask mHttpRequestTask;

	private DialogVieh dv = null;

	/**
	 * Set on the UI thread when the server returns the session error code, then read and cleared
	 * in onPostExecute.
	 */
	private boolean mIsTokenDismiss = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.role_activity_nearby_site);
		initView(savedInstanceState);
	}

	/**
	 * The MapView gets onCreate with the saved state before getMap is used. The built-in zoom and
	 * scale controls are hidden because the layout supplies its own zoom buttons. The geocoder and
	 * marker list are created before MapInitMapListener attaches listeners that use them.
	 */
	private void initView(Bundle savedInstanceState) {
		mTitleUtil = new TitleUtil(this);
		mTitleUtil.setCenterTvText("附近的工地");
		mTitleUtil.setLeftIvClickListener(null);

		mMapView = (MapView) findViewById(R.id.main_map);
		mMapView.onCreate(savedInstanceState);

		mAMap = mMapView.getMap();
		mUiSettings = mAMap.getUiSettings();
		mUiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
		mUiSettings.setZoomControlsEnabled(false);
		mUiSettings.setScaleControlsEnabled(false);

		mButtonZoomIn = (ImageView) findViewById(R.id.location_zoomin);
		mButtonZoomOut = (ImageView) findViewById(R.id.location_zoomout);
		mButtonMe = (ImageView) findViewById(R.id.location_user);

		mInfoWindow = (LinearLayout) findViewById(R.id.info_window);
		mSiteNumLayout = (RelativeLayout) mInfoWindow
				.findViewById(R.id.car_num_layout);
		mSiteNumLayout.setOnClickListener(infoWindowListener);
		mSiteNum = (TextView) findViewById(R.id.car_num);
		mCurrentAddress = (TextView) findViewById(R.id.my_address);
		mSiteTitle = (TextView) findViewById(R.id.my_title);
		mFixMaker = (ImageView) findViewById(R.id.fixed_marker);
		mPoiSearchEdit = (EditText) findViewById(R.id.poi_search_et);

		mSiteMarkerImg = BitmapDescriptorFactory
				.fromResource(R.drawable.range_map_site_green);

		mGeocoderSearch = new GeocodeSearch(this);
		mGeocoderSearch
				.setOnGeocodeSearchListener(mGeoCodeListener);

		mSiteMarkerList = new ArrayList<Marker>();

		MapInitMapListener();
	}

	/**
	 * Creates the 2500 m range circle only once and afterwards just moves its centre, so the map
	 * never holds more than one circle. The radius matches the Radius sent in
	 * startRequestSiteInfo and the "半径2500米" text.
	 */
	private void showRangeMarker(LatLng position) {
		if (mRangeMarkerCircle == null) {
			mCircleOptions = new CircleOptions()
					.center(position)
					.fillColor(
							this.getResources().getColor(
									R.color.range_marker_c))
					.strokeColor(
							this.getResources().getColor(R.color.transparent))
					.visible(true).zIndex(9).radius(2500);
			mRangeMarkerCircle = mAMap.addCircle(mCircleOptions);
		} else {
			mRangeMarkerCircle.setCenter(position);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_POI && resultCode == Activity.RESULT_OK
				&& data != null) {
			// RESULT makes the settled move request sites and mark the location as selected,
			// without reverse geocoding. The address text is built here from the search result as
			// "Title(AdName)".
			mMoveCameraActionType = MOVE_ACTION_TYPE_RESULT;
			mCurrentAddress.setText(data.getCharSequenceExtra("Title") + "("
					+ data.getCharSequenceExtra("AdName") + ")");
			mPoiSearchEdit.setText(mCurrentAddress.getText());
			// Missing Lat or Lon extras fall back to the stored location, or to 0 when there is
			// none. changeLatLng keeps the current zoom.
			mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(data
					.getDoubleExtra("Lat", mMyAmapLoation == null ? 0 : mMyAmapLoation.getLatitude()), data
					.getDoubleExtra("Lon", mMyAmapLoation == null ? 0 : mMyAmapLoation.getLongitude()))));
		}
	}

	/**
	 * Converts each marker's site, in marker order, into a map with keys "name", "address" and
	 * "Id". A name or address rejected by isStringLegal becomes "无". The list is stored on
	 * MyApplication rather than in the Intent, for the list screen to read.
	 */
	private void saveDataForIntent() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		MarkerObject dataObject = null;
		for (int i = 0; i < mSiteMarkerList.size(); i++) {
			dataObject = (MarkerObject) mSiteMarkerList.get(i).getObject();
			Map<String, Object> data = new HashMap<String, Object>();
			if (MathUtils.isStringLegal(dataObject.Data.SiteName)) {
				data.put("name", dataObject.Data.SiteName);
			} else {
				data.put("name", "无");
			}
			if (MathUtils.isStringLegal(dataObject.Data.SiteAddress)) {
				data.put("address", dataObject.Data.SiteAddress);
			} else {
				data.put("address", "无");
			}
			data.put("Id", dataObject.Data.SID);
			list.add(data);
		}
		MyApplication.getApp().setHashListData(list);
	}

	/**
	 * Gson writes the field names as they are, so the body is {"Lat":…,"Lon":…,"Radius":2500};
	 * renaming a field changes the request key.
	 */
	private class HttpRequestEntity {

		public double Lat;
		public double Lon;
		public int Radius;
	}

	/**
	 * Calls cancel(true) on any task still pending, then posts the given centre with the same 2500
	 * m radius that the circle draws.
	 */
	private void startRequestSiteInfo(LatLng point) {
		if (mHttpRequestTask != null) {
			mHttpRequestTask.cancel(true);
		}
		Gson gson = new Gson();
		HttpRequestEntity param = new HttpRequestEntity();
		param.Lon = point.longitude;
		param.Lat = point.latitude;
		param.Radius = 2500;
		mHttpRequestTask = new CommonHttpTask(
				GlobalUrl.GET_NEARBY_MAP_SITE,
				gson.toJson(param), mTaskCallBack);
		mHttpRequestTask.execute();
	}

	private void MapInitMapListener() {
		mAMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
			@Override
			public void onMapLoaded() {
				// The stored location is re-read on each map load. The camera listener is
				// registered only when that location has a legal address. Without one, no camera
				// move triggers requests, and the INIT case, which reads getAddress, never runs.
				mMyAmapLoation = MyApplication.getApp().getAppDBLocation();
				mAMap.setOnMarkerClickListener(mAMapMarkerListener);
				if (mFirstInit) {
					if (mMyAmapLoation != null) {
						if (MathUtils.isStringLegal(mMyAmapLoation
								.getAddress())) {
							mAMap.setOnCameraChangeListener(mAmapCameraChangeListener);
							mAMap.moveCamera(CameraUpdateFactory
									.newLatLngZoom(
											new LatLng(mMyAmapLoation
													.getLatitude(),
													mMyAmapLoation
															.getLongitude()),
											mZoomLevel));
							mCurrentAddress.setText(mMyAmapLoation
									.getAddress());
						}
					}
				}
			}
		});

		mButtonZoomIn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Zooms in by one level up to ZOOM_MAX; for example, 18 becomes 19 and the zoom-in
				// button is disabled. CLICK_ZOOM keeps the info window shown and makes the finish
				// handler skip the request, since zoomTo leaves the centre in place.
				if (mZoomLevel < ZOOM_MAX) {
					mZoomLevel++;
					mButtonZoomOut.setEnabled(true);
					mMoveCameraActionType = MOVE_ACTION_TYPE_CLICK_ZOOM;
					mAMap.moveCamera(CameraUpdateFactory.zoomTo(mZoomLevel));
					if (mZoomLevel == ZOOM_MAX) {
						mButtonZoomIn.setEnabled(false);
					}
				}
			}
		});
		// 大比例尺中地图点击缩小动作
		mButtonZoomOut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Mirror of zoom-in: steps down to ZOOM_MIN (3), then disables zoom-out and
				// re-enables zoom-in.
				if (mZoomLevel > ZOOM_MIN) {
					mMoveCameraActionType = MOVE_ACTION_TYPE_CLICK_ZOOM;
					mZoomLevel--;
					mButtonZoomIn.setEnabled(true);
					mAMap.moveCamera(CameraUpdateFactory.zoomTo(mZoomLevel));
					if (mZoomLevel == ZOOM_MIN) {
						mButtonZoomOut.setEnabled(false);
					}
				}
			}
		});
		// 点击我的位置图标
		mButtonMe.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mMyAmapLoation != null) {
					// Acts only with a known location, after the user has moved away from it, and
					// when no my-location move is already pending. A tap while still centred on
					// the device location does nothing.
					if (mLocationSelectType != LOCATION_TYPE_ME
							&& mMoveCameraActionType != MOVE_ACTION_TYPE_CLICK_ME) {
						mMoveCameraActionType = MOVE_ACTION_TYPE_CLICK_ME;
						mAMap.moveCamera(CameraUpdateFactory
								.changeLatLng(new LatLng(mMyAmapLoation
										.getLatitude(), mMyAmapLoation
										.getLongitude())));
					}
				}
			}
		});

		mPoiSearchEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(RoleNearbySiteActivity.this,
						RoleMapPoiSearchActivity.class);
				// The chosen place comes back through onActivityResult under REQUEST_POI.
				startActivityForResult(intent, REQUEST_POI);
			}
		});
	}

	private View.OnClickListener infoWindowListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The list opens only when the count text differs from "0". The site list is put on
			// MyApplication first.
			if (!mSiteNum.getText().equals("0")) {
				saveDataForIntent();
				Intent in = new Intent(RoleNearbySiteActivity.this,
						RoleSiteConsumpListActivity.class);
				in.putExtra("type", 0);
				startActivity(in);
			}
		}
	};

	private AMap.OnMarkerClickListener mAMapMarkerListener = new AMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker mk) {
			// Markers added in mTaskCallBack carry a MarkerObject, which is read back here.
			// Returning true consumes the click, so the map's default marker handling does not
			// run.
			MarkerObject obj = (MarkerObject) mk.getObject();

			final SiteDataModel data = obj.Data;
			// A blank site name falls back to "未知工地". OK opens the detail screen with the site's
			// name and SID; cancel does nothing.
			dv = new DialogVieh(
					RoleNearbySiteActivity.this,
					new DialogVieh.CommonDialogListener() {
						@Override
						public void onOK() {
							Intent in = new Intent(
									RoleNearbySiteActivity.this,
									RoleSiteConsumpDetailActivity.class);
							in.putExtra("title", data.SiteName);
							in.putExtra("Id", data.SID);
							startActivity(in);
						}

						@Override
						public void onCancel() {
						}
					},
					StringUtils.getVauleString(data.SiteName, "未知工地"),
					"",
					"工地名称:" + StringUtils.getVauleString(data.SiteName, "未知"),
					"工地类型:" + data.SiteTypeStr,
					"道路硬化:" + data.IsHardenedStr,
					"施工单位:" + data.ConstDeptName,
					"计划出土量(立方):" + data.UnearthedAmount, data.SiteAddress);
			// With setCancelable(false), the back key does not close the dialog; only its own
			// buttons do.
			dv.setCancelable(false);
			dv.show();

			return true;
		}
	};

	private class MarkerObject {
		public SiteDataModel Data;
	}

	/**
	 * On success, all old markers are removed before the new ones are added, so mSiteMarkerList
	 * always mirrors what is on the map. Each marker carries its SiteDataModel in a MarkerObject
	 * so that the click and list screens can read it back.
	 */
	private SelfHttpCallBackHandler mTaskCallBack = new SelfHttpCallBackHandler() {

		@Override
		public void onSuccessBackGround(String data) {
			Gson gson = new Gson();
			// Parsing happens on the background thread; only the marker work is posted to the UI
			// thread.
			final SiteTopModel jsonData = gson.fromJson(data, SiteTopModel.class);
			// The markers and their list belong to the map on the main thread; onPostExecute runs after this.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// There are three outcomes. A success with sites replaces the markers. A
					// success with a null or empty array clears them. A failure clears them and
					// checks for the session error code.
					if (jsonData.IsSuccess) {
						if (jsonData.ReturnValue != null
								&& jsonData.ReturnValue.length > 0) {
							mDataReturnSucess = true;
							for (int n = 0; n < mSiteMarkerList.size(); n++) {
								mSiteMarkerList.get(n).remove();
							}
							mSiteMarkerList.clear();
							for (int i = 0; i < jsonData.ReturnValue.length; i++) {
								MarkerOptions markerOptions = new MarkerOptions();
								// The icon is flat and centred on the site's centre point. zIndex
								// 12 draws it above the range circle, which has zIndex 9.
								markerOptions.setFlat(true);
								markerOptions.anchor(0.5F, 0.5F);
								markerOptions.icon(mSiteMarkerImg);
								markerOptions.position(new LatLng(
										jsonData.ReturnValue[i].CenterLat,
										jsonData.ReturnValue[i].CenterLon));
								markerOptions.perspective(true);
								markerOptions.zIndex(12.0F);
								Marker cMarker = mAMap.addMarker(markerOptions);
								MarkerObject dataObject = new MarkerObject();
								dataObject.Data = jsonData.ReturnValue[i];
								cMarker.setObject(dataObject);
								mSiteMarkerList.add(cMarker);
							}
						} else {
							mDataReturnSucess = false;
							for (int n = 0; n < mSiteMarkerList.size(); n++) {
								mSiteMarkerList.get(n).remove();
							}
							mSiteMarkerList.clear();
						}
					} else {
						mDataReturnSucess = false;
						for (int n = 0; n < mSiteMarkerList.size(); n++) {
							mSiteMarkerList.get(n).remove();
						}
						mSiteMarkerList.clear();
						if (jsonData.ReturnCode != null
								&& jsonData.ReturnCode.equals(GlobalConstants.LOGIN_SEESION_ERROR)) {
							mIsTokenDismiss = true;
						}
					}
				}
			});
		}

		@Override
		public void onPostExecute(int statusCode, String cause) {
			// 0:成功

			if (statusCode == 0) {

				mSiteNum.setText(String.valueOf(mSiteMarkerList.size()));
				mSiteTitle.setText("半径2500米内有"
						+ String.valueOf(mSiteMarkerList.size()) + "个工地");
			} else {
				mSiteNum.setText("0");
				mSiteTitle.setText("获取车辆信息失败..");
			}
			// Runs the session-error handling once per flagged response, then clears the flag.
			if (mIsTokenDismiss) {
				ErrorCodeUtil.ReturnCodeAction(RoleNearbySiteActivity.this,
						GlobalConstants.LOGIN_SEESION_ERROR, "登录TOKEN过期!");
				mIsTokenDismiss = false;
			}
		}

		@Override
		public void onFailBackGround(int statusCode, String cause) {
			// Only resets the flag; the markers are left as they are here.
			mDataReturnSucess = false;
		}
	};

	private GeocodeSearch mGeocoderSearch;// 地址解析类
	public GeocodeSearch.OnGeocodeSearchListener mGeoCodeListener = new GeocodeSearch.OnGeocodeSearchListener() {

		@Override
		public void onGeocodeSearched(GeocodeResult result, int rCode) {
		}

		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

			// 1000 is the success code of the AMap search service. The formatted address gets "附近"
			// appended because the point is only near it.
			if (rCode == 1000 && result != null
					&& result.getRegeocodeAddress() != null) {// 解析成功
				String str = result.getRegeocodeAddress()
						.getFormatAddress()
						+ ("附近");
				mCurrentAddress.setText(str);
			} else {
				mCurrentAddress.setText("获取地址失败..");
			}

		}
	};
        private AMap.OnCameraChangeListener mAmapCameraChangeListener = new AMap.OnCameraChangeListener() {

		// Hides the info window during first-load, drag and my-location moves. Zoom-button and
		// search-result moves keep it visible.
		public void onCameraChange(CameraPosition cameraPosition) {
			mIsCameraOnmove = true;
			if (mMoveCameraActionType == MOVE_ACTION_TYPE_INIT
					|| mMoveCameraActionType == MOVE_ACTION_TYPE_MOVE
					|| mMoveCameraActionType == MOVE_ACTION_TYPE_CLICK_ME) {
				mInfoWindow.setVisibility(View.GONE);
			}
		}

		public void onCameraChangeFinish(CameraPosition cameraPosition) {
			mIsCameraOnmove = false;
			if (mInfoWindow.getVisibility() == View.GONE) {
				mInfoWindow.setVisibility(View.VISIBLE);
			}
			// Clears mFirstInit on the first settled move, so a later onMapLoaded does not
			// re-centre the camera.
			if (mFirstInit) {
				mFirstInit = false;
				mMapCenterPoint = cameraPosition.target;
			}
			switch (mMoveCameraActionType) {
			// First settle after loading: shows the stored address, requests sites, draws the
			// circle, then switches to MOVE with the location marked as ME.
			case MOVE_ACTION_TYPE_INIT: {
				mSiteNum.setText("0");
				mSiteTitle.setText("正在获取工地数...");
				mCurrentAddress.setText(mMyAmapLoation.getAddress());
				startRequestSiteInfo(cameraPosition.target);
				showRangeMarker(cameraPosition.target);
				mMoveCameraActionType = MOVE_ACTION_TYPE_MOVE;
				mLocationSelectType = LOCATION_TYPE_ME;
				break;
			}
			// A button zoom keeps the centre, so it only returns to MOVE.
			case MOVE_ACTION_TYPE_CLICK_ZOOM: {
				mMoveCameraActionType = MOVE_ACTION_TYPE_MOVE;
				break;
			}
			// Like INIT, but also clears the search text, because the centre now comes from the
			// device again.
			case MOVE_ACTION_TYPE_CLICK_ME: {
				mSiteNum.setText("0");
				mSiteTitle.setText("正在获取工地数...");
				mCurrentAddress.setText(mMyAmapLoation.getAddress());
				startRequestSiteInfo(cameraPosition.target);
				showRangeMarker(cameraPosition.target);
				mPoiSearchEdit.setText("");
				mMoveCameraActionType = MOVE_ACTION_TYPE_MOVE;
				mLocationSelectType = LOCATION_TYPE_ME;
				break;
			}
			// Re-requests sites and moves the circle for the current centre without changing any
			// text.
			case MOVE_ACTION_TYPE_REPEART: {
				startRequestSiteInfo(cameraPosition.target);
				showRangeMarker(cameraPosition.target);
				mMoveCameraActionType = MOVE_ACTION_TYPE_MOVE;
				break;
			}
			case MOVE_ACTION_TYPE_MOVE: {
				// A drag counts only if the centre really changed; a pinch that keeps the centre
				// does nothing. The address is reverse-geocoded within 200 m using AMap
				// coordinates, and the result arrives in mGeoCodeListener while the sites are
				// requested.
				if (mMapCenterPoint.latitude != cameraPosition.target.latitude
						|| mMapCenterPoint.longitude != cameraPosition.target.longitude) {
					mLocationSelectType = LOCATION_TYPE_SELECT;
					mSiteNum.setText("0");
					mSiteTitle.setText("正在获取工地数...");
					mCurrentAddress.setText("正在获取地址信息...");
					mPoiSearchEdit.setText("");

					RegeocodeQuery query = new RegeocodeQuery(
							new LatLonPoint(cameraPosition.target.latitude,
									cameraPosition.target.longitude), 200,
							GeocodeSearch.AMAP);
					mGeocoderSearch.getFromLocationAsyn(query);

					startRequestSiteInfo(cameraPosition.target);
					showRangeMarker(cameraPosition.target);
				}
				break;
			}
			// The address was already set from the search result, so only sites and the circle are
			// refreshed, and the location is marked as selected.
			case MOVE_ACTION_TYPE_RESULT: {
				startRequestSiteInfo(cameraPosition.target);
				showRangeMarker(cameraPosition.target);
				mSiteNum.setText("0");
				mSiteTitle.setText("正在获取工地数...");
				mLocationSelectType = LOCATION_TYPE_SELECT;
				mMoveCameraActionType = MOVE_ACTION_TYPE_MOVE;
				break;
			}
			}

			// Recorded after every case, so the zoom buttons and the next MOVE comparison start
			// from where the camera actually settled.
			mZoomLevel = cameraPosition.zoom;
			mMapCenterPoint = cameraPosition.target;
		}
	};

	@Override
	public void onResume() {
		// The MapView lifecycle calls are forwarded from each activity callback so the map pauses,
		// resumes and saves its state with the activity.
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
		// Cancels the pending request, then recycles the marker bitmap before the map view is
		// destroyed.
		if (mHttpRequestTask != null) {
			mHttpRequestTask.cancel(true);
		}

		mSiteMarkerImg.recycle();
		mSiteMarkerImg = null;
		mMapView.onDestroy();
		super.onDestroy();
	}
}
