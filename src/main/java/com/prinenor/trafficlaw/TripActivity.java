/*
 * Shows the trips of one vehicle device within a time window passed in through the launching
 * Intent. onCreate runs initData, initTitle and initView in that order: initData reads the Intent
 * extras and creates the trip list and a wait dialog, and initView then starts the request if a
 * device number is present. httpTraceStatus posts the device number and time window, parses the
 * JSON reply with Gson and appends each returned trip to mTripDataList. initAdapter then binds
 * that same list to the ListView, and bindView formats each trip's start and end time and place,
 * its mileage and its duration.
 */
package com.prinenor.trafficlaw;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prinenor.trafficlaw.adapter.MyBaseAdapter;
import com.prinenor.trafficlaw.data.trace.TraceDataRange;
import com.prinenor.trafficlaw.data.trace.TraceTipModel;
import com.prinenor.trafficlaw.utils.ErrorCodeUtil;
import com.prinenor.trafficlaw.utils.HttpUtil;
import com.prinenor.trafficlaw.utils.MathUtils;
import com.prinenor.trafficlaw.utils.TimeUtils;
import com.prinenor.trafficlaw.utils.TitleUtil;
import com.prinenor.trafficlaw.view.WaitProgressDialog;
import com.prinenor.trafficlaw.global.GlobalConstants;
import com.prinenor.trafficlaw.global.GlobalUrl;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class TripActivity extends MyBaseFragmentActivity{
	private int mPageIndex = 1;
	private int mTotalPages = 1;
	private final int PAGE_SIZE = 15;
	private TitleUtil mTitleUtil;
	private ListView mMyRefreshLoadListView;
	private MyBaseAdapter mMyBaseAdapter;
	/**
	 * Created once in initData and passed to the adapter itself, so trips appended later show up
	 * once notifyDataSetChanged is called.
	 */
	private List<TraceDataRange> mTripDataList;
	private String mDeviceNo;
	private String mVehicleNo;
	private String mStartTime;
	private String mEndTime;
	private boolean mIsLoading = false;
	private WaitProgressDialog mLoadDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trip);
		// initData has to run first: initTitle reads mVehicleNo, and initView reads mDeviceNo and
		// may call httpTraceStatus, which uses mLoadDialog and mTripDataList.
		initData();
		initTitle();
		initView();
	}

	private void httpTraceStatus(int pageIndex) {
		// The dialog stays up from here until one of the two callbacks below dismisses it; it
		// cannot be cancelled (see initData).
		mLoadDialog.show();
		RequestParams params = new RequestParams();
		// The request carries only the device number and the start and end times read from the
		// Intent.
		params.put("PhoneNum", mDeviceNo);
		params.put("StartTime", mStartTime);
		params.put("EndTime", mEndTime);
		HttpUtil.postText(this, GlobalUrl.VEHICLE_QUERY_TRACE, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String resultData) {
				Gson gson = new Gson();
				TraceTipModel jsonData = gson.fromJson(resultData, TraceTipModel.class);
				if(mLoadDialog.isShowing()) {
					mLoadDialog.dismiss();
				}
				if(jsonData.IsSuccess) {
					// New trips are added after any already in the list rather than replacing
					// them; a missing or empty DataRange shows a message and leaves the list and
					// adapter as they were.
					if(jsonData.ReturnValue != null && jsonData.ReturnValue.DataRange != null && jsonData.ReturnValue.DataRange.length > 0) {
						for (int i = 0; i < jsonData.ReturnValue.DataRange.length; i++) {
							mTripDataList.add(jsonData.ReturnValue.DataRange[i]);
						}
						initAdapter();
					} else {
						ErrorCodeUtil.ReturnCodeAction(TripActivity.this, "", "没有有效的行程数据!");
					}
				} else {
					// On a server-side failure, the server's ReturnCode and Msg are handed to
					// ErrorCodeUtil as they are.
					ErrorCodeUtil.ReturnCodeAction(TripActivity.this, jsonData.ReturnCode, jsonData.Msg);
				}				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String resultData, Throwable throwable) {
				if(mLoadDialog.isShowing()) {
					mLoadDialog.dismiss();
				}
				// Network or HTTP failures pass an empty code with a fixed connection-failure
				// message.
				ErrorCodeUtil.ReturnCodeAction(TripActivity.this, "", "网络连接失败!");
			}

		});
	}

	private void initTitle() {
		mTitleUtil = new TitleUtil(this);
		// Without a legal vehicle number, the title shows a fixed placeholder text instead.
		if(MathUtils.isStringLegal(mVehicleNo)) {
			mTitleUtil.setCenterTvText(mVehicleNo);
		} else {
			mTitleUtil.setCenterTvText("车牌未录入");
		}
		mTitleUtil.setLeftIvClickListener(null);
	}

	private void initView() {
		mMyRefreshLoadListView =(ListView) findViewById(R.id.list_view);
		mMyRefreshLoadListView.setDividerHeight(0);
		// With no legal device number, no request is sent and the list stays empty.
		if(MathUtils.isStringLegal(mDeviceNo)) {
			httpTraceStatus(mPageIndex);
		} else {
			ErrorCodeUtil.ReturnCodeAction(this, "", "车辆设备号为空!");
		}
	}

	private void initData() {
		mDeviceNo = getIntent().getStringExtra(GlobalConstants.DEVICE_NO_KEY);
		mVehicleNo = getIntent().getStringExtra(GlobalConstants.VEHICLE_NO_KEY);
		mStartTime = getIntent().getStringExtra("StartTime");
		mEndTime = getIntent().getStringExtra("EndTime");
		mTripDataList = new ArrayList<TraceDataRange>();
		mLoadDialog = new WaitProgressDialog(this, "正在获取行程请稍等...!");
		// Not cancellable, so the user cannot dismiss it while the request is running.
		mLoadDialog.setCancelable(false);
	}


	private void initAdapter() {
		if (this.mMyBaseAdapter == null) {
			// The adapter is built only on the first successful load; later calls only refresh it,
			// since it already holds mTripDataList.
			this.mMyBaseAdapter = new MyBaseAdapter<TraceDataRange>(this,R.layout.timeline_list_multi_title_item,this.mTripDataList) {
				@Override
				public void bindView(ContentViewHolder holder,
						final TraceDataRange object,final int position) {
					TextView stopTv  = (TextView) holder.getChildView(R.id.sch_stop);
					TextView startlocTv = (TextView) holder.getChildView(R.id.start_time_loc);
					TextView endLocTv = (TextView) holder.getChildView(R.id.end_time_loc);
					TextView mileageTv = (TextView) holder.getChildView(R.id.sch_mileage);
					TextView oilTv = (TextView) holder.getChildView(R.id.sch_oil);
					TextView durationTv = (TextView) holder.getChildView(R.id.sch_duration);
					TextView speedTv = (TextView) holder.getChildView(R.id.sch_speed);
					TextView aOilTv = (TextView) holder.getChildView(R.id.average_oil);
					TextView itemTime = (TextView) holder.getChildView(R.id.time);
					// Times and places are shown only when both the start and end GPS points are
					// present; otherwise placeholder texts fill the same views.
					if(object.EndGps != null && object.StartGps != null) {
						// GpsTime is treated as seconds, and the 1000L makes the product a long,
						// so a value such as 1,700,000,000 becomes 1,700,000,000,000 ms without
						// int overflow.
						startlocTv.setText(TimeUtils.getTime(object.StartGps.GpsTime*1000L, TimeUtils.DATE_FORMAT_TIME) + "从: " + object.StartGps.PoiInfo);
						endLocTv.setText(TimeUtils.getTime(object.EndGps.GpsTime*1000L, TimeUtils.DATE_FORMAT_TIME) + "到: " + object.EndGps.PoiInfo);
						// Takes characters 5 to 9, which for text of the form yyyy-MM-dd HH:mm:ss
						// is the MM-dd part; text shorter than 10 characters makes subSequence
						// throw.
						itemTime.setText(object.EndGps.GpsDateTime.subSequence(5, 10));
					} else {
						stopTv.setText("时间未知");
						startlocTv.setText("起始时间地点未知");
						endLocTv.setText("结束时间地点未知");						
						itemTime.setText("00-00");
					}
					// The stop label, both oil fields and the speed field are hidden on every row,
					// whichever branch ran above.
					stopTv.setVisibility(View.INVISIBLE);
					oilTv.setVisibility(View.GONE);
					aOilTv.setVisibility(View.GONE);
					// Mileage is divided as a float by 1000, so for example 12345 is shown as
					// 12.345km.
					mileageTv.setText("行程里程 : " + (object.Mileage/1000.0f) + "km");
					durationTv.setText("行程耗时: " + milltimeToString(object.TimeSpanSec));
					speedTv.setVisibility(View.GONE);
				}
			};
			this.mMyRefreshLoadListView.setAdapter(this.mMyBaseAdapter);

		} else {
			this.mMyBaseAdapter.notifyDataSetChanged();
		}
	}



	/**时间偏移量*/
	private String milltimeToString(int start,int end){
		// Takes the difference end minus start in milliseconds and picks one unit by range, with
		// integer truncation: start 0 and end 150000 give 150000, which falls in [60000, 3600000),
		// so 150000/60000 = 2 minutes; a difference of 1000 or less, including a negative one,
		// returns the no-stay text.
		int mill = end-start;

		if(mill<=1000){
			return "没有停留";
		}else if(1000 < mill && mill < 60000){
			return "停留"+String.valueOf(mill/1000)+"秒";
		}else if(60000<= mill && mill < 3600000){
			return "停留"+String.valueOf(mill/60000)+"分";
		}else if(3600000<= mill && mill < 86400000){
			return "停留"+String.valueOf(mill/3600000)+"小时";

		}else if(86400000<= mill){
			return "停留"+String.valueOf(mill/86400000)+"天";
		}else{
			return "停止时间 : "+TimeUtils.getTime(end);
		}
	}

	/**
	 * Works in seconds and keeps only the largest whole unit: 7300 falls in [3600, 86400), so
	 * 7300/3600 = 2 hours; a value of 1 or less, including 1 itself, gives "0秒".
	 */
	private String milltimeToString(int tmspan){
		int mill = tmspan;

		if(mill<=1){
			return "0秒";
		}else if(1 < mill && mill < 60){
			return String.valueOf(mill)+"秒";
		}else if(60<= mill && mill < 3600){
			return String.valueOf(mill/60)+"分";
		}else if(3600<= mill && mill < 86400){
			return String.valueOf(mill/3600)+"小时";

		}else if(86400<= mill){
			return String.valueOf(mill/86400)+"天";
		}else{
			return String.valueOf(tmspan)+"秒";
		}
	}


}
