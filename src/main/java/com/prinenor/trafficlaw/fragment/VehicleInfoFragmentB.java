/*
 * Fetches one device's alarm records from local midnight up to now and shows them as a paged,
 * load-more list. The first time the fragment is hidden, onInvisible pulls the query map from the
 * registered listener, reads the device number, fixes the time window and posts page one. The
 * parsed reply replaces Ainfo, and initView turns its records into display maps appended to
 * mDataList, which initData binds to the adapter. Becoming visible sends nothing; it only reports
 * messages from the cached Ainfo. onCreateView must run before any request finishes, because
 * onFinish switches mViewSwitcher.
 */
package com.prinenor.trafficlaw.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.prinenor.trafficlaw.MyApplication;
import com.prinenor.trafficlaw.R;
import com.prinenor.trafficlaw.adapter.MyBaseAdapter;
import com.prinenor.trafficlaw.data.AlarmInfo.AlarmInfo;
import com.prinenor.trafficlaw.global.GlobalUrl;
import com.prinenor.trafficlaw.utils.ErrorCodeUtil;
import com.prinenor.trafficlaw.utils.HttpUtil;
import com.prinenor.trafficlaw.utils.MathUtils;
import com.prinenor.trafficlaw.utils.StringUtils;
import com.prinenor.trafficlaw.utils.TimeUtils;
import com.prinenor.trafficlaw.view.MyRefreshLoadListView;
import com.prinenor.trafficlaw.global.GlobalConstants;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class VehicleInfoFragmentB extends Fragment {

	/**
	 * Child 0 holds the list page and child 1 the loading animation; the loading child stays shown
	 * until a request finishes.
	 */
	private ViewSwitcher mViewSwitcher;
	private Context mContext;
	private View mContentView;
	/**
	 * Query map supplied by the FragmentBGetDataListener; it stays null until onInvisible fetches
	 * it, and while null onVisible reports missing data.
	 */
	private Map<String, Object> mIntentData;

	private MyBaseAdapter mMyBaseAdapter;
	/**
	 * Row maps handed to the adapter; initView only appends to this list, so pages accumulate and
	 * are never cleared here.
	 */
	private List<Map<String, Object>> mDataList;
	private MyRefreshLoadListView mMyRefreshLoadListView;
	/**
	 * mPageIndex is set from each reply to the returned page plus one, and load-more stays enabled
	 * only while it is below mTotalPage.
	 */
	private int mPageIndex = 1, mTotalPage = 1;
	private static final int PAGE_SIZE = 15;
	/**
	 * Set when a load-more request starts, so onFinish tells the list to close its loading footer.
	 */
	private boolean mIsLoading = false;

	private String mDeviceNo;
	/**
	 * Epoch seconds bounding the alarm query, filled by initTimeValue just before the first
	 * request.
	 */
	private int mStartTime;
	private int mEndTime;
	/**
	 * Gates the messages in the response handler so a hidden page shows none.
	 */
	private boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			mContext = getActivity();
			isVisible = true;
			onVisible();
		} else {
			isVisible = false;
			if (isIn) {
				onInvisible();
				isIn = false;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Builds a ViewSwitcher holding the list page and a loading page, and creates the empty
		// row list before any request can fill it.
		View view = inflater.inflate(R.layout.fragment_viewswitcher_view,
				container, false);
		mViewSwitcher = (ViewSwitcher) view
				.findViewById(R.id.viewswitcher_content);
		mContentView = inflater.inflate(R.layout.fragment_vehicle_info_b, null);
		mMyRefreshLoadListView = (MyRefreshLoadListView) mContentView
				.findViewById(R.id.list_view);
		mMyRefreshLoadListView.setDividerHeight(0);
		mMyRefreshLoadListView.setOnLoadListener(mListLoadListener);
		mViewSwitcher.addView(mContentView);
		mViewSwitcher.addView(inflater.inflate(
				R.layout.animation_loading_layout, null));
		// Moves to the loading child at index 1; onFinish flips back to 0 whether the request
		// succeeded or failed.
		mViewSwitcher.showNext();

		mDataList = new ArrayList<Map<String, Object>>();
		return view;
	}

	/**
	 * Checks only the cached map, device number and last reply. A missing map or a device number
	 * that fails the legality check shows the list page with the missing-data message, and a
	 * successful but empty reply repeats the no-alarm message.
	 */
	protected void onVisible() {
		if (mIntentData != null) {
			if (mIntentData.get(GlobalConstants.DEVICE_NO_KEY) == null) {
				mViewSwitcher.setDisplayedChild(0);
				ErrorCodeUtil.ReturnCodeAction(mContext, "", "缺少查询数据!");
			}
			if (MathUtils.isStringLegal(mDeviceNo)) {
				// Ainfo is the last parsed reply, or the initial instance if no reply has arrived
				// yet.
				if (Ainfo.IsSuccess) {
					if ((Ainfo.ReturnValue == null || Ainfo.ReturnValue.DataList == null || Ainfo.ReturnValue.DataList.length == 0))
						ErrorCodeUtil.ReturnCodeAction(mContext, "", "没有报警信息!");
				}
			} else {
				mViewSwitcher.setDisplayedChild(0);
				ErrorCodeUtil.ReturnCodeAction(mContext, "", "缺少查询数据!");
			}

		} else {
			mViewSwitcher.setDisplayedChild(0);
			ErrorCodeUtil.ReturnCodeAction(mContext, "", "缺少查询数据!");
		}
	}

	// the data is requested only the first time the fragment is hidden
	private boolean isIn = true;

	/**
	 * Refreshes mIntentData from the listener, keeping the previous map if no listener is set, and
	 * posts page one only when the device number passes MathUtils.isStringLegal.
	 */
	protected void onInvisible() {
		if (mGetDataListener != null)
			mIntentData = mGetDataListener.getData();

		if (mIntentData != null) {
			// A missing key leaves mDeviceNo at its previous value.
			if (mIntentData.get(GlobalConstants.DEVICE_NO_KEY) != null)
				mDeviceNo = mIntentData.get(GlobalConstants.DEVICE_NO_KEY).toString();
			if (MathUtils.isStringLegal(mDeviceNo)) {
				initTimeValue();
				httpAlarm(mPageIndex);
			}
		}
	}

	/**
	 * The end is now and the start is the same day's local midnight, both in epoch seconds. For
	 * example, called at 14:30:15 the window spans 52215 seconds (14*3600 + 30*60 + 15);
	 * milliseconds are cleared too, so the start falls on a whole second.
	 */
	private void initTimeValue() {
		Calendar cal = Calendar.getInstance();
		mEndTime = (int) (cal.getTimeInMillis() / 1000);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		mStartTime = (int) (cal.getTimeInMillis() / 1000);
	}

	/**
	 * Replaced wholesale by each parsed reply; the initial instance lets onVisible read it before
	 * any reply exists.
	 */
	AlarmInfo Ainfo = new AlarmInfo();

	/**
	 * Posts the device number, page index, page size and time window. The handler appends records
	 * via initView only when the returned list is non-empty; otherwise it shows a message, and
	 * only while the page is visible.
	 */
	private void httpAlarm(int index) {
		RequestParams params = new RequestParams();
		params.put("PhoneNum", mDeviceNo);
		params.put("PageIndex", index);
		params.put("PageSize", PAGE_SIZE);
		params.put("BeginTime", mStartTime);
		params.put("EndTime", mEndTime);
		HttpUtil.postText(mContext, GlobalUrl.VEHICLE_GET_ALARMINFO, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Gson gson = new Gson();
						Ainfo = gson.fromJson(responseString, AlarmInfo.class);
						if (Ainfo.IsSuccess) {
							if (Ainfo.ReturnValue == null
									|| Ainfo.ReturnValue.DataList == null
									|| Ainfo.ReturnValue.DataList.length == 0) {
								if (isVisible) {
									ErrorCodeUtil
											.ReturnCodeAction(getActivity(), "",
													"没有报警信息!");
								}
							} else {
								initView();
							}
						} else {
							if (isVisible) {
								ErrorCodeUtil.ReturnCodeAction(getActivity(),
										"", "获取数据失败!");
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						if (isVisible) {
							ErrorCodeUtil.ReturnCodeAction(mContext, "",
									"网络连接失败请检查网络!");
						}
					}

					@Override
					public void onFinish() {
						mViewSwitcher.setDisplayedChild(0);
						if (mIsLoading) {
							mMyRefreshLoadListView.onLoadComplete();
						}
						// For example, a reply for page 1 of 3 sets mPageIndex to 2, which is
						// below 3, so more can load; page 3 of 3 sets it to 4 and disables
						// loading.
						if (mPageIndex < mTotalPage)
							mMyRefreshLoadListView.setCanLoadByResult(true);
						else
							mMyRefreshLoadListView.setCanLoadByResult(false);
					}
				});
	}

	@SuppressLint("SimpleDateFormat")
	private void initView() {
		if (Ainfo.ReturnValue.DataList == null
				|| Ainfo.ReturnValue.DataList.length == 0)
			return;
		int size = Ainfo.ReturnValue.DataList.length;
		mPageIndex = Ainfo.ReturnValue.PageIndex + 1;
		mTotalPage = Ainfo.ReturnValue.TotalPages;

		for (int i = 0; i < size; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			long time = Ainfo.ReturnValue.DataList[i].AlarmStartTimeStamp;
			// The timestamp is in seconds; multiplying by 1000 converts it to milliseconds for
			// formatting.
			String timeStr = TimeUtils.getTime(time * 1000,
					TimeUtils.DEFAULT_DATE_FORMAT);
			map.put("time", timeStr);
			map.put("vehno",
					"车牌号: " + Ainfo.ReturnValue.DataList[i].VehicleNo);
			int srcType = Ainfo.ReturnValue.DataList[i].Src;
			String Src;
			// Only Src 1 maps to the platform label; every other value, including 0, maps to the
			// device label.
			if (srcType == 1) {
				Src = "平台";
			} else {
				Src = "设备";
			}
			map.put("vehresource", "报警来源: " + Src);
			map.put("vehloc",
					StringUtils.getVauleString(
							Ainfo.ReturnValue.DataList[i].POI, ""));
			map.put("warnningtype",
					"报警类型: "
							+ StringUtils.getVauleString(
									Ainfo.ReturnValue.DataList[i].AlarmTypeName,
									""));
			// ContinueTime is shown with hour and minute labels: 135 gives 2 and 15 (135/60 and
			// 135%60), exactly 60 gives one hour, 1 to 59 gives minutes alone, and 0 or a negative
			// value shows the less-than-one-minute text.
			if (Ainfo.ReturnValue.DataList[i].ContinueTime > 60) {
				map.put("vehstatus", "报警持续时间: "
						+ Ainfo.ReturnValue.DataList[i].ContinueTime / 60
						+ "小时"
						+ Ainfo.ReturnValue.DataList[i].ContinueTime % 60
						+ "分钟");
			} else if (Ainfo.ReturnValue.DataList[i].ContinueTime == 60) {
				map.put("vehstatus", "报警持续时间: 1小时");
			} else if (Ainfo.ReturnValue.DataList[i].ContinueTime > 0) {
				map.put("vehstatus",
						"报警持续时间: "
								+ Ainfo.ReturnValue.DataList[i].ContinueTime
								+ "分钟");
			} else {
				map.put("vehstatus", "报警持续时间: 小于1分钟");
			}
			map.put("vehspeed",
					"报警次数: " + Ainfo.ReturnValue.DataList[i].Count + "");
			String overText;
			// Only IsOver 0 counts as not ended; any other value shows the ended label.
			if (Ainfo.ReturnValue.DataList[i].IsOver == 0) {
				overText = "未结束";
			} else {
				overText = "结束";
			}
			map.put("vehdirection", "是否结束: " + overText);

			mDataList.add(map);
		}
		initData();
	}

	/**
	 * The first call creates the adapter over mDataList and attaches it to the list; later calls
	 * only notify the existing adapter after initView has appended rows.
	 */
	private void initData() {
		if (mMyBaseAdapter == null) {
			mMyBaseAdapter = new MyBaseAdapter<Map<String, Object>>(
					MyApplication.getAppContext(),
					R.layout.timeline_list_normal_item, mDataList) {

				@Override
				public void bindView(
						MyBaseAdapter.ContentViewHolder holder,
						Map<String, Object> object,
						int position) {
					TextView timeTv = (TextView) holder
							.getChildView(R.id.time);
					TextView VehNOTv = (TextView) holder
							.getChildView(R.id.veh_no);
					TextView warnningTypeTv = (TextView) holder
							.getChildView(R.id.warnning_type);
					TextView vehStatusTv = (TextView) holder
							.getChildView(R.id.veh_status);
					TextView vehSpeedTv = (TextView) holder
							.getChildView(R.id.veh_speed);
					TextView vehDirectionTv = (TextView) holder
							.getChildView(R.id.veh_direction);
					TextView vehLocTv = (TextView) holder
							.getChildView(R.id.veh_loc);
					TextView vehResourceTv = (TextView) holder
							.getChildView(R.id.veh_resource);
					// Every key read here is written by initView on every path, so each row map
					// carries all eight.
					timeTv.setText(object.get("time").toString());
					VehNOTv.setText(object.get("vehno").toString());
					warnningTypeTv.setText(object.get("warnningtype")
							.toString());
					vehStatusTv.setText(object.get("vehstatus").toString());
					vehSpeedTv.setText(object.get("vehspeed").toString());
					vehDirectionTv
							.setText(object.get("vehdirection").toString());
					vehLocTv.setText(object.get("vehloc").toString());
					vehResourceTv.setText(object.get("vehresource").toString());
					holder.getItemView().setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							});
				}

			};
			mMyRefreshLoadListView.setAdapter(mMyBaseAdapter);
			// Load-more starts disabled here; onFinish, which runs after onSuccess, re-enables it
			// if more pages remain.
			mMyRefreshLoadListView.setCanLoadByResult(false);
		} else
			mMyBaseAdapter.notifyDataSetChanged();
	}

	/**
	 * Requests the page after mPageIndex and sets mIsLoading so that onFinish closes the footer.
	 */
	private MyRefreshLoadListView.OnLoadListener mListLoadListener = new MyRefreshLoadListView.OnLoadListener() {

		@Override
		public void onLoad() {
			mIsLoading = true;
			httpAlarm(mPageIndex + 1);
		}
	};

	/**
	 * Must be set before the first hide, or onInvisible keeps the old map, which may be null.
	 */
	private FragmentBGetDataListener mGetDataListener;

	public void setFragmentBGetDataListener(FragmentBGetDataListener listener) {
		mGetDataListener = listener;
	}

	/**
	 * Implemented by the host to hand over the query map read on the first hide; the device number
	 * is looked up under GlobalConstants.DEVICE_NO_KEY.
	 */
	public interface FragmentBGetDataListener {
		public Map<String, Object> getData();
	}
}
