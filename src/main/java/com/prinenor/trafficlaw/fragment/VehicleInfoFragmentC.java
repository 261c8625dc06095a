/*
 * Fetches the enforcement records for one vehicle number and shows them as a paged, load-more
 * list. The first hide calls onInvisible, which pulls the query map from the listener and posts
 * page one. The parsed reply replaces enInfo, initView appends one map per record to a lazily
 * created mDataList, and initData binds or refreshes the adapter. Showing the fragment sends
 * nothing and only reports messages from the cached reply. The request carries only the vehicle
 * number and paging, with no time window.
 */
package com.prinenor.trafficlaw.fragment;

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
import com.prinenor.trafficlaw.data.enforce.EnforceArrayJsonData;
import com.prinenor.trafficlaw.global.GlobalUrl;
import com.prinenor.trafficlaw.utils.ErrorCodeUtil;
import com.prinenor.trafficlaw.utils.HttpUtil;
import com.prinenor.trafficlaw.utils.MathUtils;
import com.prinenor.trafficlaw.utils.StringUtils;
import com.prinenor.trafficlaw.view.MyRefreshLoadListView;
import com.prinenor.trafficlaw.global.GlobalConstants;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class VehicleInfoFragmentC extends Fragment {

	private Context mContext;

	private MyRefreshLoadListView mMyRefreshLoadListView;
	private MyBaseAdapter mMyBaseAdapter;
	private List<Map<String, Object>> mDataList;
	/**
	 * mListStatus is ONLOADING only between a load-more trigger and the next onFinish, which
	 * resets it.
	 */
	private static final int STATUS_ON_ONLOADING = 1;
	private static final int STATUS_ON_NORMAL = 0;
	private int mListStatus = STATUS_ON_NORMAL;
	/**
	 * mTotlePage comes from the reply's TotalPages; onFinish compares it with mPageIndex to decide
	 * whether load-more is enabled.
	 */
	private int mPageIndex = 1, mTotlePage = 1;
	private static final int PAGE_SIZE = 15;
	private ViewSwitcher mViewSwitcher;
	private View mContentView;
	private Map<String, Object> mIntentData;
	private String mVehicleNo;

	private boolean isVisible = false;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			mContext = getActivity();
			isVisible = true;
			onVisible();
		} else if (isIn) {
			isVisible = false;
			onInvisible();
			isIn = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Unlike the list view, mDataList is not created here; it is created when the first
		// non-empty reply arrives.
		View view = inflater.inflate(R.layout.fragment_viewswitcher_view,
				container, false);
		mViewSwitcher = (ViewSwitcher) view
				.findViewById(R.id.viewswitcher_content);
		mContentView = inflater.inflate(R.layout.fragment_vehicle_info_c, null);
		mMyRefreshLoadListView = (MyRefreshLoadListView) mContentView
				.findViewById(R.id.list_view);
		mMyRefreshLoadListView.setOnLoadListener(mListLoadListener);
		mMyRefreshLoadListView.setDividerHeight(0);
		mViewSwitcher.addView(mContentView);

		mViewSwitcher.addView(inflater.inflate(
				R.layout.animation_loading_layout, null));
		mViewSwitcher.showNext();
		return view;
	}

	/**
	 * Checks only the cached map, vehicle number and last reply; every message here also requires
	 * isVisible, which setUserVisibleHint has just set to true.
	 */
	protected void onVisible() {
		if (mIntentData != null) {
			if (MathUtils.isStringLegal(mVehicleNo)) {
				if (enInfo.IsSuccess) {
					if ((enInfo.ReturnValue == null || enInfo.ReturnValue.DataList == null || enInfo.ReturnValue.DataList.length == 0)
							&& isVisible)
						ErrorCodeUtil.ReturnCodeAction(mContext, "", "没有违章信息!");
				}
			} else {
				mViewSwitcher.setDisplayedChild(0);
				if (isVisible) {
					ErrorCodeUtil.ReturnCodeAction(mContext, "", "缺少查询条件数据!");
				}
			}
		} else {
			mViewSwitcher.setDisplayedChild(0);
			if (isVisible) {
				ErrorCodeUtil.ReturnCodeAction(mContext, "", "缺少查询条件数据!");
			}
		}
	}

	// the data is requested only the first time the fragment is hidden
	private boolean isIn =true;
	
	/**
	 * Takes the map from the listener if one is set, reads the vehicle number under VEHICLE_NO_KEY
	 * and requests page one only if MathUtils.isStringLegal accepts it; a missing key keeps the
	 * previous number.
	 */
	protected void onInvisible() {
		if (mGetDataListener != null)
			mIntentData = mGetDataListener.getData();
		if (mIntentData != null) {
			if (mIntentData.get(GlobalConstants.VEHICLE_NO_KEY) != null)
				mVehicleNo = mIntentData.get(GlobalConstants.VEHICLE_NO_KEY).toString();
			if (MathUtils.isStringLegal(mVehicleNo)) {
				httpReportInfo(mPageIndex);
			}
		}
	}

	/**
	 * Replaced by each parsed reply; the initial instance lets onVisible read IsSuccess before any
	 * reply exists.
	 */
	EnforceArrayJsonData enInfo = new EnforceArrayJsonData();

	/**
	 * Posts the vehicle number, page index and page size. A successful non-empty reply goes to
	 * initView; every other outcome shows a message, and only while the page is visible.
	 */
	private void httpReportInfo(int pageIndex) {
		RequestParams rParams = new RequestParams();
		rParams.put("VehNo", mVehicleNo);
		rParams.put("PageIndex", pageIndex);
		rParams.put("PageSize", PAGE_SIZE);
		HttpUtil.postText(mContext, GlobalUrl.QUERY_ENFORCE_URL, rParams,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Gson gson = new Gson();
						enInfo = gson.fromJson(responseString,
								EnforceArrayJsonData.class);
						if (enInfo.IsSuccess) {
							if (enInfo.ReturnValue == null
									|| enInfo.ReturnValue.DataList == null
									|| enInfo.ReturnValue.DataList.length == 0) {
								if (isVisible) {
									ErrorCodeUtil.ReturnCodeAction(mContext,
											"", "没有违章信息!");
								}
							} else {
								initView();
							}
						} else {
							if (isVisible) {
								ErrorCodeUtil.ReturnCodeAction(getActivity(),
										"", "获取违章信息失败!");
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						if (isVisible) {
							ErrorCodeUtil.ReturnCodeAction(mContext, "",
									"网络连接失败请检查网络 !");
						}
					}

					// Runs after success and after failure: it dismisses the loading page, resets
					// a pending load-more and keeps load-more enabled only while mPageIndex <
					// mTotlePage. For example, page 2 of 2 gives mPageIndex 3 and disables it.
					@Override
					public void onFinish() {
						mViewSwitcher.setDisplayedChild(0);
						if (mListStatus == STATUS_ON_ONLOADING) {
							mListStatus = STATUS_ON_NORMAL;
							mMyRefreshLoadListView.onLoadComplete();
						}
						if (mPageIndex < mTotlePage)
							mMyRefreshLoadListView.setCanLoadByResult(true);
						else
							mMyRefreshLoadListView.setCanLoadByResult(false);
					}
				});
	}

	private void initView() {
		// Created here because onCreateView does not create it; it must exist before initData
		// hands it to the adapter.
		if (mDataList == null)
			mDataList = new ArrayList<Map<String, Object>>();
		if (enInfo.ReturnValue.DataList == null
				|| enInfo.ReturnValue.DataList.length == 0)
			return;
		// The counters are updated before rows are added, so onFinish sees this reply's page.
		mPageIndex = enInfo.ReturnValue.PageIndex + 1;
		mTotlePage = enInfo.ReturnValue.TotalPages;
		int size = enInfo.ReturnValue.DataList.length;

		for (int i = 0; i < size; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			// A null eventTime becomes a single space, and every T in the value is replaced by a
			// space, so a date-T-time string reads as date and time.
			map.put("time", StringUtils.getVauleString(
					enInfo.ReturnValue.DataList[i].eventTime,
					" ").replace("T", " "));
			// Every row shows the queried vehicle number rather than a per-record field.
			map.put("vehno", mVehicleNo);
			map.put("reason", StringUtils.getVauleString(
					enInfo.ReturnValue.DataList[i].eventTypeStr, " "));
			// A missing address falls back to the not-entered label.
			map.put("location", StringUtils.getVauleString(
					enInfo.ReturnValue.DataList[i].eventAddr, "未录入"));
			mDataList.add(map);
		}

		initData();

	}

	private void initData() {
		// Creates the adapter over mDataList on the first reply and disables load-more until
		// onFinish, which runs afterwards, recomputes it; later replies only notify the adapter.
		if (mMyBaseAdapter == null) {
			mMyBaseAdapter = new MyBaseAdapter<Map<String, Object>>(
					MyApplication.getAppContext(),
					R.layout.timeline_list_simple_item, mDataList) {

				@Override
				public void bindView(
						MyBaseAdapter.ContentViewHolder holder,
						Map<String, Object> object,
						int position) {
					TextView timeTv = (TextView) holder
							.getChildView(R.id.time);
					TextView VehNOTv = (TextView) holder
							.getChildView(R.id.veh_no);
					TextView reasonTv = (TextView) holder
							.getChildView(R.id.enf_reason);
					TextView locTv = (TextView) holder
							.getChildView(R.id.enforce_loc);
					// The four keys read here are exactly the ones initView writes into each map.
					timeTv.setText(object.get("time").toString());
					VehNOTv.setText(object.get("vehno").toString());
					reasonTv.setText(object.get("reason").toString());
					locTv.setText(object.get("location").toString());
					holder.getItemView().setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {

								}
							});
				}

			};
			mMyRefreshLoadListView.setAdapter(mMyBaseAdapter);
			mMyRefreshLoadListView.setCanLoadByResult(false);
		} else
			mMyBaseAdapter.notifyDataSetChanged();
	}

	private FragmentCGetDataListener mGetDataListener;

	/**
	 * Must be called before the first hide for onInvisible to obtain a query map.
	 */
	public void setFragmentCGetDataListener(FragmentCGetDataListener listener) {
		mGetDataListener = listener;

	}

	public interface FragmentCGetDataListener {
		public Map<String, Object> getData();
	}

	/**
	 * Requests the page after mPageIndex and flags the list as loading so that onFinish can close
	 * the footer.
	 */
	private MyRefreshLoadListView.OnLoadListener mListLoadListener = new MyRefreshLoadListView.OnLoadListener() {

		@Override
		public void onLoad() {
			mListStatus = STATUS_ON_ONLOADING;
			httpReportInfo(mPageIndex + 1);
		}
	};

}
