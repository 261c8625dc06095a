/*
 * Keeps app-wide state: a singleton reference, the logged-in user, an ordered list of activities
 * and several cached data sets that screens read and write. onCreate sets the static fields first,
 * then starts the Testin agent, xUtils, the image loader and the AMap location client, and creates
 * the app folders. Each location fix is stored, passed to the one registered listener, triggers a
 * dictionary request and is posted on the EventBus. The dictionary request is sent only while a
 * user is set and no dictionary is cached, so it is tried again on each fix until a response fills
 * mDictAppData.
 */
package com.prinenor.trafficlaw;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.prinenor.trafficlaw.Interface.SelfHttpCallBackHandler;
import com.prinenor.trafficlaw.data.dict.DictAppData;
import com.prinenor.trafficlaw.data.dict.DictJsonData;
import com.prinenor.trafficlaw.data.dict.DictReturnData;
import com.prinenor.trafficlaw.data.gpsvehicle.GpsStatusInfo;
import com.prinenor.trafficlaw.data.user.UserJsonData;
import com.prinenor.trafficlaw.global.GlobalConstants;
import com.prinenor.trafficlaw.utils.HttpUtil;
import com.prinenor.trafficlaw.utils.NetWorkUtil;
import com.prinenor.trafficlaw.global.GlobalUrl;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.testin.agent.TestinAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class MyApplication extends Application {
	/**
	 * Activities in the order they were last added; addActivity moves a repeated activity to the
	 * end, so FinishAllActivity finishes them oldest first.
	 */
	private List<Activity> mActivityList = null;
	public UserJsonData mUser;
	/**
	 * Set in onCreate; getApp returns null before that runs.
	 */
	public static MyApplication myApp;
	public static int width;
	public static int height;
	public static Context mApplicationContext;

	// 地图定位
	private AMapLocationClient mLocationClient = null;
	private AMapLocationListener mLocListener = new MyLocationListener();
	private AMapLocation mAMLocation = null;

	@Override
	public void onCreate() {
		// The static fields are set before any SDK setup, because initLocation passes myApp to the
		// location client and imageLoadInit reads mApplicationContext.
		myApp = this;
		this.mActivityList = new LinkedList<Activity>();
		mApplicationContext = getApplicationContext();
		TestinAgent.init(this, "YOUR_TESTIN_APP_KEY",
				"com.prinenor.trafficlaw");
		x.Ext.init(this);
		imageLoadInit();
		initLocation();

		createDir();
		super.onCreate();
	}

	public static MyApplication getApp() {
		return myApp;
	}

	/**
	 * Sets up the shared ImageLoader with two worker threads below normal priority, one cached
	 * size per image in memory, MD5-named disk files capped by MAX_DISK_CACHE_SIZE, and LIFO order
	 * so the newest requests load first.
	 */
	private void imageLoadInit() {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				mApplicationContext);
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.threadPoolSize(2); // 线程池内加载的数量
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(GlobalConstants.MAX_DISK_CACHE_SIZE); // 硬盘缓存90MB
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config.build());
	}

	public UserJsonData getLoginUser() {
		return this.mUser;
	}

	public void setUser(UserJsonData user) {
		this.mUser = user;
	}

	/**
	 * 添加Activity 到容器中
	 */
	public void addActivity(Activity ac) {
		// A null list means onCreate has not run yet, and the call is then ignored.
		if (mActivityList != null) {
			if (mActivityList.size() == 0) {
				mActivityList.add(ac);
			} else {
				// An activity already in the list is removed and appended again, so there are no
				// duplicates and the tail is the latest one added; for example, adding A to [A, B,
				// C] gives [B, C, A].
				if (!mActivityList.contains(ac)) {
					mActivityList.add(ac);
				} else {
					mActivityList.remove(ac);
					mActivityList.add(ac);
				}
			}

		}

	}

	/**
	 * 从容器中移除Activity
	 */
	public void removeActivity(Activity ac) {
		if (mActivityList != null && mActivityList.size() > 0) {
			if (mActivityList.contains(ac)) {
				mActivityList.remove(ac);
			}

		}

	}

	/**
	 * 遍历所有Activity并finish
	 */
	public void FinishAllActivity() {
		// Entries are not removed here; each stays in the list until removeActivity is called for
		// it.
		for (int i = 0; i < mActivityList.size(); i++) {
			mActivityList.get(i).finish();
		}
	}

	public static Context getAppContext() {
		return mApplicationContext;
	}

	// sdk需要初始化建议在application中
	private void initLocation() {
		// Fixes arrive through mLocListener every 30000 ms, and startLocation starts them right
		// away from onCreate.
		mLocationClient = new AMapLocationClient(myApp);
		//设置定位回调监听
		mLocationClient.setLocationListener(mLocListener);
		AMapLocationClientOption mLocOption = new AMapLocationClientOption();
		mLocOption.setInterval(30000);
		mLocationClient.setLocationOption(mLocOption);
		mLocationClient.startLocation();
	}

	/**
	 * 创建应用所需要的文件夹
	 */
	private void createDir() {
		File fileApplication = new File(GlobalConstants.BASE_PATH);
		File fileCacheImg = new File(GlobalConstants.BASE_MEDIA_CATCH);

		if (!fileApplication.exists()) {
			fileApplication.mkdirs();
		}
		if (!fileCacheImg.exists()) {
			fileCacheImg.mkdirs();
		}
	}

	/**
	 * The last non-null fix, or null until the first fix arrives.
	 */
	public AMapLocation getAppDBLocation() {
		return mAMLocation;

	}

	/**
	 * Only one listener is held: setting a new one replaces the old one, and setting null stops
	 * the forwarding.
	 */
	private OnLocationReceiveListener mOnLocationReceiveListener;

	public static interface OnLocationReceiveListener {
		public void onLbsReceive(AMapLocation data);
	}

	public void setOnLocationReceiveListener(
			OnLocationReceiveListener onReceiveListener) {
		mOnLocationReceiveListener = onReceiveListener;
	}

	public class MyLocationListener implements AMapLocationListener {

		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			// Null fixes are dropped entirely, so the cache, the listener, the dictionary request
			// and the EventBus post only ever see real fixes.
			if (amapLocation != null) {
				mAMLocation = amapLocation;
				if (mOnLocationReceiveListener != null) {
					mOnLocationReceiveListener.onLbsReceive(amapLocation);
				}

				// Each location fix also acts as the retry trigger for loading the dictionary.
				getRequestDictData();
				
				EventBus.getDefault().post(mAMLocation);
			}
		}
	}

	/**
	 * Gson turns this into a JSON object with a single field named Value that holds the requested
	 * type codes, for example {"Value":[4,10,15,16]}.
	 */
	private class DictPostModel {
		List<Integer> Value = new ArrayList<Integer>();
	}

	// 请求字典表
	public void getRequestDictData() {
		// There are three guards: the network is up, a user is logged in, and no dictionary is
		// cached yet. If any guard fails, nothing is sent and the next location fix tries again.
		if (NetWorkUtil.isNetworkAvailable()) {
			if (mUser != null) {
				if (mDictAppData == null) {
					DictPostModel param = new DictPostModel();
					Gson gson = new Gson();
					param.Value.add(4);
					param.Value.add(10);
					param.Value.add(15);
					param.Value.add(16);
					HttpUtil.httpSelfPostSend(
							GlobalUrl.DATA_DICT_URL,
							gson.toJson(param),
							new SelfHttpCallBackHandler() {

								@Override
								public void onSuccessBackGround(
										String jsonString) {
									
									Gson gson = new Gson();
									DictJsonData data = gson.fromJson(
											jsonString, DictJsonData.class);
									// mDictAppData is replaced only on a successful response that
									// has a ReturnValue array; otherwise it stays null, and the
									// request repeats on the next fix.
									if (data.IsSuccess
											&& data.ReturnValue != null) {
										mDictAppData = new DictAppData();
										for (int i = 0; i < data.ReturnValue.length; i++) {
											// Each returned entry goes into one list according to
											// its DataType; any type other than 4, 10, 15 or 16 is
											// skipped.
											switch (data.ReturnValue[i].DataType) {
											case 4:
												mDictAppData.mPunishmentTypeList.add(data.ReturnValue[i]);
												break;
											case 10:
												mDictAppData.mSiteIllegalTypeList.add(data.ReturnValue[i]);
												break;
											case 15:
												mDictAppData.mEventRankList.add(data.ReturnValue[i]);
												break;
											case 16:
												mDictAppData.mUnclosedTypeList.add(data.ReturnValue[i]);
												break;
											default:
												break;
											}
										}
										// 服务端未返回密闭类型时使用默认值
										if(mDictAppData.mUnclosedTypeList.size() == 0){
											// Three fixed entries with DID 0, 1 and 2, so readers
											// of mUnclosedTypeList always find choices.
											DictReturnData paramData = new DictReturnData();
											paramData.DataType = 16;
											paramData.DID = 0;
											paramData.DataValue = "未知";
											mDictAppData.mUnclosedTypeList.add(paramData);
											DictReturnData paramData1 = new DictReturnData();
											paramData1.DataType = 16;
											paramData1.DID = 1;
											paramData1.DataValue = "未密闭";
											mDictAppData.mUnclosedTypeList.add(paramData1);
											DictReturnData paramData2 = new DictReturnData();
											paramData2.DataType = 16;
											paramData2.DID = 2;
											paramData2.DataValue = "密闭";
											mDictAppData.mUnclosedTypeList.add(paramData2);
										}
									}
								}

								@Override
								public void onFailBackGround(int statusCode,
										String errorMsg) {
									
								}

								@Override
								public void onPostExecute(int statusCode,
										String errorMsg) {
									
								}
							});
				}
			}
		}
	}

	private DictAppData mDictAppData;

	/**
	 * Null until the first successful dictionary response has been handled.
	 */
	public DictAppData getDictData() {
		return mDictAppData;
	}
	
	//缓存工作台gps车辆数据
	private GpsStatusInfo mGpsStatusInfo = null;
	public GpsStatusInfo getMapVehicleGpsData(){
		return this.mGpsStatusInfo;
	}
	
	public void setMapVehicleGpsData(GpsStatusInfo data){
		// Only a successful result replaces the cache; null or failed data keeps the previous
		// value.
		if(data != null && data.IsSuccess){
			mGpsStatusInfo = data;
		}
	}
	
	//存储站点数据
	private List<Map<String, Object>> mGpsListData;
	/**
	 * Creates an empty list on first use, and the setter rejects null, so callers never get null
	 * and can add to the returned list directly.
	 */
	public List<Map<String, Object>> getMapVehicleGpsListDta(){
		if(this.mGpsListData == null){
			mGpsListData = new ArrayList<Map<String,Object>>();
		}
		return this.mGpsListData;
	}
	
	public void setMapVehicleGpsListDta(List<Map<String, Object>> list){
		if(list != null){
			this.mGpsListData = list;
		}
	}
	/**
	 * 存储列表数据
	 */
	private List<Map<String, Object>> mHashListData;
	/**
	 * 设置主页列表原始数据
	 */
	public void setHashListData(List<Map<String, Object>> list){
		// The old list is cleared before it is dropped, so a caller still holding it from
		// getHashListData sees it empty. The new data is copied, so later changes to the passed
		// list do not reach the cache. The argument must not be null, because addAll is called on
		// it.
		if(mHashListData != null){
			mHashListData.clear();
			mHashListData = null;
		}
        mHashListData = new ArrayList<Map<String,Object>>();
        mHashListData.addAll(list);
    }
	/**
	 * 查询主页列表缓存数据
	 */
	public List<Map<String,Object>> getHashListData(){
        // Null until setHashListData is first called.
        return  mHashListData;
    }
	
	/**
	 *  主页地图定位点
	 */
	private LatLng mMainMapFmPoint;
	public void setMainMapFmPoint(LatLng point){
		mMainMapFmPoint = point;
	}
	public LatLng getMainMapFmPoint(){
		return mMainMapFmPoint;
	}
	
	
}
