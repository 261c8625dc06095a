/*
 * Shows a vehicle's recorded GPS track on an AMap map and replays it with a moving car marker.
 * getVehicleHistoryInfo posts the device number, time range and minimum speed to the history
 * service one page at a time. It appends the results to two parallel lists, map points and full
 * records, then draws the polyline and the start and end markers; camera-change callbacks fetch
 * later pages while the last loaded point is in view. playHistory starts one background
 * AnimationRunnable that slides the car marker between points and posts each reached index to
 * msgHandler. On the main thread, msgHandler moves the transparent info-window marker, the address
 * text and the seek bar. Both lists, the run index and the volatile pause and run flags are shared
 * between these threads, and a full reload clears the map and every overlay reference.
 */
package com.prinenor.trafficlaw;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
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
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.android.volley.RequestQueue;
import com.prinenor.trafficlaw.Interface.SelfHttpCallBackHandler;
import com.prinenor.trafficlaw.data.gpsvehicle.GpsStatusInfoReturn;
import com.prinenor.trafficlaw.data.history.TipsMode;
import com.prinenor.trafficlaw.thread.HistoryCanPauseThread;
import com.prinenor.trafficlaw.utils.ErrorCodeUtil;
import com.prinenor.trafficlaw.utils.HttpUtil;
import com.prinenor.trafficlaw.utils.MathUtils;
import com.prinenor.trafficlaw.utils.MoveAnimationUtil;
import com.prinenor.trafficlaw.utils.ShowImageUtil;
import com.prinenor.trafficlaw.utils.StringUtils;
import com.prinenor.trafficlaw.utils.TimeUtils;
import com.prinenor.trafficlaw.utils.TitleUtil;
import com.prinenor.trafficlaw.view.HistoryTimeSetDialog;
import com.prinenor.trafficlaw.view.MyDrawerView;
import com.prinenor.trafficlaw.view.WaitProgressDialog;
import com.prinenor.trafficlaw.global.GlobalConstants;
import com.prinenor.trafficlaw.global.GlobalUrl;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Builds everything in onCreate and then reacts to map callbacks, button clicks, the time dialog
 * and network results; all map and view changes except the car marker's smooth movement happen on
 * the main thread.
 */
public class HistoryMapActivity extends MyBaseFragmentActivity {
    private MapView mMapView;
    private UiSettings mUiSettings;
    private AMap mAMap;
    /**
     * Map centre saved by each finished camera change, or set to the first track point of a new
     * search; continueLoadData combines it with mZoomLevel to work out the visible bounds.
     */
    private LatLng mCenterLL;
    private TitleUtil mTitleUtil;                //标题工具
    private MyDrawerView mMyDrawerView;         //主节点
    private TextView tv1,tv2,tv3;
    /**
     * Starts at 17 for the first camera move after the map loads, then follows the user's zoom
     * through onCameraChangeFinish.
     */
    private float mZoomLevel=17f;   //默认缩放级别
    private float mZoomMax=19f;     //最大缩放级别
    private float mZoomMin=3f;
    /**
     * Next page to fetch; each successful response sets it to the server's PageIndex plus one, and
     * a reload resets it to 1.
     */
    private int mPageIndex=1;
    /**
     * Page count reported by the server; more pages are requested only while mPageIndex is below
     * it, so a value of 1 stops paging after the first page.
     */
    private int mTotalPage=1;
    /**
     * Total point count from the server, shown as the denominator of the "[n/total]" counter in
     * the info window.
     */
    private int mTotalCount;
    /**
     * Number of points asked for per request, sent as PageSize.
     */
    private final int PAGE_SIZE=100;
    /**
     * Parallel to mHostoryDataList: entry i of each list describes the same GPS fix, so an index
     * from the animation thread selects both the map position and the record text.
     */
    private List<LatLng> mHistoryLatLngList;        //历史记录的轨迹
    private List<GpsStatusInfoReturn> mHostoryDataList;     //所有数据列表
    private ImageView mHandleIv,mPlayIv;            //拉手
    private SeekBar mSeekBar;
    private TextView mSetTimeView,mHistoryView;
    private String mStartTime,mEndTime;
    private Polyline mPolyline;
    private PolylineOptions mPolylineOptions;
    /**
     * Descriptors are created once in initView; onDestroy recycles and nulls them, and the null
     * mMoveMarkerImg is what the animation thread and getVehicleHistoryInfo check to tell that the
     * activity is being torn down.
     */
    private BitmapDescriptor mStartMarkerImg=null,mEndMarkerImg=null,mMoveMarkerImg=null,mTransparentImg=null; //起点图标，终点图标,移动点图标
    private AMap.InfoWindowAdapter mInfoWindow;     //信息窗口
    private View mInfoWindowView;                   //信息窗口
    /**
     * The car marker (mMoveMarker) moves smoothly on the animation thread, while the invisible
     * mTransparentMarker jumps from point to point on the main thread and carries the info window;
     * all four are nulled on reload because mAMap.clear() removes them from the map.
     */
    private Marker mStartMarker,mEndMarker,mMoveMarker,mTransparentMarker;
    private WaitProgressDialog mLoadDialog=null;
    private Map<String,Object> mIntentData;//Intent传递过来的数据
    /**
     * Minimum speed chosen in the time dialog and sent as MinSpeed; 0 until the dialog is
     * confirmed.
     */
    private int mLimitSpeed=0;          //限制速度
    /**
     * Read and written by both the main thread and the animation thread, hence volatile; setting
     * mThreadRunning false ends the thread, while mThreadPaused only makes it idle.
     */
    private volatile boolean mThreadRunning=true,mThreadPaused=false;    //线程开关变量
    /**
     * Index of the track point the car has last reached; the animation thread advances it, and
     * playHistory resets it to 0 on stop or restart.
     */
    private int mRunIndex=0;            //移动点位置
    /**
     * Created once by the first play click and never replaced, so later clicks only toggle
     * mThreadPaused on this same thread.
     */
    private Thread mAnimationThread;    //平滑移动线程
    private HistoryCanPauseThread mPlayThread;      //可暂停线程
    /**
     * Becomes 1 after the missing-device-number message has been shown by getVehicleHistoryInfo,
     * so repeated camera callbacks do not keep popping the same message.
     */
    private int mDialogPoped=0;         //是否已经提示过一次
    /**
     * 主要实现如何显示自定义的消息提示框
     * 1.设置 mAMap.setInfoWindowAdapter(mInfoWindow);
     * 2.markerOption.setInfoWindowOffset(0,-50);
     * 3.marker.showInfoWindow();
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initView, because initView reads mIntentData for the title and
        // the map listeners it installs use it for requests.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_map);
        initData();
        initView(savedInstanceState);
    }

    /*
   ***********
   *解析Intent传递过来的数据
   *************
     */
    private void initData() {
        // The "data" extra is a JSON object string; Gson turns it into a map whose values are
        // later read through toString, and if the extra is absent fromJson yields null, which
        // every later check treats as "no device number".
        Gson gson = new Gson();
        String data = getIntent().getStringExtra("data");
        mIntentData=gson.fromJson(data,new TypeToken<Map<String,Object>>(){}.getType());
    }
    /**
     * Sets the title, looks up the map and drawer views, wires the click and drawer listeners,
     * loads the four marker icons and creates the two empty track lists before the time range and
     * map listeners are set up.
     */
    private void initView(Bundle savedInstanceState){
        mTitleUtil=new TitleUtil(this);
        //显示车牌号信息
        if (mIntentData==null|| mIntentData.get(GlobalConstants.VEHICLE_NO_KEY)==null){
            // Falls back to a fixed label when no plate number was passed in.
            mTitleUtil.setCenterTvText("车牌未录入");
        }else {
            mTitleUtil.setCenterTvText(mIntentData.get(GlobalConstants.VEHICLE_NO_KEY).toString());
        }
        // Passing null to the title's left icon listener leaves the left icon's behaviour to
        // TitleUtil.
        mTitleUtil.setLeftIvClickListener(null);
        mMapView=(MapView)findViewById(R.id.main_map);
        // AMap's MapView must receive onCreate with the saved state before getMap is used; the
        // lifecycle overrides below forward the remaining events in the same way.
        mMapView.onCreate(savedInstanceState);
        mAMap=mMapView.getMap();
        mMyDrawerView=(MyDrawerView)findViewById(R.id.topPanel);
        mMyDrawerView.setOnPanelListener(mOnDrawerListener);
        mHandleIv=(ImageView) mMyDrawerView.findViewById(R.id.iv_handle);
        mPlayIv=(ImageView) mMyDrawerView.findViewById(R.id.play_btn);
        mSeekBar=(SeekBar) mMyDrawerView.findViewById(R.id.pro_view);
        mSeekBar.setEnabled(false); //设置不可用，使之无法通过按住触发改变
        tv1=(TextView) mMyDrawerView.findViewById(R.id.tv1);
        tv2=(TextView) mMyDrawerView.findViewById(R.id.tv2);
        tv3=(TextView) mMyDrawerView.findViewById(R.id.tv3);
        mSetTimeView=(TextView) findViewById(R.id.set_time);
        mHistoryView=(TextView) findViewById(R.id.history_record);
        mSetTimeView.setOnClickListener(mViewClickListener);
        mHistoryView.setOnClickListener(mViewClickListener);
        mPlayIv.setOnClickListener(mViewClickListener);
        // Start, end, car and transparent icons are decoded once here and reused for every reload
        // until onDestroy recycles them.
        mStartMarkerImg=BitmapDescriptorFactory.fromResource(R.drawable.bubble_start);
        mEndMarkerImg=BitmapDescriptorFactory.fromResource(R.drawable.bubble_end);
        mMoveMarkerImg=BitmapDescriptorFactory.fromResource(R.drawable.car_img);
        mTransparentImg=BitmapDescriptorFactory.fromResource(R.drawable.history_transparent_img);
        // Both lists are created empty here and only cleared afterwards, never replaced, so the
        // animation thread always reads the same list objects.
        mHistoryLatLngList=new ArrayList<>();
        mHostoryDataList=new ArrayList<>();
        //1.初始化开始和结束时间
        initTimeString();
        //2.初始化地图配置
        initMapView();

    }
    /*
   ************
   *初始化地图配置
   *************
     */
    private void initMapView() {
        // Hides AMap's zoom and scale controls and moves its logo to the bottom right before any
        // data is loaded.
        mUiSettings=mAMap.getUiSettings();
        mUiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setScaleControlsEnabled(false);
        // Every finished pan or zoom records the new zoom and centre and then either starts the
        // first full load or checks whether another page is needed.
        mAMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                //记录并保存当前缩放级别
                mZoomLevel=cameraPosition.zoom;
                // mCenterLL must be updated before continueLoadData runs, because the visible
                // bounds are computed from it.
                mCenterLL=cameraPosition.target;
                // mFirstChangeCenter is true until a load has succeeded, so the camera move made
                // in onMapLoaded triggers the initial full load with today's time range; after
                // that, camera changes only page in more data.
                if (mFirstChangeCenter){
                    //首次加载数据不继续加载数据
                    getVehicleHistoryInfo(false);
                }else {
                    //加载数据
                    continueLoadData();
                }
            }
        });
        //加载完成后自动缩放到指定级别
        mAMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // Uses the location stored by the application when it has a usable address,
                // centring there at the current zoom; otherwise only the zoom is applied and the
                // map keeps its default centre.
                AMapLocation amLoc=MyApplication.getApp().getAppDBLocation();
                if (amLoc!=null&& MathUtils.isStringLegal(amLoc.getAddress())){
                    mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(amLoc.getLatitude(),amLoc.getLongitude()),mZoomLevel));
                }else {
                    mAMap.moveCamera(CameraUpdateFactory.zoomTo(mZoomLevel));
                }
            }
        });

        // Only markers that carry an object react, and only the car marker gets a ClickObject; a
        // click toggles the shared info-window view between visible and gone instead of reopening
        // the window.
        mAMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker mk) {
                if (mk.getObject()!=null){
                    //显示自定义InfoWindow
                    if (mInfoWindowView.getVisibility()==View.VISIBLE){
                        mInfoWindowView.setVisibility(View.GONE);
                    }else {
                        mInfoWindowView.setVisibility(View.VISIBLE);
                    }
                }
                // Returning true consumes the click so AMap does not run its own default marker
                // behaviour.
                return true;
            }
        });
    }

    /*
     ***********
     *动态改变InfoWindowView显示的内容
     *************
      */
    private void showInfoWindow(int index){
        // Inflates the info-window layout once and caches its views in a holder stored in the
        // view's tag; later calls only refill the text for the given track index, and the adapter
        // is created once to return this same view.
        infoWindowHolder viewHolder;
        if (mInfoWindowView==null){
            mInfoWindowView=LayoutInflater.from(this).inflate(R.layout.history_map_info_window,null);
            viewHolder=new infoWindowHolder();
            viewHolder.vehNo=(TextView) mInfoWindowView.findViewById(R.id.veh_no);
            viewHolder.pointIndex=(TextView) mInfoWindowView.findViewById(R.id.point_index);
            viewHolder.status=(TextView) mInfoWindowView.findViewById(R.id.status);
            viewHolder.mileage=(TextView) mInfoWindowView.findViewById(R.id.mileage);
            viewHolder.driver=(TextView) mInfoWindowView.findViewById(R.id.driver);
            viewHolder.oil=(TextView) mInfoWindowView.findViewById(R.id.oil);
            viewHolder.time=(TextView) mInfoWindowView.findViewById(R.id.time);
            viewHolder.location=(TextView) mInfoWindowView.findViewById(R.id.location);
            // The tag lets the next call reuse the holder without repeating findViewById; a reload
            // nulls mInfoWindowView, so a fresh view and holder are built next time.
            mInfoWindowView.setTag(viewHolder);
        }else {
            viewHolder=(infoWindowHolder) mInfoWindowView.getTag();
        }
        if (mIntentData==null|| mIntentData.get(GlobalConstants.VEHICLE_NO_KEY)==null){
            viewHolder.vehNo.setText("车牌未录入");
        }else {
            viewHolder.vehNo.setText(mIntentData.get(GlobalConstants.VEHICLE_NO_KEY).toString());
        }
        // Shows a one-based position over the server total: index 0 with mTotalCount 250 gives
        // "[1/250]".
        viewHolder.pointIndex.setText(new StringBuilder().append("[").append(String.valueOf(index+1)).append("/").append(String.valueOf(mTotalCount)).append("]"));
        viewHolder.status.setText("状态 : "+StringUtils.getVauleString(mHostoryDataList.get(index).VehicleStatus,"未知"));
        // Mileage is divided by 1000 before "km" is appended, so a stored 123456 is shown as
        // 123.456km.
        viewHolder.mileage.setText("总里程 : "+String.valueOf((float)mHostoryDataList.get(index).Mileage*1.0/1000)+"km");
        viewHolder.driver.setText("速度 : "+String.valueOf(mHostoryDataList.get(index).Speed)+"km/h");
        viewHolder.oil.setText("油耗 : "+String.valueOf(mHostoryDataList.get(index).Oil));
        // GpsTime is multiplied by 1000 before formatting, so a value of 1500000000 is passed on
        // as 1500000000000 milliseconds.
        viewHolder.time.setText(TimeUtils.getTime(mHostoryDataList.get(index).GpsTime*1000L));
        viewHolder.location.setText(StringUtils.getVauleString(mHostoryDataList.get(index).PoiInfo,"地址未知"));
        // getInfoWindow returns the whole custom view, which makes getInfoContents unused, so the
        // null it returns has no effect.
        if (mInfoWindow==null){
            mInfoWindow=new AMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    return mInfoWindowView;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
            };
        }
    }


    /*
    ************
    *默认开始时间，结束时间获取
    **************
     */
    private void initTimeString(){
        // Sets the default range from midnight today up to now, both formatted to the minute; at
        // 14:37 the range is today 00:00 to today 14:37.
        Calendar cal=Calendar.getInstance();
        //结束时间为当前时间
        mEndTime= TimeUtils.getTime(cal.getTimeInMillis(), TimeUtils.DEFAULT_DATE_MIN_FORMAT);
        //开始时间为当天零点
        cal.set(Calendar.HOUR_OF_DAY,0);
        // Hour, minute, second and millisecond are all zeroed so the start lands exactly on
        // midnight of the same calendar day.
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.MILLISECOND,0);
        mStartTime=TimeUtils.getTime(cal.getTimeInMillis(),TimeUtils.DEFAULT_DATE_MIN_FORMAT);
    }
    /*
    ************
    *历史轨迹线路显示
    **************
     */
    private void displayPolyline(){
        //显示轨迹线路
        PolylineOptions option=new PolylineOptions();
        // zIndex 9 keeps the line under the start and end markers at 10 and the moving markers at
        // 12.
        option.zIndex(9);
        option.color(Color.argb(255, 58, 125, 240));
        option.width(15);
        // Each call redraws the whole track from the full point list, so pages loaded later extend
        // the same line.
        option.addAll(mHistoryLatLngList);
        // The previous polyline is removed first; without this every extra page would leave an
        // older, shorter copy of the track on the map.
        if (mPolyline!=null){
            mPolyline.remove();
            mPolyline=null;
        }
        mPolyline=mAMap.addPolyline(option);
    }

    /*
    **************
    *显示起点和终点标记
    ***********
     */
    private void displayStartEndMarker(){
        // Does nothing until at least one point is loaded and both icons still exist.
        if (mHistoryLatLngList!=null&&mHistoryLatLngList.size()!=0&&mStartMarkerImg!=null&& mEndMarkerImg!=null)
        {
            // The start marker is placed once at the first point, since appended pages never
            // change where the track begins.
            if (mStartMarker==null){
                MarkerOptions odev=new MarkerOptions().position(mHistoryLatLngList.get(0)).icon(mStartMarkerImg).zIndex(10).draggable(false);
                mStartMarker=mAMap.addMarker(odev);
            }
            // The end marker is created once and then moved to the newest last point after each
            // appended page.
            if (mEndMarker==null){
                MarkerOptions odev=new MarkerOptions().position(mHistoryLatLngList.get(mHistoryLatLngList.size()-1)).icon(mEndMarkerImg).zIndex(10).draggable(false);
                mEndMarker=mAMap.addMarker(odev);
            }else {
                mEndMarker.setPosition(mHistoryLatLngList.get(mHistoryLatLngList.size()-1));
            }
        }
    }
    /*
    **********
    *继续加载数据
    **************
     */
    private void continueLoadData(){
        // Runs after each finished camera change once the first load is done; it fetches the next
        // page only while pages remain.
        if (mPageIndex<mTotalPage){

            //判断设备号是否存在
            if (mIntentData==null){
                // The same missing-device message is shown for a null map, a missing key and an
                // illegal value, and in each case nothing is requested.
                ErrorCodeUtil.ReturnCodeAction(this,"","缺少设备号数据!");
            }else if (mIntentData.get(GlobalConstants.DEVICE_NO_KEY)==null){
                ErrorCodeUtil.ReturnCodeAction(this,"","缺少设备号数据!");
            }else if (!MathUtils.isStringLegal(mIntentData.get(GlobalConstants.DEVICE_NO_KEY).toString())){
                ErrorCodeUtil.ReturnCodeAction(this,"","缺少设备号数据!");
            }else {
                //获取当前视图范围
                LatLngBounds bounds= mAMap.getProjection().getMapBounds(mCenterLL,mZoomLevel);
                //判断当前移动最后一个点是否在视图范围[上下左右加载]
                if (bounds.contains(mHistoryLatLngList.get(mHistoryLatLngList.size()-1))){
                    // The next page is requested only when the last loaded point lies inside the
                    // visible bounds computed from the saved centre and zoom, so the track is
                    // extended as the user views its current end.
                    getVehicleHistoryInfo(true);
                }
            }
        }
    }
    /*
    ***********
    *轨迹回放
    ************
     */
    private void playHistory(){
        // Needs at least two points, because the car's heading is computed from a point and the
        // one after it.
        if (mMoveMarkerImg==null||mHistoryLatLngList.size()<2)
            return;
        // The car marker is created on the first play after each load, at the first point, and
        // tagged with a ClickObject so onMarkerClick will toggle the info window.
        if (mMoveMarker==null){
            MarkerOptions markerOptions=new MarkerOptions();
            markerOptions.setFlat(true);
            markerOptions.anchor(0.5f,0.5f);
            markerOptions.icon(mMoveMarkerImg);
            markerOptions.position(mHistoryLatLngList.get(0));
            markerOptions.zIndex(12);
            markerOptions.title("信息");
            // The ClickObject's only role in the shown code is being non-null as the marker's
            // object, which onMarkerClick checks.
            ClickObject obj=new ClickObject();
            mMoveMarker=mAMap.addMarker(markerOptions);
            mMoveMarker.setObject(obj);
        }
        // The transparent marker exists only to anchor the info window; it is created with the
        // same position and zIndex as the car and shows the window at once.
        if (mTransparentImg!=null&&mTransparentMarker==null){
            showInfoWindow(0);
            // The adapter must be set on the map before showInfoWindow is called on the marker,
            // otherwise AMap would use its default window.
            mAMap.setInfoWindowAdapter(mInfoWindow);
            //显示透明图标，且在上层，显示信息窗口,同时在结束的时候需要隐藏信息窗口
            MarkerOptions markerOptions=new MarkerOptions();
            markerOptions.setFlat(true);
            markerOptions.anchor(0.5f,0.5f);
            markerOptions.icon(mTransparentImg);
            markerOptions.position(mHistoryLatLngList.get(0));
            markerOptions.zIndex(12);
            markerOptions.title("信息");
            //窗口弹出偏移量，-50即向上偏移50个像素
            markerOptions.setInfoWindowOffset(0,-50);
            // The -50 offset set just before this places the window above the icon, so it sits
            // over the car instead of covering it.
            mTransparentMarker=mAMap.addMarker(markerOptions);
            mTransparentMarker.showInfoWindow();
        }
        // The play button has three states: the first press starts the thread, a press during
        // playback stops and rewinds to the start, and a press while stopped restarts from the
        // start, so it never resumes mid-track.
        if (mAnimationThread==null){
            mThreadPaused=false;
            mAnimationThread=new Thread(new AnimationRunnable());
            mAnimationThread.start();
            tv3.setText(StringUtils.getVauleString(mHostoryDataList.get(0).PoiInfo,"地址未知"));
            ShowImageUtil.setImageSrc("",R.drawable.history_play_stop,mPlayIv);
        }else {
            // Setting the flag first makes the animation thread leave its current segment before
            // the reset below moves the markers back.
            if (!mThreadPaused){
                mThreadPaused=true;
                //停止回放并复位到起点
                mRunIndex=0;
                mSeekBar.setProgress(0);
                // The car is put back on point 0 and turned toward point 1, matching its heading
                // at the start of playback.
                mMoveMarker.setPosition(mHistoryLatLngList.get(0));
                // Uses the second point, which the size check at the top of the method guarantees
                // exists.
                mMoveMarker.setRotateAngle((float) MoveAnimationUtil.getInstance().getAngle(mHistoryLatLngList.get(0),mHistoryLatLngList.get(1)));
                tv3.setText(StringUtils.getVauleString(mHostoryDataList.get(0).PoiInfo,"地址未知"));
                showInfoWindow(0);
                if(mTransparentImg!=null&&mTransparentMarker!=null){
                    mTransparentMarker.setPosition(mHistoryLatLngList.get(0));
                }
                ShowImageUtil.setImageSrc("",R.drawable.history_play_img,mPlayIv);
            }else {
                //从起点重新开始回放
                showInfoWindow(0);
                // On restart the heading is reset to 0; the animation thread sets the real heading
                // as soon as it processes segment 0.
                mMoveMarker.setRotateAngle(0);
                if(mTransparentImg!=null&&mTransparentMarker!=null){
                    mTransparentMarker.setPosition(mHistoryLatLngList.get(0));
                }
                mMoveMarker.setPosition(mHistoryLatLngList.get(0));
                mRunIndex=0;
                // Unpausing last, after the index and markers are reset, means the thread picks up
                // segment 0 and not the old position.
                mThreadPaused=false;
                tv3.setText(StringUtils.getVauleString(mHostoryDataList.get(0).PoiInfo,"地址未知"));
                ShowImageUtil.setImageSrc("",R.drawable.history_play_stop,mPlayIv);
            }
        }
    }

/*
******************
*声明周期方法
*********
 */
    /*
   **************
   *资源键回收
   *****************
    */
    @Override
    public void onResume() {
        // AMap's MapView needs the activity's resume, pause, low-memory, save-state and destroy
        // events forwarded to keep its rendering in step with the activity.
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
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // The loading dialog is cancelled first so it is not left attached to a destroyed
        // activity.
        if (mLoadDialog!=null){
            mLoadDialog.cancel();
            mLoadDialog=null;
        }
        mRunIndex=0;
        // Clearing mThreadRunning ends the animation thread's outer loop, and any segment loop
        // returns at its next step; setting pause as well stops a segment in progress.
        mThreadRunning=false;
        mThreadPaused=true;
        // Nulling these descriptors also signals the animation thread, which stops once it sees
        // mMoveMarkerImg is null, and stops getVehicleHistoryInfo from starting new requests.
        mMoveMarkerImg.recycle();   //销毁移动图标
        mMoveMarkerImg=null;
        mStartMarkerImg.recycle();   //销毁起始图标
        mStartMarkerImg=null;
        mEndMarkerImg.recycle();   //销毁结束图标
        mEndMarkerImg=null;
        if (mTransparentMarker!=null){
            mTransparentMarker.hideInfoWindow();
        }
        mTransparentImg.recycle();//销毁透明图标
        mTransparentImg=null;
        // The map view is destroyed before the lists are cleared and before the superclass call.
        mMapView.onDestroy();
        mHostoryDataList.clear();
        mHistoryLatLngList.clear();
        super.onDestroy();
    }


    /*
    **********************************************************************************************
    ****
    * 按钮点击事件监听类
    **************************************************************************************************
     */
    private View.OnClickListener mViewClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both text buttons validate the device number in the same three steps as
            // continueLoadData; play needs no check because it only replays data already loaded.
            switch (v.getId()){
                case R.id.set_time:
                    // A missing map, key or legal device value each show the same message and stop
                    // here.
                    if (mIntentData==null){
                        ErrorCodeUtil.ReturnCodeAction(HistoryMapActivity.this,"","缺少设备号无法设置轨迹时间!");
                    }else if (mIntentData.get(GlobalConstants.DEVICE_NO_KEY)==null) {
                        ErrorCodeUtil.ReturnCodeAction(HistoryMapActivity.this,"","缺少设备号无法设置轨迹时间!");
                    }else {
                        if (!MathUtils.isStringLegal(mIntentData.get(GlobalConstants.DEVICE_NO_KEY).toString())) {
                            ErrorCodeUtil.ReturnCodeAction(HistoryMapActivity.this,"","缺少设备号无法设置轨迹时间!");
                        } else {
                            // The dialog can only be closed through its buttons; its OK button
                            // reports the new range and minimum speed to DialogBtnListener.
                            HistoryTimeSetDialog diaog=new HistoryTimeSetDialog(HistoryMapActivity.this);
                            diaog.setOkBtnListener(DialogBtnListener);
                            diaog.setCancelable(false);
                            diaog.show();
                        }
                    }
                    break;
                case R.id.history_record:
                    if (mIntentData==null){
                        ErrorCodeUtil.ReturnCodeAction(HistoryMapActivity.this,"","缺少设备号无法获取行程!");
                    }else if (mIntentData.get(GlobalConstants.DEVICE_NO_KEY)==null) {
                        ErrorCodeUtil.ReturnCodeAction(HistoryMapActivity.this,"","缺少设备号无法获取行程!");
                    }else {
                        if (!MathUtils.isStringLegal(mIntentData.get(GlobalConstants.DEVICE_NO_KEY).toString())) {
                            ErrorCodeUtil.ReturnCodeAction(HistoryMapActivity.this,"","缺少设备号无法获取行程!");
                        }else {
                            // Opens the trip list with the device number, a plate label (or the
                            // fallback text) and the time range currently shown on the map.
                            Intent in=new Intent(HistoryMapActivity.this,TripActivity.class);
                            in.putExtra(GlobalConstants.DEVICE_NO_KEY,mIntentData.get(GlobalConstants.DEVICE_NO_KEY).toString());
                            if (mIntentData.get(GlobalConstants.VEHICLE_NO_KEY)!=null){
                                in.putExtra(GlobalConstants.VEHICLE_NO_KEY,mIntentData.get(GlobalConstants.VEHICLE_NO_KEY).toString());
                            }else {
                                in.putExtra(GlobalConstants.VEHICLE_NO_KEY,"车牌未录入");
                            }
                            // The range passed on is whatever was last confirmed in the dialog, or
                            // today's default.
                            in.putExtra("StartTime",mStartTime);
                            in.putExtra("EndTime",mEndTime);
                            startActivity(in);
                        }
                    }
                    break;
                case R.id.play_btn:
                    // All play, stop and restart handling is in playHistory.
                    playHistory();
                    break;
            }
        }
    };

    /*
    **********************************************************************************************
    ****
    * 信息提示框回调函数
    **************************************************************************************************
     */
    private HistoryTimeSetDialog.OkClickListener DialogBtnListener=new HistoryTimeSetDialog.OkClickListener() {
        @Override
        public void onClick(View v, String startTime, String endTime, int limitSpeed) {

            // The new range and speed are stored before the request so getVehicleHistoryInfo sends
            // them.
            mStartTime=startTime;
            mEndTime=endTime;
            mLimitSpeed=limitSpeed;
            // Pausing first keeps the animation thread idle while the lists are cleared and
            // refilled; because the thread object survives, the next play press goes down the
            // restart branch.
            mThreadPaused=true;
            ShowImageUtil.setImageSrc("",R.drawable.history_play_img,mPlayIv);
            // Mode false clears the old track and starts again from page one.
            getVehicleHistoryInfo(false);
        }
    };


/*
******************************************************************************************************
**********
*主面板监听事件
*********************************************************************************
 */
  /*
         ************
         *监听主面板打开或者关闭
         *
         ************
         */
  private MyDrawerView.OnDrawerListener mOnDrawerListener=new MyDrawerView.OnDrawerListener() {
      @Override
      public void onDrawerClosed(MyDrawerView panel) {
          // Only the handle icon changes; the drawer's contents are not touched by these
          // callbacks.
          ShowImageUtil.setImageSrc("",R.drawable.drawer_close,mHandleIv);
      }

      @Override
      public void onDrawerOpened(MyDrawerView panel) {
          ShowImageUtil.setImageSrc("",R.drawable.drawer_open,mHandleIv);
      }
  };

    /*
    ************
    *处理信息展示
    *************
     */
    public class ClickObject{
        /**
         * Stored on the car marker; the shown click handler only checks that an object is present
         * and never reads this field.
         */
        int type=0;     //用来控制点击操作模式
    }

/*
***************
*Handler
********
 */
    private Handler msgHandler=new Handler(){
        // Created on the activity's main thread, so it runs there; it receives the index the
        // animation thread has just reached and updates the views the background thread must not
        // touch.
        @Override
        public void handleMessage(Message msg) {
            // Drops indexes outside the record list, which can happen when a reload has emptied
            // the lists after the message was posted.
            if (msg.what<0||mHostoryDataList.size()<=msg.what)
                return;
            // Nothing is updated when the transparent marker does not exist, for example right
            // after a reload before play is pressed again.
            if (mTransparentImg!=null&&mTransparentMarker!=null){
                showInfoWindow(msg.what);   //更换数据提示信息
                mTransparentMarker.setPosition(mHistoryLatLngList.get(msg.what));
                tv3.setText(StringUtils.getVauleString(mHostoryDataList.get(msg.what).PoiInfo,"地址未知"));
                // The seek bar's max is the point count minus one, so the index maps straight to
                // the progress value.
                mSeekBar.setProgress(msg.what);
            }
        }
    };
    /*
    **************
    *移动动画
    *********
     */
    public class AnimationRunnable implements Runnable
    {
        @Override
        public void run() {
            // Loops until mThreadRunning is cleared; each pass either idles for 50 ms or animates
            // one segment from point mRunIndex to mRunIndex+1.
            while (mThreadRunning){
                // Stops for good once onDestroy has released the car icon.
                if (mMoveMarkerImg==null){
                    mThreadRunning=false;
                    break;
                }
                // Idles while paused and after the last segment, so the thread stays alive and a
                // restart only needs to reset the index and flag.
                if (mThreadPaused||mRunIndex>=mHistoryLatLngList.size()-1){
                    try{
                        Thread.sleep(50);   //暂停或已到终点时等待
                    }catch (InterruptedException e){
                        e.printStackTrace();
                    }
                    continue;
                }
                if (!mThreadPaused){
                    if (mHistoryLatLngList.size()>0){
                        // The last point has no next point to head toward, so playback stops at
                        // size-1 and the thread waits there.
                        // A reload clears mMoveMarker on the main thread: the segment keeps its own.
                        Marker moveMarker=mMoveMarker;
                        // Rechecked here because the list can shrink on the main thread between
                        // the idle check above and this point.
                        if (moveMarker!=null&&mRunIndex<mHistoryLatLngList.size()-1){
                            moveMarker.setPosition(mHistoryLatLngList.get(mRunIndex));
                            moveMarker.setRotateAngle((float) MoveAnimationUtil.getInstance().getAngle(mHistoryLatLngList.get(mRunIndex),mHistoryLatLngList.get(mRunIndex+1)));
                            // 直线公示y=mSlope*x+mIntercept mSlope 为斜率，intercept为截距
                            double mSlope=MoveAnimationUtil.getInstance().getSlope(mHistoryLatLngList.get(mRunIndex),mHistoryLatLngList.get(mRunIndex+1));
                            // The slope and intercept of the line through the two points feed the
                            // intermediate positions computed below.
                            double mIntercept=MoveAnimationUtil.getInstance().getInterception(mSlope,mHistoryLatLngList.get(mRunIndex));
                            double mStartLat=mHistoryLatLngList.get(mRunIndex).latitude;
                            double mStartLon=mHistoryLatLngList.get(mRunIndex).longitude;
                            double mEndLat=mHistoryLatLngList.get(mRunIndex+1).latitude;
                            double mEndLon=mHistoryLatLngList.get(mRunIndex+1).longitude;
                            // Each segment is split into 100 steps with a 50 ms sleep after each,
                            // so one segment takes about 5 seconds whatever its length.
                            double mCount=100.0;
                            // The latitude step is start minus end over 100 and is subtracted each
                            // step; for a start of 30.0 and an end of 30.1 it is -0.001, so
                            // latitude rises by 0.001 each step.
                            double mXMoveDistance=(mStartLat-mEndLat)/mCount;
                            LatLng mMovPoint;
                            // Steps 0 to 99 place the car from the start toward the end; it jumps
                            // to the end point when the next segment begins.
                            for(int i=0;i<mCount;i++){
                                if (!mThreadRunning)
                                    return;
                                // A pause leaves the segment at once; the check after the loop
                                // then skips the index increment, so playHistory's reset is not
                                // overwritten.
                                if (mThreadPaused)
                                    break;
                                //找出两点之间的中间点
                                if (mSlope==0){
                                    //东西向：纬度不变，经度等分移动
                                    mMovPoint=new LatLng(mStartLat,mStartLon+(mEndLon-mStartLon)*i/mCount);
                                }else if (mSlope!=Double.MAX_VALUE){
                                    // For other slopes the longitude is taken from the line
                                    // equation at the current latitude, x = (y - intercept) /
                                    // slope.
                                    mMovPoint=new LatLng(mStartLat,(mStartLat-mIntercept)/mSlope);
                                }else {
                                    // When the slope equals Double.MAX_VALUE the car is held at
                                    // the segment's start longitude with the stepped latitude.
                                    mMovPoint=new LatLng(mStartLat,mStartLon);
                                }
                                moveMarker.setPosition(mMovPoint);
                                // Latitude is advanced after the position is set, so step 0 draws
                                // the exact start point.
                                mStartLat-=mXMoveDistance;
                                try{
                                    // (long) 100.0 / 2 is integer division giving 50 ms.
                                    Thread.sleep((long)mCount/2);
                                }catch (InterruptedException e){
                                    e.printStackTrace();
                                }
                            }
                            if (!mThreadRunning)
                                return;
                            // After a pause the loop goes back to the idle check without advancing
                            // the index.
                            if (mThreadPaused)
                                continue;
                            // The index advances only after a full segment, and the new value is
                            // posted so the main thread moves the info window to the point just
                            // reached.
                            mRunIndex++;
                            msgHandler.sendEmptyMessage(mRunIndex);
                        }
                    }
                }
            }
        }
    }
   /*
   ***************
   *与访问API相关
   **************
    */

    //网络请求基础类
    private RequestQueue mQueue;
    /**
     * Gson serialises these fields under their own names as the request's JSON body.
     */
    private class HistoryPostDataParam{
        public String PhoneNum;
        public String StartTime;
        public String EndTime;
        /**
         * Always sent as 0, and PageIndex and PageSize control the paging.
         */
        public int IsGpsTimeDesc;
        public int MinSpeed;
        public int PageIndex;
        public int PageSize;
    }

    /**
     * These three fields carry the parsed outcome from onSuccessBackGround to onPostExecute, which
     * shows the message and decides what to draw.
     */
    private boolean mDataReturnSucess=false;    //数据获取
    private String StringReturnCode="";         //返回错误码
    private String StringMsg="";                //返回错误码信息
    private boolean mFirstChangeCenter=true;   //只有第一次修改视图中心点才会重新加载数据
    /**
     * Set when a request starts and cleared in every onPostExecute branch, so a second camera
     * change or dialog confirmation is ignored while a request is running.
     */
    private boolean mIsGetingVehicleHistory=false;
    /*
    **********************************************************************************************
    **********************
    * 车辆历史轨迹信息获取(mode false, 重新加载数据，true，添加更多数据)
    ********************************************************************************************
     */
    private void getVehicleHistoryInfo(boolean mode){
        // Each invalid device-number case shows its message at most once per activity, through
        // mDialogPoped.
        if (mIntentData==null){
            if (mDialogPoped==0){
                ErrorCodeUtil.ReturnCodeAction(this,"","缺少设备号无法获取历史轨迹!");
                mDialogPoped=1;
            }
        }else {
            if (mIntentData.get(GlobalConstants.DEVICE_NO_KEY)==null){
                if (mDialogPoped==0){
                    ErrorCodeUtil.ReturnCodeAction(this,"","缺少设备号无法获取历史轨迹!");
                    mDialogPoped=1;
                }
            }else {
                if (!MathUtils.isStringLegal(mIntentData.get(GlobalConstants.DEVICE_NO_KEY).toString())){
                    if (mDialogPoped==0){
                        ErrorCodeUtil.ReturnCodeAction(this,"","缺少设备号无法获取历史轨迹!");
                        mDialogPoped=1;
                    }
                }else {
                    // A call made while a request is running is dropped, not queued.
                    if (!mIsGetingVehicleHistory){
                        mIsGetingVehicleHistory=true;
                        // Null only after onDestroy, so no request is started during teardown.
                        if (mMoveMarkerImg!=null){
                            // Append mode keeps the loaded track and only shows a progress dialog.
                            if (mode){
                                mLoadDialog=new WaitProgressDialog(this,"获取更多剩余轨迹请稍等...!");
                                mLoadDialog.setCancelable(false);
                                mLoadDialog.show();
                            }else {
                                mLoadDialog=new WaitProgressDialog(this,"正在获取轨迹请稍等!...!");
                                mLoadDialog.setCancelable(false);
                                mLoadDialog.show();
                                mHostoryDataList.clear();
                                mHistoryLatLngList.clear();
                                if(mTransparentMarker!=null){
                                    mTransparentMarker.hideInfoWindow();
                                }
                                // mAMap.clear() removes every marker and the polyline from the
                                // map, so each reference is nulled and the display methods and
                                // playHistory will create fresh ones.
                                mAMap.clear();
                                if (mPolyline!=null){
                                    mPolyline=null;
                                }
                                if (mStartMarker!=null){
                                    mStartMarker=null;
                                }
                                if (mEndMarker!=null){
                                    mEndMarker=null;
                                }
                                if (mMoveMarker!=null){
                                    mMoveMarker=null;
                                }
                                if (mTransparentMarker!=null){
                                    mTransparentMarker=null;
                                }
                                if (mInfoWindow!=null){
                                    mInfoWindow=null;
                                }
                                if (mInfoWindowView!=null){
                                    mInfoWindowView=null;
                                }
                                // Resets the progress and address views so they do not describe
                                // the previous track.
                                mSeekBar.setProgress(0);
                                tv3.setText("地址未知");
                            }
                            Gson postGson=new Gson();
                            HistoryPostDataParam paramData=new HistoryPostDataParam();
                            // The device number is read with toString, which the checks above have
                            // ensured is legal.
                            paramData.PhoneNum=mIntentData.get(GlobalConstants.DEVICE_NO_KEY).toString();
                            paramData.StartTime=mStartTime;
                            paramData.EndTime=mEndTime;
                            paramData.IsGpsTimeDesc=0;
                            // 0 unless a minimum speed has been set in the time dialog.
                            paramData.MinSpeed=mLimitSpeed;
                            if (mode){
                                // Append requests ask for the page after the stored index.
                                paramData.PageIndex=mPageIndex+1;
                            }else {
                                // A reload always restarts from page one, with no further page known yet,
                                // and moves the map to the new track.
                                mPageIndex=1;
                                mTotalPage=1;
                                mFirstChangeCenter=true;
                                paramData.PageIndex=mPageIndex;
                            }
                            // Every request asks for 100 points.
                            paramData.PageSize=PAGE_SIZE;
                            // The callback's background method parses the response into the shared
                            // result fields and appends the points; onPostExecute then reports
                            // errors or draws the track.
                            HttpUtil.httpSelfPostSend(GlobalUrl.VEHICLE_QUERY_HISTORY,postGson.toJson(paramData),new SelfHttpCallBackHandler(){
                                @Override
                                public void onSuccessBackGround(String result){
                                    Gson gson=new Gson();
                                    // IsSuccess false takes the server's ReturnCode and Msg as the
                                    // error to show.
                                    TipsMode  historyData=gson.fromJson(result,TipsMode.class);
                                    if (historyData.IsSuccess){
                                        // An empty or missing list counts as no new data; the
                                        // message depends on whether earlier pages exist, so
                                        // paging past the end reports that everything is loaded
                                        // instead of no data.
                                        if (historyData.ReturnValue==null||historyData.ReturnValue.DataList==null||historyData.ReturnValue.DataList.length<=0){
                                            mDataReturnSucess=false;
                                            StringReturnCode="";
                                            // With points already present the empty page means all
                                            // data has arrived.
                                            if (mHostoryDataList.size()>0){
                                                StringMsg="轨迹数据全部加载完成!";
                                            }else {
                                                StringMsg="没有相关轨迹数据!";
                                            }

                                        }else { //从网络获取数据成功
                                            mDataReturnSucess=true;
                                            List<LatLng> list=new ArrayList<>();
                                            List<GpsStatusInfoReturn> dataList=new ArrayList<>();
                                            // Builds a map point and keeps the full record for
                                            // each returned fix, in the same order, so both lists
                                            // stay aligned.
                                            for (int i=0;i< historyData.ReturnValue.DataList.length;i++){
                                                LatLng dot=new LatLng(historyData.ReturnValue.DataList[i].Lat,historyData.ReturnValue.DataList[i].Lon);
                                                list.add(dot);
                                                dataList.add(historyData.ReturnValue.DataList[i]);
                                            }
                                            if (mHistoryLatLngList.size()==0){
                                                //第一次搜索，缩放中心点设置为第一个轨迹点
                                                mCenterLL=list.get(0);
                                            }
                                            mPageIndex=historyData.ReturnValue.PageIndex+1;    //+1表明接下去需要获取的是下一页
                                            // The server's TotalPages and TotalCount replace the
                                            // stored values on every page.
                                            mTotalPage=historyData.ReturnValue.TotalPages;
                                            mTotalCount=historyData.ReturnValue.TotalCount;
                                            // The new page is appended to both lists together,
                                            // keeping index i in step across them.
                                            mHostoryDataList.addAll(dataList);
                                            mHistoryLatLngList.addAll(list);
                                        }
                                    }else {
                                        mDataReturnSucess=false;
                                        StringReturnCode=historyData.ReturnCode;
                                        StringMsg=historyData.Msg;
                                    }

                                }
                                @Override
                                public void onFailBackGround(int statesCode,String errString){
                                    mDataReturnSucess=false;
                                }
                                @Override
                                public void onPostExecute(int statesCode,String result){
                                    // The progress dialog is cancelled in every outcome before
                                    // results are handled.
                                    if (mLoadDialog!=null){
                                        mLoadDialog.cancel();
                                    }

                                    // A status code of 0 is the branch where a response was
                                    // received and parsed; any other value is reported as a
                                    // network failure.
                                    if (statesCode==0){
                                        if (!mDataReturnSucess){
                                            ErrorCodeUtil.ReturnCodeAction(HistoryMapActivity.this,StringReturnCode,StringMsg);
                                            // The busy flag is cleared so a later camera change or
                                            // the dialog can request again.
                                            mIsGetingVehicleHistory=false;
                                            if (mHostoryDataList.size()==0){
                                                tv1.setText("起始地址");
                                                tv2.setText("结束地址");
                                                tv3.setText("地址未知");
                                            }
                                        }else {
                                            mIsGetingVehicleHistory=false;
                                            //判断是否首次搜索
                                            if (mFirstChangeCenter){
                                                //首次搜索需要移动中心点，开始下一页调用不需要移动中心点，否则会进入死循环
                                                mAMap.moveCamera(CameraUpdateFactory.changeLatLng(mCenterLL));
                                                mFirstChangeCenter=false;
                                            }
                                            // Drawing is skipped if onDestroy has already released
                                            // the icons.
                                            if (mMoveMarkerImg!=null){
                                                displayPolyline();  //在地图上显示轨迹曲线
                                                displayStartEndMarker();   //显示起点和结束点标记
                                                //显示起始数据和结束数据
                                                tv1.setText(new StringBuilder(TimeUtils.getTime(mHostoryDataList.get(0).GpsTime*1000L)).append("从").append(StringUtils.getVauleString(mHostoryDataList.get(0).PoiInfo,"起始地址")).toString());
                                                // tv1 and tv2 show the first and last record's time
                                                // with its place, or a fallback label, and are
                                                // refreshed as pages extend the end of the track.
                                                tv2.setText(new StringBuilder(TimeUtils.getTime(mHostoryDataList.get(mHostoryDataList.size()-1).GpsTime*1000L)).append("到").append(StringUtils.getVauleString(mHostoryDataList.get(mHostoryDataList.size()-1).PoiInfo,"结束地址")).toString());
                                                // Progress runs from 0 to size-1, matching the
                                                // indexes msgHandler receives; 250 points give a max
                                                // of 249.
                                                mSeekBar.setMax(mHostoryDataList.size()-1);
                                            }
                                        }
                                    }else {
                                        //连接失败
                                        ErrorCodeUtil.ReturnCodeAction(HistoryMapActivity.this,"","网络连接失败，请检查网络!");
                                        mIsGetingVehicleHistory=false;
                                        if (mHostoryDataList.size()==0){
                                            tv1.setText("起始地址");
                                            tv2.setText("结束地址");
                                            tv3.setText("地址未知");
                                        }
                                    }

                                }
                            });
                        }
                    }
                }
            }
        }

    }
/*
****************
*显示的视图属性类
***********
 */
    private class infoWindowHolder{
        /**
         * Holds the info-window text views found once in showInfoWindow so refills skip the
         * lookups.
         */
        TextView vehNo;
        TextView pointIndex;
        TextView status;
        TextView mileage;
        TextView driver;
        TextView oil;
        TextView time;
        TextView location;
    }


}
