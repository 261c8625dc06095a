/*
 * Shows the user's position on an AMap view with a 1500 m circle around it, fetches the vehicles
 * inside that radius with Volley, and slides their markers between successive GPS fixes. Locations
 * come from MyApplication, either the stored one at start-up or through the registered listener,
 * and each valid one triggers a POST whose JSON reply is merged into mVehicleList. The merge runs
 * in the Volley callback and the animation runs on one background thread. Both share mVehicleList
 * and its markers, guarded by the two halves of one ReentrantReadWriteLock. onCreateView must run
 * first, since it creates the map, images, queue and lists the rest uses.
 */
package com.prinenor.trafficlaw.fragment;

import com.prinenor.trafficlaw.global.GlobalUrl;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdate;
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
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.prinenor.trafficlaw.MyApplication;
import com.prinenor.trafficlaw.R;
import com.prinenor.trafficlaw.RangeCarListActivity;
import com.prinenor.trafficlaw.data.gpsvehicle.GpsStatusInfo;
import com.prinenor.trafficlaw.data.mapvehicle.MapVehicleData;
import com.prinenor.trafficlaw.data.mapvehicle.MapVehicleLocData;
import com.prinenor.trafficlaw.data.mapvehicle.MapVehicleMovData;
import com.prinenor.trafficlaw.utils.MoveAnimationUtil;
import com.prinenor.trafficlaw.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 这个类为废弃的界面
 *
 */
public class UnusedMainMapFragment extends Fragment{
	private MapView mMapView;
	private ImageView mButtonZoomIn;
	private ImageView mButtonZoomOut;
	private ImageView mButtonMe;
	private AMap mAMap;
	private UiSettings mUiSettings;
	/**
	 * Current zoom, shared by the zoom buttons, the recentring calls and the camera listener,
	 * which overwrites it after gestures. The buttons keep it between 3 and 19.
	 */
	private float mZoomLevel=14f;
	private float mZoomMax=19f;
	private float mZoomMin=3f;
	/**
	 * Stays true until the first location with an address centres the camera and creates the
	 * marker, circle and info window. Later locations update only mMyLocation and re-request
	 * vehicles.
	 */
	private boolean isFirstLoc=true;
	/**
	 * One inflated info-window view, reused for every update. Its tag holds the infoWindowHolder.
	 */
	private View mInfoWindowView;
	private AMap.InfoWindowAdapter mInfoWindow=null;
	private RequestQueue mQueue;
	private List<MapVehicleData> mVehicleList;
	/**
	 * Every vehicle marker ever added to the map. Markers hidden when a vehicle leaves range are
	 * reused for newly seen vehicles instead of adding new ones.
	 */
	private List<Marker> mVehicleMarkerList;
	private AMapLocation mMyLocation;
	private Marker mMyMarker=null;
	private Circle mRangeMarkerCircle;
	private BitmapDescriptor mMyMarkerImg=null;
	private BitmapDescriptor mVehicleMarkerImg=null;
	/**
	 * Cleared in onDestroy, or by the thread itself once the vehicle image is gone, to end the
	 * animation loop.
	 */
	private boolean mThreadRunning=true;
	/**
	 * Cleared in onDestroy so a running animation stops between two steps.
	 */
	private boolean mAnimationRunning=true;
	private Thread mAnimationThread;
	private int TIME_INTERVAL=50;
	private int ANIMATION_DURATION=30*1000;
	/**
	 * Steps per animation leg: 30 000 ms / 50 ms = 600, so a move between two fixes takes about 30
	 * s.
	 */
	private int mStepTimes=ANIMATION_DURATION/TIME_INTERVAL;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fragment_main_map, container,false);
		mMapView=(MapView) v.findViewById(R.id.main_map);
		// The MapView needs onCreate with the saved state before getMap, and before the lifecycle
		// calls forwarded in onResume, onPause and onDestroy.
		mMapView.onCreate(savedInstanceState);
		mAMap=mMapView.getMap();
		mMyMarkerImg=BitmapDescriptorFactory.fromResource(R.drawable.my_loc_img);
		mVehicleMarkerImg=BitmapDescriptorFactory.fromResource(R.drawable.car_img);
		mButtonZoomIn=(ImageView) v.findViewById(R.id.location_zoomin);
		mButtonZoomOut=(ImageView) v.findViewById(R.id.location_zoomout);			
		mButtonMe=(ImageView) v.findViewById(R.id.location_user);
		// The queue and both lists must exist before AMapLocationInit, which may already send the
		// vehicle request and merge its reply.
		mQueue=Volley.newRequestQueue(getActivity());
		mVehicleList=new ArrayList<MapVehicleData>();
		mVehicleMarkerList=new ArrayList<Marker>();
		AMapLocationInit();
		initButtonListener();
		return v;
	}
	/**
	 * <p> 初始化控件 </p>
	 */
	private void initButtonListener(){
		mButtonZoomIn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each click steps one level. From 14, five clicks reach 19, and zoom-in is then
				// disabled; any step in re-enables zoom-out.
				if(mZoomLevel<mZoomMax){
					mZoomLevel=mZoomLevel+1;
					mButtonZoomOut.setEnabled(true);
					mAMap.moveCamera(CameraUpdateFactory.zoomTo(mZoomLevel));
					if(mZoomLevel==mZoomMax){
						mButtonZoomIn.setEnabled(false);
					}
				}
			}
		});
		mButtonZoomOut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// From 14, eleven clicks reach 3, and zoom-out is then disabled.
				if(mZoomLevel>mZoomMin){
					mZoomLevel=mZoomLevel-1;
					mButtonZoomIn.setEnabled(true);
					mAMap.moveCamera(CameraUpdateFactory.zoomTo(mZoomLevel));
					if(mZoomLevel==mZoomMin){
						mButtonZoomOut.setEnabled(false);
					}
				}
			}
		});
		
		mButtonMe.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no location yet there is nothing to centre on, so the click does nothing.
				if(mMyLocation!=null){
					CameraPosition mCameraPosition=new CameraPosition(new LatLng(mMyLocation.getLatitude(),mMyLocation.getLongitude()),
							mZoomLevel, 0, 0);
					CameraUpdate update=CameraUpdateFactory.newCameraPosition(mCameraPosition);
					// Recentres over 1000 ms at the current zoom, with no tilt or bearing.
					mAMap.animateCamera(update, 1000, null);
				}
			}
		});
				
	}
	
	private void AMapLocationInit(){
		mUiSettings=mAMap.getUiSettings();
		mUiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
		// The built-in zoom and scale controls are off, leaving zoom to the image buttons.
		mUiSettings.setZoomControlsEnabled(false);
		mUiSettings.setScaleControlsEnabled(false);
		mAMap.moveCamera(CameraUpdateFactory.zoomTo(mZoomLevel));
		// Registered before the stored location is read, so later fixes go through
		// handleMapShowForDb.
		MyApplication.getApp().setOnLocationReceiveListener(mDBListener);		
		if(MyApplication.getApp().getAppDBLocation()!=null){		
			mMyLocation=MyApplication.getApp().getAppDBLocation();	
			// Only a location with a non-empty address counts. Clearing isFirstLoc here keeps
			// handleMapShowForDb from centring and creating markers a second time.
			if(!StringUtils.isEmpty(mMyLocation.getAddress())){
				isFirstLoc=false;
				CameraPosition mCameraPosition=new CameraPosition(new LatLng(mMyLocation.getLatitude(),mMyLocation.getLongitude()),
						mZoomLevel, 0, 0);
				CameraUpdate update=CameraUpdateFactory.newCameraPosition(mCameraPosition);
				mAMap.animateCamera(update, 1000, null);
				showInfoWindow(mMyLocation);
				showMyMarker(mMyLocation);
				showRangeMarker(mMyLocation);
				requestVehiclCircleInfo();
			}
		}
		
		mAMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			//记录滑动后的缩放级别
			@Override
			public void onCameraChangeFinish(CameraPosition cameraPosition) {
				// Records the zoom left by gestures or animations, so the buttons step from the
				// actual level.
				mZoomLevel = cameraPosition.zoom;
			}
			
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				
			}
		});
		// With a stored location that has an address, isFirstLoc is already false, so this only
		// sends a second vehicle request. With no stored location or an empty address, it returns
		// without effect.
		handleMapShowForDb(MyApplication.getApp().getAppDBLocation());
	}
	/**
	 * 监听数据更新，界面显示与数据更新
	 */
	private MyApplication.OnLocationReceiveListener mDBListener=new MyApplication.OnLocationReceiveListener() {
		
		@Override
		public void onLbsReceive(AMapLocation location) {
			// Every fix from MyApplication takes the same path as the stored one.
			handleMapShowForDb(location);
		}
	};
	/**
	 * <p> 处理显示MapView </p>
	 * @param location AMapLocation对象，地址
	 */
	private void handleMapShowForDb(AMapLocation location) {
		// Fixes without an address are ignored entirely: mMyLocation is not updated and no request
		// is sent.
		if (null != mMapView&&location!=null&&!StringUtils.isEmpty(location.getAddress())) {
			mMyLocation=location;
			// Only the first valid fix places the marker and circle. Later fixes change
			// mMyLocation, used by the request and the locate button, but leave the marker and
			// circle where they were.
			if(isFirstLoc){		
				isFirstLoc=false;
				CameraPosition mCameraPosition=new CameraPosition(new LatLng(location.getLatitude(),location.getLongitude()),
						mZoomLevel, 0, 0);
				CameraUpdate update=CameraUpdateFactory.newCameraPosition(mCameraPosition);
				mAMap.animateCamera(update, 1000, null);
				showInfoWindow(mMyLocation);
				showMyMarker(mMyLocation);
				showRangeMarker(mMyLocation);
			}

			// Each valid fix re-queries, so the vehicle list follows new server data.
			requestVehiclCircleInfo();
						
		}	
	}
	/**
	 * <p> 得到半径1500米内的车辆 </p>
	 */
	private void requestVehiclCircleInfo(){

		// Sends a form-encoded POST. Volley delivers the reply to the listener on the main thread.
		StringRequest stringRequest=new StringRequest(StringRequest.Method.POST, 
				GlobalUrl.HTTP_BASE_URL + GlobalUrl.VEHICLE_RANGE_QUERY_URL, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.v("xxxxx", "czw rang vehicle response = "+response);
						parseVehicleCircleJson(response);
					}
					
				}, new Response.ErrorListener() {
					
					// Errors are dropped, so the list and markers keep their last state.
					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
				}){
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						HashMap<String, String> map=new HashMap<String, String>();
						// getParams runs when the request is sent, so it reads mMyLocation at that
						// moment. Callers set it before calling.
						map.put("Lon", String.valueOf(mMyLocation.getLongitude()));
						map.put("Lat", String.valueOf(mMyLocation.getLatitude()));
						// The radius matches the 1500 m circle drawn in showRangeMarker and the
						// count shown in the info window title.
						map.put("Radius", "1500");
						return map;
					}

					@Override
					public Map<String, String> getHeaders(){
						HashMap<String, String> header=new HashMap<String, String>();
						header.put("AppType", "Android");
						// The token comes from the logged-in user, so a user must be logged in
						// before any request.
						header.put("AppToken",MyApplication.getApp().getLoginUser().ReturnValue.AppToken);
						return header;
					}
		};
		mQueue.add(stringRequest);
	}
	/**
	 * <p> 解析成Java实体类 </p>
	 * @param jsonString Json
	 */
	private void parseVehicleCircleJson(String jsonString){
		Gson mGson=new Gson();
		GpsStatusInfo mVehicleGpsStatusInfo=null;
		try{
			// A non-JSON reply leaves the result null, so it is handled as a failure below.
			mVehicleGpsStatusInfo=mGson.fromJson(jsonString, GpsStatusInfo.class);
		}catch(JsonSyntaxException e){
			//不是Json的回复按失败处理
		}
		// A failed or unparsable reply changes nothing on the map.
		if(mVehicleGpsStatusInfo!=null&&mVehicleGpsStatusInfo.IsSuccess){
			MyApplication.getApp().setMapVehicleGpsData(mVehicleGpsStatusInfo);
			mReadLock.lock();//加锁
			// Mark and sweep: every vehicle is marked, those found in the reply are unmarked, and
			// the animation thread later hides and removes the ones still marked.
			for(int rmIndex=0;rmIndex<mVehicleList.size();rmIndex++){
				mVehicleList.get(rmIndex).isNeedRemove=true;//全部标记为删除
			}
			if(mVehicleGpsStatusInfo.ReturnValue!=null){
				List<MapVehicleData> addNetVehicle=new ArrayList<MapVehicleData>();
				for(int index=0;index<mVehicleGpsStatusInfo.ReturnValue.length;index++){
					boolean isFound=false;
					for(int vehicleIndex=0;vehicleIndex<mVehicleList.size();vehicleIndex++){
						// Vehicles are matched by PhoneNum, and only the first match is updated.
						if(mVehicleList.get(vehicleIndex).PhoneNum.equals(mVehicleGpsStatusInfo.ReturnValue[index].PhoneNum)){
							//如果电话号码是一样的
							isFound=true;
							mVehicleList.get(vehicleIndex).isNeedRemove=false;//标记为没有被删除	
							MapVehicleLocData mapLocData=new MapVehicleLocData();
							mapLocData.GpsTime=mVehicleGpsStatusInfo.ReturnValue[index].GpsTime;
							mapLocData.point=new LatLng(mVehicleGpsStatusInfo.ReturnValue[index].Lat,mVehicleGpsStatusInfo.ReturnValue[index].Lon);
							mapLocData.GpsTimeStamp=mapLocData.GpsTime;
							// Only a fix newer than the last stored one is appended. For example,
							// if the last fix is at 1000, a new one at 1000 is skipped and one at
							// 5000 is added. The last entry always exists, because a new vehicle
							// starts with one fix.
							if(mapLocData.GpsTimeStamp>mVehicleList.get(vehicleIndex).locDataList.get(mVehicleList.get(vehicleIndex).locDataList.size()-1).GpsTimeStamp){
								mVehicleList.get(vehicleIndex).locDataList.add(mapLocData);
							}
							break;
						}
					}
					if(!isFound){
						//如果是不存在的汽车
						MapVehicleData mapcar=new MapVehicleData();
						mapcar.PhoneNum=mVehicleGpsStatusInfo.ReturnValue[index].PhoneNum;
						mapcar.VehicleNo=mVehicleGpsStatusInfo.ReturnValue[index].VehicleNo;
						MapVehicleLocData mapLocData=new MapVehicleLocData();
						mapLocData.GpsTime=mVehicleGpsStatusInfo.ReturnValue[index].GpsTime;
						mapLocData.point=new LatLng(mVehicleGpsStatusInfo.ReturnValue[index].Lat,mVehicleGpsStatusInfo.ReturnValue[index].Lon);
						mapLocData.GpsTimeStamp=mapLocData.GpsTime;
						mapcar.locDataList.add(mapLocData);
						// Reuses the first hidden marker, showing it at the vehicle's first fix.
						for(int markerIndex=0;markerIndex<mVehicleMarkerList.size();markerIndex++){
							if(!mVehicleMarkerList.get(markerIndex).isVisible()){
								//复用隐藏的标记
								mapcar.mCarMarker=mVehicleMarkerList.get(markerIndex);
								mapcar.mCarMarker.setVisible(true);
								mapcar.mCarMarker.setPosition(mapLocData.point);
								break;
							}
						}
						// No hidden marker was free, so a flat, centred car marker is added and
						// recorded for later reuse.
						if(mapcar.mCarMarker==null){
							MarkerOptions mOption=new MarkerOptions();
							mOption.setFlat(true);//平贴地图
							mOption.anchor(0.5f, 0.5f);//锚点居中
							mOption.icon(mVehicleMarkerImg);
							mOption.position(mapLocData.point);
							Marker cMarker=mAMap.addMarker(mOption);
							mVehicleMarkerList.add(cMarker);
							mapcar.mCarMarker=cMarker;
						}														
						// New vehicles are collected apart and appended after the scan, so the
						// scan checks only vehicles that were known before this reply.
						addNetVehicle.add(mapcar);
					}
				}
				if(addNetVehicle.size()>0){
					mVehicleList.addAll(addNetVehicle);
				}	
			}
			
			// The lock is released before the UI update. The count shown still includes vehicles
			// marked for removal, because only the animation thread removes them.
			mReadLock.unlock();//释放读锁
			changeInfoWindowContent();		
			// Starts the animation thread on the first successful reply only.
			creatAnimationThread();			
		}
	}
	
	private void creatAnimationThread(){
		// Only one thread is ever created. Once it exits, the field stays set, so it is not
		// restarted.
		if(mAnimationThread==null){
			mAnimationThread=new Thread(new AnimationRunnable());
			mAnimationThread.start();
		}
	}
	class AnimationRunnable implements Runnable{

		@Override
		public void run() {
			while (mThreadRunning) {
				// onDestroy nulls the vehicle image, which also serves as a stop signal here.
				if(mVehicleMarkerImg!=null){
					if(mVehicleList.size()>0){
						List<MapVehicleMovData> mAnimationList=new ArrayList<MapVehicleMovData>();
						// The write lock excludes the read lock held by the merge, so a reply
						// can't change the list while this pass sweeps it and picks each vehicle's
						// next leg.
						mWriteLock.lock();//开启写锁
						for(int index=0;index<mVehicleList.size();index++){
							if(mVehicleList.get(index).isNeedRemove){
								//设置为隐藏并删除这个
								mVehicleList.get(index).mCarMarker.setVisible(false);
								mVehicleList.remove(index);
								// Without stepping back, the vehicle shifted into this index would
								// be skipped.
								index--;//删除后下标回退，不跳过下一辆车
							}else{
								// A vehicle advances one fix per pass. When mMovIndex reaches its
								// last fix, it waits for newer ones.
								if(mVehicleList.get(index).mMovIndex<(mVehicleList.get(index).locDataList.size()-1)){
									int moveIndex=mVehicleList.get(index).mMovIndex;
									long diffNum=mVehicleList.get(index).locDataList.get(moveIndex+1).GpsTimeStamp-mVehicleList.get(index).locDataList.get(moveIndex).GpsTimeStamp;
									// For gaps over 120 000 ms, the marker is turned toward the
									// next fix and jumps there, with no leg queued.
									if(diffNum>(2*60*1000)){
										//两个位置间隔超过两分钟，直接不要动画
										mVehicleList.get(index).mCarMarker.setPosition(mVehicleList.get(index).locDataList.get(moveIndex).point);
										mVehicleList.get(index).mCarMarker.setRotateAngle((float)MoveAnimationUtil.getInstance().getAngle(mVehicleList.get(index).locDataList.get(moveIndex).point, 
												mVehicleList.get(index).locDataList.get(moveIndex+1).point));
										mVehicleList.get(index).mCarMarker.setPosition(mVehicleList.get(index).locDataList.get(moveIndex+1).point);
									}else{
										// The marker is placed at the leg's start and turned to
										// face the next fix. The leg's slope, intercept and
										// per-step deltas then go to setMove.
										mVehicleList.get(index).mCarMarker.setPosition(mVehicleList.get(index).locDataList.get(moveIndex).point);
										mVehicleList.get(index).mCarMarker.setRotateAngle((float)MoveAnimationUtil.getInstance().getAngle(mVehicleList.get(index).locDataList.get(moveIndex).point, 
												mVehicleList.get(index).locDataList.get(moveIndex+1).point));
										MapVehicleMovData movData=new MapVehicleMovData();
										movData.mSlope=MoveAnimationUtil.getInstance().getSlope(mVehicleList.get(index).locDataList.get(moveIndex).point, 
												mVehicleList.get(index).locDataList.get(moveIndex+1).point);
										movData.mIntercept=MoveAnimationUtil.getInstance().getInterception(movData.mSlope,mVehicleList.get(index).locDataList.get(moveIndex).point);
										movData.mStartLat=mVehicleList.get(index).locDataList.get(moveIndex).point.latitude;
										movData.mMovMarKer=mVehicleList.get(index).mCarMarker;
										movData.mStartLon=mVehicleList.get(index).locDataList.get(moveIndex).point.longitude;
										movData.mEndLat=mVehicleList.get(index).locDataList.get(moveIndex+1).point.latitude;
										//将纬度差等分成mStepTimes份，得到每次移动的距离
										movData.mXMoveDistance=(movData.mStartLat-movData.mEndLat)/mStepTimes;
										//东西向时按经度等分
										movData.mYMoveDistance=(movData.mStartLon-mVehicleList.get(index).locDataList.get(moveIndex+1).point.longitude)/mStepTimes;
										mAnimationList.add(movData);
									}									
									// The index advances in both branches, so each fix pair is
									// used only once.
									mVehicleList.get(index).mMovIndex=mVehicleList.get(index).mMovIndex+1;
								}
							}
						}
						// Released before the animation, so replies can be merged during the 30 s
						// it takes.
						mWriteLock.unlock();//关闭写锁
						if(mAnimationList.size()>0){
							//有动画在执行
							int j=0;
							// All queued legs move together, one step every 50 ms for 600 steps. A
							// pass takes about 30 s however many vehicles move, and ends early if
							// mAnimationRunning is cleared.
							while (j<mStepTimes&&mAnimationRunning) {
								for(int index=0;index<mAnimationList.size();index++){
									mAnimationList.get(index).setMove();
								}
								j++;
								try {
									Thread.sleep(TIME_INTERVAL);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
						mAnimationList.clear();
					}else{
						try {
							// With no vehicles, the thread checks again every 15 s.
							Thread.sleep(15*1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}else{
					// Exits the loop for good, since mThreadRunning is now false.
					mThreadRunning=false;
					break;
				}
			}
		}
		
	}

	
	
	/**
	 * <p> 显示出用户的圈圈 </p>
	 * @param location AMapLocation对象，地址
	 */
	private void showRangeMarker(AMapLocation location) {
		// The circle is created once and only moved afterwards.
		if(mRangeMarkerCircle==null){
			CircleOptions mCircleOptions=new CircleOptions();
			mCircleOptions.center(new LatLng(location.getLatitude(),location.getLongitude()));
			mCircleOptions.fillColor(getResources().getColor(R.color.range_marker_c));//填充为这种颜色		
			mCircleOptions.strokeColor(getResources().getColor(R.color.transparent));//边界线为透明色	
			mCircleOptions.visible(true);
			// zIndex 9 keeps the circle below the user marker at 10.
			mCircleOptions.zIndex(9);
			mCircleOptions.radius(1500);//1500米的范围
			mRangeMarkerCircle=mAMap.addCircle(mCircleOptions);
		}else{
			mRangeMarkerCircle.setCenter(new LatLng(location.getLatitude(),location.getLongitude()));
		}				
	}
	/**
	 * <p> 显示我的位置 </p>
	 * @param location AMapLocation对象，地址
	 */
	private void showMyMarker(AMapLocation location) {
		if(mMyMarkerImg!=null){
			if(mMyMarker==null){
				// Uses the adapter built by showInfoWindow, which every caller runs first, so the
				// custom view is set before the marker opens its window.
				mAMap.setInfoWindowAdapter(mInfoWindow);//设置这个InfoWindow点
				MarkerOptions myMarkerOptions=new MarkerOptions().position(new LatLng(location.getLatitude(),location.getLongitude()))
						.icon(mMyMarkerImg).title("显示弹窗").zIndex(10f).draggable(false);
				mMyMarker=mAMap.addMarker(myMarkerOptions);
				mMyMarker.showInfoWindow();//显示弹窗
			}else{
				mMyMarker.setPosition(new LatLng(location.getLatitude(),location.getLongitude()));
			}
		}
		
	}
	/**
	 * <p> 更新InfoWindow的信息 </p>
	 * @param location AMapLocation对象
	 */
	private void showInfoWindow(AMapLocation location){
		infoWindowHolder viewHolder;
		// Inflates the view once and caches its holder in the tag, so later calls only update the
		// text.
		if(mInfoWindowView==null){
			mInfoWindowView=LayoutInflater.from(getActivity()).inflate(R.layout.map_pop_infowindow, null);
			//将holder缓存起来
			viewHolder=new infoWindowHolder();
			viewHolder.carNum=(TextView) mInfoWindowView.findViewById(R.id.car_num);
			viewHolder.address=(TextView) mInfoWindowView.findViewById(R.id.my_address);
			//按钮
			viewHolder.carNumLayout=(RelativeLayout) mInfoWindowView.findViewById(R.id.car_num_layout);
			viewHolder.myTitle=(TextView) mInfoWindowView.findViewById(R.id.my_title);
			viewHolder.carNumLayout.setOnClickListener(infoWindowListener);
			//将holder注册进去
			mInfoWindowView.setTag(viewHolder);
		}else{
			viewHolder=(infoWindowHolder) mInfoWindowView.getTag();
		}
		// City, district and street are joined with no separator.
		String addressStr=location.getCity()+location.getDistrict()+location.getStreet();
		viewHolder.address.setText(addressStr);
		
		// The adapter is created once. Both callbacks return the same shared view.
		if(mInfoWindow==null){			
			mInfoWindow=new AMap.InfoWindowAdapter() {
				
				@Override
				public View getInfoWindow(Marker marker) {
					return mInfoWindowView;
				}
				
				@Override
				public View getInfoContents(Marker marker) {
					return mInfoWindowView;
				}
			};
		}
	}
	/**
	 * 更新车的信息
	 */
	private void changeInfoWindowContent(){
		// Does nothing until showInfoWindow has inflated the view.
		if(mInfoWindowView!=null){
			infoWindowHolder viewHolder=(infoWindowHolder) mInfoWindowView.getTag();
			viewHolder.carNum.setText(String.valueOf(mVehicleList.size()));
			viewHolder.myTitle.setText("半径1500米内有"+String.valueOf(mVehicleList.size())+"辆车");
		}		
	}
	/**
	 * 用来编写ViewHolder的地方
	 *
	 */
	private class infoWindowHolder{
		TextView carNum;
		TextView address;
		RelativeLayout carNumLayout;
		TextView myTitle;
	}
	
	
	//锁
	private ReadWriteLock mReadWritelock=new ReentrantReadWriteLock();
	/**
	 * The JSON merge takes the read half and the animation thread takes the write half. Because
	 * the two halves of one lock exclude each other, those passes never overlap.
	 */
	private final Lock mReadLock=mReadWritelock.readLock();
	private final Lock mWriteLock=mReadWritelock.writeLock();
	/**
	 * 
	 * 监听弹窗的相应
	 */
	private View.OnClickListener infoWindowListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The list screen opens only when at least one vehicle is in range.
			if(mVehicleList.size()>0){
				Intent intent=new Intent(getActivity(),RangeCarListActivity.class);					
				getActivity().startActivity(intent);
			}
		}
	};
	@Override
	public void onResume() {
		// The MapView must receive the fragment's lifecycle calls.
		mMapView.onResume();
		super.onResume();
	}
	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}
	@Override
	public void onDestroy() {
		if(mQueue!=null){
			mQueue.cancelAll(getActivity());
		}
		// Clearing both flags stops the thread at its next check. Nulling the vehicle image below
		// also ends its loop.
		mThreadRunning=false;
		mAnimationRunning=false;
		// Frees both marker images before the map is destroyed.
		mMyMarkerImg.recycle();
		mVehicleMarkerImg.recycle();
		mMyMarkerImg=null;
		mVehicleMarkerImg=null;
		mMapView.onDestroy();
		super.onDestroy();
	}
}
