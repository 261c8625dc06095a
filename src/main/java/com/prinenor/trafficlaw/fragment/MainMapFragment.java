/*
 * Shows a map of vehicles within 2500 of a centre point and lets the user move that centre. The
 * centre starts at the app's stored device location and follows location updates; a tap on the map
 * pins it to the tapped spot instead. Each change clears the vehicle markers, queries the server
 * with the centre's coordinates, and draws the returned vehicles as rotated markers. A
 * reverse-geocoded or location-based address and the vehicle count are shown in a custom info
 * window on the user's marker. mQueryMode is the shared switch that decides which location
 * updates, geocode results and server responses may still change the map. The hosting MapView gets
 * its lifecycle calls forwarded from this fragment's own lifecycle methods.
 */
package com.prinenor.trafficlaw.fragment;

import com.prinenor.trafficlaw.global.GlobalUrl;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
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
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.prinenor.trafficlaw.MyApplication;
import com.prinenor.trafficlaw.MyApplication.OnLocationReceiveListener;
import com.prinenor.trafficlaw.R;
import com.prinenor.trafficlaw.RangeCarListActivity;
import com.prinenor.trafficlaw.VehicleDetailActivity;
import com.prinenor.trafficlaw.data.gpsvehicle.GpsStatusInfo;
import com.prinenor.trafficlaw.data.gpsvehicle.GpsStatusInfoReturn;
import com.prinenor.trafficlaw.utils.StringUtils;
import com.prinenor.trafficlaw.utils.TimeUtils;
import com.prinenor.trafficlaw.view.DialogVieh;
import com.prinenor.trafficlaw.view.DialogVieh.CommonDialogListener;
import com.prinenor.trafficlaw.view.WaitProgressDialog;
import com.prinenor.trafficlaw.global.GlobalConstants;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainMapFragment extends Fragment
{
	private MapView mMapView;
	private AMap mAMap;
	private UiSettings mUiSettings;
	private GeocodeSearch mGeocoderSearch;
	
	private ImageView mButtonZoomIn;
	private ImageView mButtonZoomOut;
	private ImageView mButtonMe;
	
	/**
	 * Current zoom used by the +/- buttons; onCameraChangeFinish overwrites it, so gestures and
	 * buttons share one value.
	 */
	private float mZoomLevel=13;
	private float mZoomMax=19;
	private float mZoomMin=3;
	
	private RequestQueue mQueue;
	
	/**
	 * Cleared once the camera has been centred on a location, so later updates stop moving the
	 * camera.
	 */
	private boolean isFirstLoc=true;  //是否第一次定位
	private AMapLocation mMyLocation;  //位置信息
	private View mInfoWindowView;	//标记弹窗
	private AMap.InfoWindowAdapter mInfoWindow=null;		//弹窗的适配器
	
	private CircleOptions mCircleOptions=null;  //圆标记选项
	private Circle mRangeMarkerCircle;   //范围标记      
	
	/**
	 * Holds only vehicle markers, never the user's marker; its size is the count shown in the info
	 * window and the source for the vehicle list page.
	 */
	private List<Marker> mVehicleMarkerList;  //附近车辆操作列表

	private BitmapDescriptor mMyMarkerImg=null; 
	private BitmapDescriptor mVehicleMarkerImg=null;
	
	private Marker mMyMarker=null;	//我自己标记
		
	/**
	 * MODE_QUERY_MY follows device location updates; MODE_QUERY_CLICK pins the centre to
	 * mClickPoint and makes location updates and "my" responses be ignored.
	 */
	private final int MODE_QUERY_MY=0;
	private final int MODE_QUERY_CLICK=1;
	private int mQueryMode=MODE_QUERY_MY;
	
	/**
	 * Set on a map tap before clickRequestVehicleInfo runs, whose getParams reads it.
	 */
	private LatLng mClickPoint=null;
	
	private int mBottomFmChildIndex=0;
	
	private DialogVieh dv = null;
	
	/**
	 * Shared by both requests that show a dialog; a newer request replaces the reference, so a
	 * callback cancels whichever dialog is current.
	 */
	private WaitProgressDialog mLoadDialog=null;

	/**
	 * Address text shown in the info window; written by location updates, map taps and
	 * reverse-geocode results.
	 */
	private String mAddressString="";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view=inflater.inflate(R.layout.fragment_main_map, container, false);
		mMapView=(MapView)view.findViewById(R.id.main_map);
		// The MapView must get onCreate with the saved state before its map is used; the lifecycle
		// methods at the end forward the remaining calls.
		mMapView.onCreate(savedInstanceState);
		mAMap=mMapView.getMap();
		
		// Created once here and recycled in onDestroy.
		mMyMarkerImg=BitmapDescriptorFactory.fromResource(R.drawable.my_loc_img);
		mVehicleMarkerImg=BitmapDescriptorFactory.fromResource(R.drawable.car_img);
		
		mButtonZoomIn=(ImageView)view.findViewById(R.id.location_zoomin);
		mButtonZoomOut=(ImageView)view.findViewById(R.id.location_zoomout);
		mButtonMe=(ImageView)view.findViewById(R.id.location_user);
		
		// One queue per fragment view, used by all three vehicle queries.
		mQueue=Volley.newRequestQueue(getActivity());
		
		// AMapLocationInit creates the marker list and geocoder that the button handlers rely on.
		AMapLocationInit();
		initButtonListener();
		return view;
	}

	
	/*******function*********/
	
	private void initButtonListener()
	{
		mButtonZoomIn.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Starting at 13, six presses reach 19, which also disables this button; zoom-out
				// is re-enabled on the first press.
				if (mZoomLevel<mZoomMax) 
				{
					mZoomLevel++;
					mButtonZoomOut.setEnabled(true);
					mAMap.moveCamera(CameraUpdateFactory.zoomTo(mZoomLevel));
					if (mZoomLevel==mZoomMax) 
					{
						mButtonZoomIn.setEnabled(false);
					}
				}
			}
		});
		
		mButtonZoomOut.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Mirrors zoom-in with a floor of 3.
				if (mZoomLevel>mZoomMin) 
				{
					mZoomLevel--;
					mButtonZoomIn.setEnabled(true);
					mAMap.moveCamera(CameraUpdateFactory.zoomTo(mZoomLevel));
					if (mZoomLevel==mZoomMin) 
					{
						mButtonZoomOut.setEnabled(false);
					}
				}
			}
		});
		
		mButtonMe.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Does nothing until a location with an address has been accepted.
				if (mMyLocation!=null) 
				{
					mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(mMyLocation.getLatitude(), mMyLocation.getLongitude())));
					// Leaving click mode clears the tapped-point vehicles and restores the device
					// address. The mode is set back to MY before the request, because
					// retrunRequestVehicleMe's response is only applied when the mode is not
					// CLICK.
					if (mQueryMode==MODE_QUERY_CLICK) 
					{
						for (int n=0; n<mVehicleMarkerList.size(); n++)
						{
							mVehicleMarkerList.get(n).remove();
						}
						mVehicleMarkerList.clear();
						mAddressString=mMyLocation.getCity()+mMyLocation.getDistrict()+mMyLocation.getStreet();
						changeInfoWindowContent();
						mQueryMode=MODE_QUERY_MY;
						retrunRequestVehicleMe();
					}
					else
					{
						mQueryMode=MODE_QUERY_MY;
					}

					// The marker and circle exist only after the first accepted location.
					if (mMyMarker !=null && mRangeMarkerCircle!=null) 
					{
						mMyMarker.setPosition(new LatLng(mMyLocation.getLatitude(), mMyLocation.getLongitude()));
						mRangeMarkerCircle.setCenter(new LatLng(mMyLocation.getLatitude(), mMyLocation.getLongitude()));
					}			
				}
			}
		});
		
	}
	
	private void AMapLocationInit() 
	{
		mUiSettings=mAMap.getUiSettings();
		mUiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
		// The built-in zoom and scale controls are hidden because the layout supplies its own
		// buttons.
		mUiSettings.setZoomControlsEnabled(false);
		mUiSettings.setScaleControlsEnabled(false);
		
		mVehicleMarkerList=new ArrayList<Marker>();
		
		mGeocoderSearch = new GeocodeSearch(getActivity());  
		mGeocoderSearch.setOnGeocodeSearchListener(mGeoCodeListener);
		
		mAMap.setOnCameraChangeListener(new OnCameraChangeListener()
		{
			
			@Override
			public void onCameraChangeFinish(CameraPosition cameraPosition)
			{
				// Keeps mZoomLevel in step with pinch and gesture zooms, so the next button press
				// steps from the real zoom.
				mZoomLevel=cameraPosition.zoom;
			}
			
			@Override
			public void onCameraChange(CameraPosition cameraPosition)
			{
				
			}
		});
		
		mAMap.setOnMapClickListener(new OnMapClickListener()
		{
			
			@Override
			public void onMapClick(LatLng point)
			{
				// Taps are ignored until the user's marker and range circle exist.
				if (mMyMarker!=null && mRangeMarkerCircle!=null) 
				{
					mMyMarker.setPosition(point);
					mRangeMarkerCircle.setCenter(point);
					mAMap.moveCamera(CameraUpdateFactory.changeLatLng(point));
					mQueryMode=MODE_QUERY_CLICK;
					mClickPoint=point;
					// Publishes the tapped point the same way location updates publish the device
					// position.
					MyApplication.getApp().setMainMapFmPoint(mClickPoint);
					
					// Old markers are dropped at once, so the count reads 0 until the new response
					// arrives.
					for (int n=0; n<mVehicleMarkerList.size(); n++)
					{
						mVehicleMarkerList.get(n).remove();
					}
					mVehicleMarkerList.clear();
					
					mAddressString="正在获取坐标地址...";
					
					// Reverse-geocodes within 200 of the point; the result arrives in
					// mGeoCodeListener, which applies it only while still in CLICK mode.
					RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(point.latitude, point.longitude), 200,GeocodeSearch.AMAP);
					mGeocoderSearch.getFromLocationAsyn(query);
					
					// The geocode and the vehicle query run at the same time, and each refreshes
					// the info window on its own.
					clickRequestVehicleInfo();
				}
			}
		});
		
		mAMap.setOnMapLoadedListener(new OnMapLoadedListener()
		{
			
			@Override
			public void onMapLoaded()
			{						
				// Location and marker-click listeners are registered only once the map has loaded,
				// so no update draws on an unloaded map.
				MyApplication.getApp().setOnLocationReceiveListener(mDBListener);
				mAMap.setOnMarkerClickListener(mAMapMarkerListener);
				
				handleMapShowForDb(MyApplication.getApp().getAppDBLocation());
				
				// When the stored location has an address, the camera, info window, marker and
				// circle are set up here whatever isFirstLoc says. showMyMarker and
				// showRangeMarker reuse existing objects, so running after handleMapShowForDb
				// moves them rather than duplicating them.
				if (MyApplication.getApp().getAppDBLocation()!=null)
				{
					mMyLocation=MyApplication.getApp().getAppDBLocation();
					// A location without an address is skipped entirely, the same rule
					// handleMapShowForDb applies.
					if (StringUtils.isEmpty(mMyLocation.getAddress()))
					{
						return;
					}
					
					isFirstLoc=false;
					MyApplication.getApp().setMainMapFmPoint(new LatLng(mMyLocation.getLatitude(), mMyLocation.getLongitude()));
					mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mMyLocation.getLatitude(), mMyLocation.getLongitude()), mZoomLevel));
					mAddressString=mMyLocation.getCity()+mMyLocation.getDistrict()+mMyLocation.getStreet();
					// showInfoWindow must come before showMyMarker: the first showMyMarker
					// installs mInfoWindow as the adapter, and that adapter is created in
					// showInfoWindow.
					showInfoWindow(mMyLocation);
					showMyMarker(mMyLocation);
					showRangeMarker(mMyLocation);
					requestVehiclCircleInfo();		
				}				
			}
		});		
	}
	
	public void setMapNotifyForBottomFm(int index)
	{
		mBottomFmChildIndex=index;
	}
	
	/**
	 * Applies a location update. The camera moves only on the first valid location; every update
	 * moves my marker and the circle, updates the address and re-queries nearby vehicles.
	 */
	private void handleMapShowForDb(AMapLocation location)
	{
		// Guards calls arriving before onCreateView has set up the map.
		if (mMapView==null) 
		{
			return;
		}
  		
		if (location!=null) 
		{
  			// An update without an address is dropped whole, so mMyLocation, the marker and the
  			// circle keep their previous values.
  			if (StringUtils.isEmpty(location.getAddress()))
			{
				return;
			}
			mMyLocation=location;
	  		MyApplication.getApp().setMainMapFmPoint(new LatLng(mMyLocation.getLatitude(), mMyLocation.getLongitude()));
			mAddressString=location.getCity()+location.getDistrict()+location.getStreet();
			// Later updates leave the camera alone, so they don't undo the user's panning. The
			// first update also builds the info window before showMyMarker needs its adapter.
			if (isFirstLoc) 
			{
  				isFirstLoc=false;
  				mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), mZoomLevel));
  				showInfoWindow(mMyLocation);
			}
			showMyMarker(mMyLocation);
			showRangeMarker(mMyLocation);
			
			// Every accepted update re-queries silently, without a dialog.
			requestVehiclCircleInfo();
  		}
	}
	
	/**
	 * Used by the my-location button: the same query as requestVehiclCircleInfo, but behind a
	 * non-cancelable wait dialog.
	 */
	private void retrunRequestVehicleMe()
	{
		mLoadDialog=new WaitProgressDialog(getActivity(), "正在查询周围车辆!");
		mLoadDialog.setCancelable(false);
		mLoadDialog.show();
		
		StringRequest stringRequest=new StringRequest(Request.Method.POST, GlobalUrl.HTTP_BASE_URL + GlobalUrl.VEHICLE_RANGE_QUERY_URL, 
				new Response.Listener<String>()
				{

					@Override
					public void onResponse(String response)
					{
						// Discards the result if the user tapped the map while the request was in
						// flight.
						if (mQueryMode!=MODE_QUERY_CLICK) 
						{
							parseVehicleCircleJson(response);	
						}
						
						if (mLoadDialog!=null) 
						{
							mLoadDialog.cancel();
						}						
					}
				},new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						if (mLoadDialog!=null) 
						{
							mLoadDialog.cancel();
						}
					}
				})
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String, String> map=new HashMap<String, String>();
				// Volley calls getParams when it builds the body, so these values are read at send
				// time rather than when the request is created.
				map.put("Lon", String.valueOf(mMyLocation.getLongitude()));
				map.put("Lat", String.valueOf(mMyLocation.getLatitude()));
				// Matches the 2500 radius of the circle drawn in showRangeMarker.
				map.put("Radius", "2500");
				return map;
			}
			
			@Override
			public Map<String, String> getHeaders()
			{
				HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("AppType", "Android");
                // Each request carries the logged-in user's token in the AppToken header.
                headers.put("AppToken", MyApplication.getApp().getLoginUser().ReturnValue.AppToken);
                return headers;
			}
		};
		
		mQueue.add(stringRequest);
	}
	
	private void clickRequestVehicleInfo()
	{
		mLoadDialog=new WaitProgressDialog(getActivity(), "正在查询周围车辆!");
		mLoadDialog.setCancelable(false);
		mLoadDialog.show();
		
		StringRequest stringRequest=new StringRequest(Request.Method.POST, GlobalUrl.HTTP_BASE_URL + GlobalUrl.VEHICLE_RANGE_QUERY_URL, 
				new Response.Listener<String>()
				{

					@Override
					public void onResponse(String response)
					{
						// The reverse of the location-based queries: the result applies only while
						// the tapped point is still the centre.
						if (mQueryMode==MODE_QUERY_CLICK) 
						{
							parseVehicleCircleJson(response);	
						}
						
						if (mLoadDialog!=null) 
						{
							mLoadDialog.cancel();
						}						
					}
				},new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						// The markers were already cleared on the tap, so this refresh shows a
						// count of 0 with the current address.
						if (mQueryMode==MODE_QUERY_CLICK)
						{
							changeInfoWindowContent();
						}
						
						if (mLoadDialog!=null) 
						{
							mLoadDialog.cancel();
						}
					}
				})
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String, String> map=new HashMap<String, String>();
				map.put("Lon", String.valueOf(mClickPoint.longitude));
				map.put("Lat", String.valueOf(mClickPoint.latitude));
				map.put("Radius", "2500");
				return map;
			}
			
			@Override
			public Map<String, String> getHeaders()
			{
				HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("AppType", "Android");
                headers.put("AppToken", MyApplication.getApp().getLoginUser().ReturnValue.AppToken);
                return headers;
			}
		};
		mQueue.add(stringRequest);
	}
	
	/**
	 * Background query for location updates: no dialog, and failures are ignored.
	 */
	private void requestVehiclCircleInfo()
	{
		StringRequest stringRequest=new StringRequest(Request.Method.POST, GlobalUrl.HTTP_BASE_URL + GlobalUrl.VEHICLE_RANGE_QUERY_URL, 
				new Response.Listener<String>()
				{

					@Override
					public void onResponse(String response)
					{
						if (mQueryMode!=MODE_QUERY_CLICK) 
						{
							parseVehicleCircleJson(response);	
						}
					}
				},new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
					}
				})
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String, String> map=new HashMap<String, String>();
				map.put("Lon", String.valueOf(mMyLocation.getLongitude()));
				map.put("Lat", String.valueOf(mMyLocation.getLatitude()));
				map.put("Radius", "2500");
				return map;
			}
			
			@Override
			public Map<String, String> getHeaders()
			{
				HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("AppType", "Android");
                headers.put("AppToken", MyApplication.getApp().getLoginUser().ReturnValue.AppToken);
                return headers;
			}
		};
		mQueue.add(stringRequest);
	}
	
	private void parseVehicleCircleJson(String json)
	{
		Gson gson=new Gson();
		GpsStatusInfo jsonData=null;
		try
		{
			// A non-JSON body raises JsonSyntaxException, which is swallowed so jsonData stays
			// null.
			jsonData=gson.fromJson(json, GpsStatusInfo.class);
		}
		catch (JsonSyntaxException e)
		{
			//不是Json的回复按失败处理
		}
		
		// A failed, empty or unreadable response leaves the existing markers and the info window
		// untouched. A successful result replaces the markers, an empty one removes them.
		if (jsonData!=null && jsonData.IsSuccess) 
		{
			// Keeps the whole successful result in the application object.
			MyApplication.getApp().setMapVehicleGpsData(jsonData);

			for (int n=0; n<mVehicleMarkerList.size(); n++)
			{
				mVehicleMarkerList.get(n).remove();
			}					
			mVehicleMarkerList.clear();
			if (jsonData.ReturnValue!=null && jsonData.ReturnValue.length>0) 
			{
				for (int i=0; i<jsonData.ReturnValue.length; i++)
				{
					MarkerOptions markerOptions=new MarkerOptions();
					markerOptions.setFlat(true);
					markerOptions.anchor(0.5f, 0.5f);
					markerOptions.icon(mVehicleMarkerImg);
					// LatLng takes latitude first, then longitude.
					markerOptions.position(new LatLng(jsonData.ReturnValue[i].Lat, jsonData.ReturnValue[i].Lon));
					markerOptions.perspective(true);
					markerOptions.zIndex(12);
					
					Marker cMarker=mAMap.addMarker(markerOptions);
					// Direction is negated to become the rotation, so 90 turns into -90.
					cMarker.setRotateAngle(-jsonData.ReturnValue[i].Direction);
					
					// type 1 marks a vehicle marker; index is its position in both ReturnValue and
					// mVehicleMarkerList.
					markerObject dataObject=new markerObject();
					dataObject.index=i;
					dataObject.type=1;
					dataObject.Data=jsonData.ReturnValue[i];
					cMarker.setObject(dataObject);
					
					mVehicleMarkerList.add(cMarker);
				}				
			}
			
			// Refreshes the count even when it is zero.
			changeInfoWindowContent();
		}
	}
	
	private void showRangeMarker(AMapLocation loc)
	{
		// The circle is created once with radius 2500; after that it is only recentred.
		if (mRangeMarkerCircle==null) 
		{
			mCircleOptions=new CircleOptions().center(new LatLng(loc.getLatitude(), loc.getLongitude()))
					.fillColor(getResources().getColor(R.color.range_marker_c))
					.strokeColor(getResources().getColor(R.color.transparent))
					.visible(true)
					.zIndex(9).radius(2500);
			mRangeMarkerCircle=mAMap.addCircle(mCircleOptions);
		}
		else
		{
			// In click mode the circle stays on the tapped point.
			if (mQueryMode!=MODE_QUERY_CLICK) 
			{
				mRangeMarkerCircle.setCenter(new LatLng(loc.getLatitude(), loc.getLongitude()));
			}
		}
	}
	
	private void showMyMarker(AMapLocation loc)
	{
		
		// Draws nothing once onDestroy has released the image.
		if (mMyMarkerImg!=null) 
		{
			if (mMyMarker==null) 
			{
				// The adapter is installed only with the first marker, so showInfoWindow must
				// already have created mInfoWindow.
				mAMap.setInfoWindowAdapter(mInfoWindow);
				MarkerOptions myMarkerOptions=new MarkerOptions().position(new LatLng(loc.getLatitude(), loc.getLongitude())).icon(mMyMarkerImg)
						.title("显示弹窗").zIndex(10).draggable(false);
				mMyMarker=mAMap.addMarker(myMarkerOptions);
				markerObject obj=new markerObject();
				// type 0 tells the marker click listener this is the user's marker; Data stays
				// null.
				obj.type=0;
				mMyMarker.setObject(obj);
				mMyMarker.showInfoWindow();
			}
			else
			{
				mMyMarker.setPosition(new LatLng(loc.getLatitude(), loc.getLongitude()));
			}
		}
	}
	
	private void showInfoWindow(AMapLocation loc) 
	{ 
		infoWindowHolder viewHolder;
		// The view is inflated once and its holder is cached in the tag, which
		// changeInfoWindowContent reads back.
		if (mInfoWindowView==null) 
		{
			mInfoWindowView=LayoutInflater.from(getActivity()).inflate(R.layout.map_pop_infowindow, null);
			viewHolder=new infoWindowHolder();
			viewHolder.carNum=(TextView)mInfoWindowView.findViewById(R.id.car_num);
			viewHolder.address=(TextView)mInfoWindowView.findViewById(R.id.my_address);
			viewHolder.carNumLayout=(RelativeLayout)mInfoWindowView.findViewById(R.id.car_num_layout);
			viewHolder.myTitle=(TextView)mInfoWindowView.findViewById(R.id.my_title);
			// Tapping the count area opens the vehicle list through infoWindowListener.
			viewHolder.carNumLayout.setOnClickListener(infoWindowListener);		
			mInfoWindowView.setTag(viewHolder);
		}
		else
		{
			viewHolder=(infoWindowHolder)mInfoWindowView.getTag();
		}
		viewHolder.address.setText(mAddressString);
		viewHolder.carNum.setText(String.valueOf(mVehicleMarkerList.size()));
		viewHolder.myTitle.setText("半径2500米内有"+String.valueOf(mVehicleMarkerList.size())+"辆车");
		
		if (mInfoWindow==null) 
		{
			// getInfoWindow supplies the whole window, so getInfoContents returns null.
			mInfoWindow=new InfoWindowAdapter()
			{
				
				@Override
				public View getInfoWindow(Marker marker)
				{
					return mInfoWindowView;
				}
				
				@Override
				public View getInfoContents(Marker marker)
				{
					return null;
				}
			};
		}
	}
	
	/**
	 * Updates the existing window's texts in place; it does nothing before showInfoWindow has
	 * inflated the view.
	 */
	private void changeInfoWindowContent()
	{
		if (mInfoWindowView!=null) 
		{
			infoWindowHolder viewHolder=(infoWindowHolder)mInfoWindowView.getTag();
			viewHolder.carNum.setText(String.valueOf(mVehicleMarkerList.size()));
			viewHolder.myTitle.setText("半径2500米内有"+String.valueOf(mVehicleMarkerList.size())+"辆车");
			viewHolder.address.setText(mAddressString);
		}
	}
	
	
	private class markerObject
	{
		public int type=0;
		public int index=0;
		public GpsStatusInfoReturn Data;
	}	
	
	private OnMarkerClickListener mAMapMarkerListener=new OnMarkerClickListener()
	{
		@Override
		public boolean onMarkerClick(Marker mk)
		{
			// Both places that add markers attach a markerObject, so every marker here carries
			// one.
			markerObject obj=(markerObject)mk.getObject();
			if (obj.type==0) 
			{
				// Hides or shows the custom view's contents instead of closing the map's info
				// window.
				if (mInfoWindowView.getVisibility()==View.GONE) 
				{
					mInfoWindowView.setVisibility(View.VISIBLE);
				}
				else
				{
					mInfoWindowView.setVisibility(View.GONE);
				}
			}
			else if(obj.type==1)
			{
				final GpsStatusInfoReturn data=obj.Data;
				if (data.OnlineStatus==0){//离线!!!					
				}
					// Shows the vehicle's plate, status, mileage divided by 1000, speed, oil, GPS
					// time and POI; OK opens the detail screen.
					dv = new DialogVieh(getActivity(),
							new CommonDialogListener()
					{						
						@Override
						public void onOK()
						{
							Gson gson=new Gson();
							
							// Vehicle and device numbers go to the detail screen as a
							// Gson-serialized map in the "data" extra.
							Map<String, Object> map = new HashMap<String, Object>();
							map.put(GlobalConstants.VEHICLE_NO_KEY, data.VehicleNo);
							map.put(GlobalConstants.DEVICE_NO_KEY, data.PhoneNum);
							Intent in = new Intent(getActivity(),VehicleDetailActivity.class);
							in.putExtra("data",	gson.toJson(map));
							getActivity().startActivity(in);
						}
						@Override
						public void onCancel()
						{
						}
					}, StringUtils.getVauleString(data.VehicleNo, "未知车牌"), "",
							"状态 : "+ StringUtils.getVauleString(data.VehicleStatus,"未知"), "里程 : "
									+ data.Mileage / 1000 + "/km",
							"速度 : " + data.Speed + "km/h", "油量 : "
									+ data.Oil + "L",
							TimeUtils.getTime(data.GpsTime * 1000L),
							data.PoiInfo);
					dv.setCancelable(false);					
					dv.show();
			}
			// Returning true consumes the click, so the map's default marker-click handling does
			// not run.
			return true;
		}
	};
	
	private OnLocationReceiveListener mDBListener=new OnLocationReceiveListener()
	{
		
		@Override
		public void onLbsReceive(AMapLocation location)
		{				
			// Location updates are ignored in click mode until the my-location button switches
			// back.
			if (mQueryMode==MODE_QUERY_MY) 
			{
				handleMapShowForDb(location);
			}				
		}
	};
	
	public OnGeocodeSearchListener mGeoCodeListener=new OnGeocodeSearchListener()
	{		
		@Override
		public void onGeocodeSearched(GeocodeResult result, int rCode)
		{

		}
		
		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode)
		{		
			// A result that arrives after the user returned to the device location can't overwrite
			// the device address.
			if (mQueryMode==MODE_QUERY_CLICK) 
			{
				// Only rCode 1000 with a non-null address counts as success; anything else shows
				// the failure text.
				if (rCode==1000 && result!=null && result.getRegeocodeAddress()!=null) 
				{
					mAddressString=result.getRegeocodeAddress().getFormatAddress()+"附近";
					changeInfoWindowContent();
				}
				else
				{
					mAddressString="获取地址失败..";
					changeInfoWindowContent();
				}
			}
		}
	};
	
	private OnClickListener infoWindowListener=new OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			// Nothing opens when no vehicles are shown.
			if (mVehicleMarkerList.size()>0) 
			{
				saveDataForIntent();
				Intent in=new Intent(getActivity(), RangeCarListActivity.class);
				getActivity().startActivity(in);
			}
		}
	};
	
	/**
	 * 保存车辆数据供车辆列表页使用
	 */
	private void saveDataForIntent()
	{
		// Builds one map per vehicle marker, in marker order, from the Data of each marker's
		// markerObject.
		List<Map<String, Object>> mvehicleList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < mVehicleMarkerList.size(); i++)
		{
			GpsStatusInfoReturn data = ((markerObject) mVehicleMarkerList.get(i).getObject()).Data;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Direction", data.Direction);
			map.put("VehicleNo", data.VehicleNo);
			map.put("PhoneNum", StringUtils.getVauleString(data.PhoneNum, ""));
			// Scaled the same way as in the detail dialog before being stored.
			map.put("GpsTime", data.GpsTime * 1000L);
			map.put("PoiInfo", StringUtils.getVauleString(data.PoiInfo, "未定位"));
			// A true FrontDoor maps to the first text and false to the second.
			map.put("FrontDoor", data.Status.FrontDoor ? "未密闭" : "密闭");
			mvehicleList.add(map);
		}
		MyApplication.getApp().setMapVehicleGpsListDta(mvehicleList);
	}
	
	private class infoWindowHolder
	{
		TextView carNum;
		TextView address;
		TextView myTitle;
		RelativeLayout carNumLayout;		
	}	
	

	/*********Life Cycle*********/

	@Override
	public void onResume()
	{
		// Each lifecycle call below is forwarded to the MapView, which the map SDK requires.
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
		super.onLowMemory();
		mMapView.onLowMemory();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{		
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy()
	{
		
		if (mQueue!=null) 
		{
			mQueue.cancelAll(getActivity());
		}
		
		// Nulling the descriptors after recycling makes showMyMarker skip drawing if it is called
		// later.
		mMyMarkerImg.recycle();
		mVehicleMarkerImg.recycle();
		mMyMarkerImg=null;
		mVehicleMarkerImg=null;
		
		mMapView.onDestroy();
		super.onDestroy();
	}

}
