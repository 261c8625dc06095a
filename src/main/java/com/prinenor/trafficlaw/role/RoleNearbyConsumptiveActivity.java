/*
 * Shows a map of nearby sites and keeps a count, a range circle and one marker per site in step
 * with wherever the camera stops. Each camera stop ends in onCameraChangeFinish, which reads
 * mMoveCameraActionType to decide what caused the move. Depending on that cause, it
 * reverse-geocodes the new centre, requests sites within 2500 m and moves the circle. The HTTP
 * callback replaces the markers and then writes the count into the info panel. Tapping a marker
 * opens a detail dialog. Tapping the count panel copies the marker data into MyApplication and
 * opens the list screen. A POI search result moves the camera with its own action type.
 */
package com.prinenor.trafficlaw.role;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnMapLoadedListener;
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
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.prinenor.trafficlaw.Interface.SelfHttpCallBackHandler;
import com.prinenor.trafficlaw.MyApplication;
import com.prinenor.trafficlaw.MyBaseFragmentActivity;
import com.prinenor.trafficlaw.R;
import com.prinenor.trafficlaw.data.consumptive.ConsumptiveDataModel;
import com.prinenor.trafficlaw.data.consumptive.ConsumptiveTipModel;
import com.prinenor.trafficlaw.task.CommonHttpTask;
import com.prinenor.trafficlaw.utils.ErrorCodeUtil;
import com.prinenor.trafficlaw.utils.MathUtils;
import com.prinenor.trafficlaw.utils.StringUtils;
import com.prinenor.trafficlaw.utils.TitleUtil;
import com.prinenor.trafficlaw.view.DialogVieh;
import com.prinenor.trafficlaw.view.DialogVieh.CommonDialogListener;
import com.prinenor.trafficlaw.global.GlobalConstants;
import com.prinenor.trafficlaw.global.GlobalUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The MapView must receive every lifecycle call this activity gets, so the overrides below forward
 * each one.
 */
public class RoleNearbyConsumptiveActivity extends MyBaseFragmentActivity // NO_UCD
{
	/**
	 * Holder set on each site marker with setObject, so marker clicks and saveDataForIntent can
	 * get the site model back.
	 */
	private class MarkerObject
	{
		public ConsumptiveDataModel Data;
	}

	private TitleUtil mTitleUtil;

	private MapView mMapView;
	private GeocodeSearch mGeocoderSearch;
	private EditText mPoiSearchEdit;

	private AMap mAMap;
	private UiSettings mUiSettings;
	private AMapLocation mMyAmapLoation;

	private LinearLayout mInfoWindow;
	private RelativeLayout mConsumptiveNumLayout;
	private TextView mConsumptiveTitle;
	private TextView mConsumptiveNum;
	private TextView mUnitTv;
	private TextView mCurrentAddress;
	private ImageView mFixMaker;
	private ImageView mButtonZoomIn;
	private ImageView mButtonZoomOut;
	private ImageView mButtonMe;

	/**
	 * Zoom buttons step this value by 1 within ZOOM_MIN..ZOOM_MAX. After each camera stop it is
	 * overwritten with the camera's real zoom, so gestures keep it current.
	 */
	private float mZoomLevel = 13f;
	private final float ZOOM_MAX = 19f;
	private final float ZOOM_MIN = 3f;
	/**
	 * Target of the previous camera stop. The MOVE case compares against it so that a stop at an
	 * unchanged centre does not trigger new requests.
	 */
	private LatLng mMapCenterPoint = null;
	private boolean mFirstInit = true;

	private CommonHttpTask mHttpRequestTask;

	private BitmapDescriptor mConsumptiveMarkerImg = null;
	private List<Marker> mConsumptiveMarkerList;

	private Circle mRangeMarkerCircle;
	private static final int TIME_UNIT = 3600 * 1000;

	private final String TAG = ".TransportNewActivity";

	/**
	 * Set just before a programmatic camera move so the next onCameraChangeFinish knows the cause.
	 * Each handled case resets it to MOVE, so any later user gesture is treated as a plain move.
	 */
	private final int MOVE_ACTION_TYPE_INIT = 0;
	private final int MOVE_ACTION_TYPE_CLICK_ZOOM = 1;
	private final int MOVE_ACTION_TYPE_CLICK_ME = 2;
	private final int MOVE_ACTION_TYPE_REPEART = 3;
	private final int MOVE_ACTION_TYPE_MOVE = 4;
	private final int MOVE_ACTION_TYPE_RESULT = 5;

	/**
	 * Starts at INIT so that the first stop, from the move in onMapLoaded, runs the initial
	 * request.
	 */
	private int mMoveCameraActionType = MOVE_ACTION_TYPE_INIT;

	//我的当前的位置
	private final int LOCATION_TYPE_ME = 0;
	//选择地图的位置
	private final int LOCATION_TYPE_SELECT = 1;
	/**
	 * ME while the centre is the stored own location and SELECT after a drag or a POI pick. The
	 * "me" button only recentres while this is SELECT.
	 */
	private int mLocationSelectType = LOCATION_TYPE_ME;

	private boolean mIsCameraOnmove = false;
	private boolean mDataReturnSucess = false;

	private CircleOptions mCircleOptions = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.role_activity_nearby_site);
		initView(savedInstanceState);
	}

	private void initView(final Bundle savedInstanceState)
	{
		//Title
		mTitleUtil = new TitleUtil(this);
		mTitleUtil.setCenterTvText("附近的消纳点");
		mTitleUtil.setLeftIvClickListener(null);

		mMapView = (MapView)findViewById(R.id.main_map);
		mMapView.onCreate(savedInstanceState);

		mAMap = mMapView.getMap();

		mUiSettings = mAMap.getUiSettings();

		mUiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
		mUiSettings.setZoomControlsEnabled(false);
		mUiSettings.setScaleControlsEnabled(false);

		mButtonZoomIn = (ImageView)findViewById(R.id.location_zoomin);
		mButtonZoomOut = (ImageView)findViewById(R.id.location_zoomout);
		mButtonMe = (ImageView)findViewById(R.id.location_user);
		mInfoWindow = (LinearLayout)findViewById(R.id.info_window);
		mConsumptiveNumLayout = (RelativeLayout)mInfoWindow.findViewById(R.id.car_num_layout);
		mConsumptiveNumLayout.setOnClickListener(infoWindowListener);
		mUnitTv = (TextView)findViewById(R.id.unit_txt);
		mUnitTv.setText("个消纳点");
		mConsumptiveNum = (TextView)findViewById(R.id.car_num);
		mCurrentAddress = (TextView)findViewById(R.id.my_address);
		mConsumptiveTitle = (TextView)findViewById(R.id.my_title);
		mFixMaker = (ImageView)findViewById(R.id.fixed_marker);
		mPoiSearchEdit = (EditText)findViewById(R.id.poi_search_et);
		mConsumptiveMarkerImg = BitmapDescriptorFactory.fromResource(R.drawable.range_map_consumptive_green);
		mGeocoderSearch = new GeocodeSearch(this);
		mGeocoderSearch.setOnGeocodeSearchListener(mGeoCodeListener);

		mConsumptiveMarkerList = new ArrayList<Marker>();

		//接口方法
		MapInitMapListener();
	}

	/**
	 * Creates the circle on the first call, with a 2500 m radius matching the request radius and
	 * z-index 9, which is below the markers at 12. Later calls only move its centre.
	 */
	private void showRangeMarker(final LatLng position)
	{
		if (mRangeMarkerCircle == null)
		{
			mCircleOptions = new CircleOptions().center(position)
					.fillColor(getResources().getColor(R.color.range_marker_c))
					.strokeColor(getResources().getColor(R.color.transparent)).visible(true).zIndex(9f).radius(
							2500);

			mRangeMarkerCircle = mAMap.addCircle(mCircleOptions);
		}
		else
		{
			mRangeMarkerCircle.setCenter(position);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Setting RESULT before the move makes the finish handler fetch sites for the picked point
		// and keep the POI text shown here, instead of reverse-geocoding it. The address reads
		// "Title(AdName)".
		if (requestCode == REQUEST_POI && resultCode == Activity.RESULT_OK && data != null)
		{
			mMoveCameraActionType = MOVE_ACTION_TYPE_RESULT;
			mCurrentAddress.setText(data.getCharSequenceExtra("Title") + "(" + data.getCharSequenceExtra("AdName")
					+ ")");
			mPoiSearchEdit.setText(mCurrentAddress.getText());
			// If the result lacks coordinates it falls back to the stored location, when there is one.
			mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(data.getDoubleExtra("Lat", mMyAmapLoation == null ? 0 : mMyAmapLoation
					.getLatitude()), data.getDoubleExtra("Lon", mMyAmapLoation == null ? 0 : mMyAmapLoation.getLongitude()))));
		}
	}

	/**
	 * Gson turns these field names directly into JSON keys of the request body, for example Lon,
	 * Lat and Radius 2500.
	 */
	private class HttpRequestEntity
	{
		public double Lon;
		public double Lat;
		public int Radius;
	}

	/**
	 * Cancels the previous task before starting a new one, so every new centre replaces the
	 * earlier request from this activity's side.
	 */
	private void startRequestConsumptiveInfo(final LatLng point)
	{
		if (mHttpRequestTask != null)
		{
			mHttpRequestTask.cancel(true);
		}

		Gson gson = new Gson();
		HttpRequestEntity param = new HttpRequestEntity();
		param.Lon = point.longitude;
		param.Lat = point.latitude;
		param.Radius = 2500;

		mHttpRequestTask = new CommonHttpTask(GlobalUrl.GET_NEARBY_MAP_COMSUMPTIVE, gson.toJson(param), mTaskCallBack);
		mHttpRequestTask.execute();
	}

	/**
	 * Raised on the UI thread when the response carries the session-error code. onPostExecute acts
	 * on it once and clears it.
	 */
	private boolean mIsTokenDismiss = false;

	/**
	 * The camera listener is attached only inside onMapLoaded, and only when a stored location
	 * with a legal address exists. Without one, camera moves trigger no requests at all.
	 */
	private void MapInitMapListener()
	{
		mAMap.setOnMapLoadedListener(new OnMapLoadedListener()
		{
			@Override
			public void onMapLoaded()
			{
				mMyAmapLoation = MyApplication.getApp().getAppDBLocation();
				mAMap.setOnMarkerClickListener(mAMapMarkerListener);
				if (mFirstInit && mMyAmapLoation != null && MathUtils.isStringLegal(mMyAmapLoation
						.getAddress()))
				{
					// The listener is attached before the move so the resulting stop reaches
					// onCameraChangeFinish while the type is still INIT.
					mAMap.setOnCameraChangeListener(mAmapCameraChangeListener);
					mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
							new LatLng(mMyAmapLoation.getLatitude(), mMyAmapLoation.getLongitude()),
							mZoomLevel));
					mCurrentAddress.setText(mMyAmapLoation.getAddress());
				}
			}
		});

		mButtonZoomIn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// Example: at zoom 18 a press goes to 19, then disables zoom-in and re-enables
				// zoom-out. CLICK_ZOOM keeps the panel shown during the move, and the finish
				// handler fetches nothing, because the centre is unchanged.
				if (mZoomLevel < ZOOM_MAX)
				{
					mZoomLevel += 1;
					mButtonZoomOut.setEnabled(true);
					mMoveCameraActionType = MOVE_ACTION_TYPE_CLICK_ZOOM;
					mAMap.moveCamera(CameraUpdateFactory.zoomTo(mZoomLevel));
					if (mZoomLevel == ZOOM_MAX)
					{
						mButtonZoomIn.setEnabled(false);
					}
				}
			}
		});

		mButtonZoomOut.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// Mirror of zoom-in: for example, at 4 a press goes to 3 and disables zoom-out.
				if (mZoomLevel > ZOOM_MIN)
				{
					mMoveCameraActionType = MOVE_ACTION_TYPE_CLICK_ZOOM;
					mZoomLevel -= 1;
					mButtonZoomIn.setEnabled(true);
					mAMap.moveCamera(CameraUpdateFactory.zoomTo(mZoomLevel));
					if (mZoomLevel == ZOOM_MIN)
					{
						mButtonZoomOut.setEnabled(false);
					}
				}
			}
		});

		mButtonMe.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				if (mMyAmapLoation != null)
				{
					// Skips the move when already at the own location or when a CLICK_ME move is
					// still pending. changeLatLng keeps the current zoom.
					if ((mLocationSelectType != LOCATION_TYPE_ME)
							&& (mMoveCameraActionType != MOVE_ACTION_TYPE_CLICK_ME))
					{
						mMoveCameraActionType = MOVE_ACTION_TYPE_CLICK_ME;
						mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(mMyAmapLoation
								.getLatitude(), mMyAmapLoation.getLongitude())));
					}
				}
			}
		});

		// Opens the POI search screen; its pick comes back through onActivityResult under
		// REQUEST_POI.
		mPoiSearchEdit.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				Intent intent = new Intent(RoleNearbyConsumptiveActivity.this, RoleMapPoiSearchActivity.class);
				startActivityForResult(intent, REQUEST_POI);
			}
		});
	}

	//地图视角变化监听类
	private OnCameraChangeListener mAmapCameraChangeListener = new OnCameraChangeListener()
	{
		// Hides the info panel during drags, the initial move and the "me" move. Zoom clicks and
		// POI-result moves leave it shown.
		@Override
		public void onCameraChange(final CameraPosition cameraPosition)
		{
			mIsCameraOnmove = true;
			if (mMoveCameraActionType == MOVE_ACTION_TYPE_INIT
					|| mMoveCameraActionType == MOVE_ACTION_TYPE_MOVE
					|| mMoveCameraActionType == MOVE_ACTION_TYPE_CLICK_ME)
			{
				mInfoWindow.setVisibility(View.GONE);
			}
		}

		@Override
		public void onCameraChangeFinish(final CameraPosition cameraPosition)
		{
			mIsCameraOnmove = false;
			if (mInfoWindow.getVisibility() == View.GONE)
			{
				mInfoWindow.setVisibility(View.VISIBLE);
			}

			// The first stop stores a centre so that mMapCenterPoint is non-null before any MOVE
			// comparison.
			if (mFirstInit)
			{
				mFirstInit = false;
				mMapCenterPoint = cameraPosition.target;
			}

			switch (mMoveCameraActionType)
			{
				// The initial stop uses the stored address rather than a geocode query. The count
				// shows "0" with a loading title until onPostExecute replaces it.
				case MOVE_ACTION_TYPE_INIT:
				{
					mConsumptiveNum.setText("0");
					mConsumptiveTitle.setText("正在获取消纳点数...");

					// mMyAmapLoation is non-null here, because this listener is only attached
					// after that check in onMapLoaded.
					mCurrentAddress.setText(mMyAmapLoation.getAddress());
					startRequestConsumptiveInfo(cameraPosition.target);
					showRangeMarker(cameraPosition.target);
					mMoveCameraActionType = MOVE_ACTION_TYPE_MOVE;
					mLocationSelectType = LOCATION_TYPE_ME;
					break;
				}
				// A zoom click only changes the zoom, so nothing is fetched; the type just returns
				// to MOVE.
				case MOVE_ACTION_TYPE_CLICK_ZOOM:
				{
					mMoveCameraActionType = MOVE_ACTION_TYPE_MOVE;
					break;
				}
				// Same as INIT, but it also clears the search text, since the own address replaces
				// any earlier POI pick.
				case MOVE_ACTION_TYPE_CLICK_ME:
				{
					mConsumptiveNum.setText("0");
					mConsumptiveTitle.setText("正在获取消纳点数...");

					mCurrentAddress.setText(mMyAmapLoation.getAddress());
					startRequestConsumptiveInfo(cameraPosition.target);
					showRangeMarker(cameraPosition.target);
					mPoiSearchEdit.setText("");
					mMoveCameraActionType = MOVE_ACTION_TYPE_MOVE;
					mLocationSelectType = LOCATION_TYPE_ME;
					break;
				}
				case MOVE_ACTION_TYPE_REPEART:
				{
					startRequestConsumptiveInfo(cameraPosition.target);
					showRangeMarker(cameraPosition.target);
					mMoveCameraActionType = MOVE_ACTION_TYPE_MOVE;
					break;
				}
				// The exact double comparison means only a stop whose target differs from the
				// previous one, such as after a drag, refreshes the address and sites. The reverse
				// query uses a 200 m radius, and its result arrives in mGeoCodeListener.
				case MOVE_ACTION_TYPE_MOVE:
				{
					if (mMapCenterPoint.latitude != cameraPosition.target.latitude
							|| mMapCenterPoint.longitude != cameraPosition.target.longitude)
					{

						mLocationSelectType = LOCATION_TYPE_SELECT;

						mConsumptiveNum.setText("0");
						mConsumptiveTitle.setText("正在获取消纳点数...");

						mCurrentAddress.setText("正在获取地址信息...");
						mPoiSearchEdit.setText("");

						RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(cameraPosition.target.latitude,
								cameraPosition.target.longitude), 200f, GeocodeSearch.AMAP);
						mGeocoderSearch.getFromLocationAsyn(query);

						startRequestConsumptiveInfo(cameraPosition.target);
						showRangeMarker(cameraPosition.target);
					}

					break;
				}
				// Leaves the address text alone because onActivityResult already set it from the
				// POI. This case has no break, so it runs into default, which only breaks.
				case MOVE_ACTION_TYPE_RESULT:
				{
					startRequestConsumptiveInfo(cameraPosition.target);
					showRangeMarker(cameraPosition.target);
					mConsumptiveNum.setText("0");
					mConsumptiveTitle.setText("正在获取消纳点数...");
					mLocationSelectType = LOCATION_TYPE_SELECT;
					mMoveCameraActionType = MOVE_ACTION_TYPE_MOVE;
				}
				default:
				{
					break;
				}
			}
			// Storing the zoom and centre after every stop keeps the zoom buttons and the MOVE
			// comparison in line with gestures.
			mZoomLevel = cameraPosition.zoom;
			mMapCenterPoint = cameraPosition.target;
		}
	};

	@Override
	public void onResume()
	{
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onPause()
	{
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onLowMemory()
	{
		mMapView.onLowMemory();
		super.onLowMemory();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	/**
	 * Cancels the pending request and recycles the shared marker icon before the MapView itself is
	 * destroyed.
	 */
	@Override
	public void onDestroy()
	{
		if (mHttpRequestTask != null)
		{
			mHttpRequestTask.cancel(true);
		}

		mConsumptiveMarkerImg.recycle();
		mConsumptiveMarkerImg = null;

		mMapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * Holds the most recently shown site dialog.
	 */
	private DialogVieh dv = null;

	/**
	 * 监听Marker被点击事件。
	 * 返回true： 对marker的点击消费，即点击后不会显示信息窗体。
	 * 返回false ：marker可以继续进行点击事件处理。
	 */
	private AMap.OnMarkerClickListener mAMapMarkerListener = new AMap.OnMarkerClickListener()
	{
		@Override
		//回调函数
		public boolean onMarkerClick(final Marker mk)
		//点击地图上marker回调函数，Marker点击事件响应函数
		{
			// Every marker added by mTaskCallBack carries a MarkerObject. The circle is not a
			// marker, so this cast sees only site markers.
			MarkerObject obj = (MarkerObject)mk.getObject();
			ConsumptiveDataModel data = obj.Data;
			// Builds a non-cancelable dialog from the site's name, district, floor area, time and
			// address. Name and district go through StringUtils.getVauleString with placeholder
			// texts.
			dv = new DialogVieh(RoleNearbyConsumptiveActivity.this, true, new CommonDialogListener()
			{
				@Override
				public void onOK()
				{

				}

				@Override
				public void onCancel()
				{

				}
			}, StringUtils.getVauleString(data.PlaceName, "未知消纳点"), "", "区域:"
					+ StringUtils.getVauleString(data.QStr, "未知"), "", "建筑面积:" + data.FloorArea + "平方米", "",
					"时间:" + data.ModifiedTimeStr, "地址:" + data.Addr);
			dv.setCancelable(false);
			dv.show();

			return true;
		}
	};

	private SelfHttpCallBackHandler mTaskCallBack = new SelfHttpCallBackHandler()
	{
		// Every outcome removes the previous markers first, so the map and mConsumptiveMarkerList show
		// only the sites from the latest response.
		@Override
		public void onSuccessBackGround(final String json)
		{

			// Parsing runs on the background thread. Only the map and list work below is posted to
			// the UI thread.
			Gson gson = new Gson();
			final ConsumptiveTipModel jsonData = gson.fromJson(json, ConsumptiveTipModel.class);
			// The markers and their list belong to the map on the main thread; onPostExecute runs after this.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{

					// There are three outcomes. Success with an empty array clears the markers;
					// failure clears them and may flag session expiry; success with data clears
					// them and adds one marker per entry.
					if (jsonData.IsSuccess)
					{
						if (jsonData.ReturnValue == null || jsonData.ReturnValue.length <= 0)
						{
							mDataReturnSucess = false;
							for (int n = 0; n < mConsumptiveMarkerList.size(); n++)
							{
								mConsumptiveMarkerList.get(n).remove();
							}
							mConsumptiveMarkerList.clear();
							return;
						}
					}
					else
					{
						mDataReturnSucess = false;
						for (int n = 0; n < mConsumptiveMarkerList.size(); n++)
						{
							mConsumptiveMarkerList.get(n).remove();
						}
						mConsumptiveMarkerList.clear();

						if (jsonData.ReturnCode != null && jsonData.ReturnCode.equals(GlobalConstants.LOGIN_SEESION_ERROR))
						{
							mIsTokenDismiss = true;
						}

						return;
					}
					mDataReturnSucess = true;
					for (int n = 0; n < mConsumptiveMarkerList.size(); n++)
					{
						mConsumptiveMarkerList.get(n).remove();
					}
					mConsumptiveMarkerList.clear();
					// Each site becomes a flat, centre-anchored marker at CenterLat/CenterLon with
					// z-index 12, so it draws above the range circle. For example, 3 entries give
					// a list of size 3.
					for (int i = 0; i < jsonData.ReturnValue.length; i++)
					{
						MarkerOptions markerOptions = new MarkerOptions();
						markerOptions.setFlat(true);
						markerOptions.anchor(0.5f, 0.5f);
						markerOptions.icon(mConsumptiveMarkerImg);

						markerOptions.position(new LatLng(jsonData.ReturnValue[i].CenterLat,
								jsonData.ReturnValue[i].CenterLon));
						markerOptions.perspective(true);
						markerOptions.zIndex(12f);
						Marker cMarker = mAMap.addMarker(markerOptions);
						MarkerObject dataObject = new MarkerObject();
						dataObject.Data = jsonData.ReturnValue[i];
						cMarker.setObject(dataObject);
						mConsumptiveMarkerList.add(cMarker);
					}
				}
			});
		}

		// Only clears the flag. Markers from the previous response are not removed on this path.
		@Override
		public void onFailBackGround(final int statusCode, final String cause)
		{
			mDataReturnSucess = false;
		}

		@Override
		public void onPostExecute(final int statusCode, final String cause)
		{
			// The count is the marker list size, so it matches what the posted runnable added. For
			// example, 4 sites show "4" and a title with that number within 2500 m. Any non-zero
			// status shows "0" with the failure title.
			if (statusCode == 0)
			{
				mConsumptiveNum.setText(String.valueOf(mConsumptiveMarkerList.size()));
				mConsumptiveTitle.setText("半径2500米内有" + String.valueOf(mConsumptiveMarkerList.size()) + "个消纳点");
			}
			else
			{
				mConsumptiveNum.setText("0");
				mConsumptiveTitle.setText("获取消纳点信息失败..");
			}

			// The session-expired action runs at most once per flagged response, because the flag
			// is cleared right after.
			if (mIsTokenDismiss)
			{
				ErrorCodeUtil.ReturnCodeAction(RoleNearbyConsumptiveActivity.this, GlobalConstants.LOGIN_SEESION_ERROR,
						"登录TOKEN过期!");
				mIsTokenDismiss = false;
			}
		}

	};

	/**
	 * Opens the list only when the count text is not "0". saveDataForIntent runs first so the data
	 * is in MyApplication before the list activity starts with type 1.
	 */
	private OnClickListener infoWindowListener = new OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			if (!mConsumptiveNum.getText().equals("0"))
			{
				saveDataForIntent();
				Intent in = new Intent(RoleNearbyConsumptiveActivity.this, RoleSiteConsumpListActivity.class);
				in.putExtra("type", 1);
				startActivity(in);
			}
		}
	};

	public OnGeocodeSearchListener mGeoCodeListener = new OnGeocodeSearchListener()
	{

		@Override
		public void onRegeocodeSearched(final RegeocodeResult result, final int rCode)
		{
			// Only code 1000 with a non-null address shows the formatted address followed by "附近".
			// Every other case shows the failure text.
			if (rCode == 1000)
			{
				if (result != null && result.getRegeocodeAddress() != null)
				{
					String addressName = result.getRegeocodeAddress().getFormatAddress() + "附近";
					mCurrentAddress.setText(addressName);
				}
				else
				{
					mCurrentAddress.setText("获取地址失败..");
				}
			}
			else
			{
				mCurrentAddress.setText("获取地址失败..");
			}

		}

		// This activity issues only reverse queries, so this callback stays empty.
		@Override
		public void onGeocodeSearched(final GeocodeResult result, final int rCode)
		{

		}
	};

	/**
	 * Request code matched in onActivityResult for the POI search screen.
	 */
	private int REQUEST_POI = 1;

	/**
	 * Builds one map per current marker with the keys name, address and Id; a name or address that
	 * fails isStringLegal becomes "无". The list order follows mConsumptiveMarkerList, which is the
	 * response order.
	 */
	private void saveDataForIntent()
	{
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < mConsumptiveMarkerList.size(); i++)
		{
			MarkerObject dataObject = (MarkerObject)mConsumptiveMarkerList.get(i).getObject();
			Map<String, Object> data = new HashMap<String, Object>();
			if (MathUtils.isStringLegal(dataObject.Data.PlaceName))
			{
				data.put("name", dataObject.Data.PlaceName);
			}
			else
			{
				data.put("name", "无");
			}
			if (MathUtils.isStringLegal(dataObject.Data.Addr))
			{
				data.put("address", dataObject.Data.Addr);
			}
			else
			{
				data.put("address", "无");
			}
			data.put("Id", dataObject.Data.XID);
			list.add(data);
		}
		MyApplication.getApp().setHashListData(list);
	}
}
