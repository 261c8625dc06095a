/*
 * Shows a paged list of enforcement records whose event time falls between the start and end
 * strings passed in the intent extras. onCreate reads the extras, and initView builds a two-child
 * ViewSwitcher (list first, loading animation second), shows the loading child and sends the first
 * query only when both times pass MathUtils.isStringLegal. Each response appends records to
 * mListViewDataList, the list the adapter also reads. onFinish then switches back to the list and
 * enables or disables further loading by comparing mPageIndex with mTotlePage.
 */
package com.prinenor.trafficlaw;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.prinenor.trafficlaw.adapter.MyBaseAdapter;
import com.prinenor.trafficlaw.data.dict.DictAppData;
import com.prinenor.trafficlaw.data.enforce.EnforceArrayJsonData;
import com.prinenor.trafficlaw.data.enforce.EnforceDataList;
import com.prinenor.trafficlaw.utils.ErrorCodeUtil;
import com.prinenor.trafficlaw.utils.HttpUtil;
import com.prinenor.trafficlaw.utils.MathUtils;
import com.prinenor.trafficlaw.utils.ShowImageUtil;
import com.prinenor.trafficlaw.utils.StringUtils;
import com.prinenor.trafficlaw.utils.TitleUtil;
import com.prinenor.trafficlaw.view.CircleImageView;
import com.prinenor.trafficlaw.view.LoadingView;
import com.prinenor.trafficlaw.view.MyRefreshLoadListView;
import com.prinenor.trafficlaw.global.GlobalUrl;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 按录入时间查询
 * 
 */
public class IllegalListByTimeActivity extends MyBaseFragmentActivity {
	private View mContentView;

	// view
	private TitleUtil mTitleUtil;

	private MyRefreshLoadListView mListView;

	private List<EnforceDataList> mListViewDataList;

	private MyBaseAdapter mListContentAdapter;

	private ViewSwitcher mViewSwitcher;

	private LoadingView mLoadingview;

	private RelativeLayout mLoadingLayout;

	private DictAppData mDictAppData;

	private String mStartTimeString = "";

	private String mEndTimeString = "";

	private static final int PAGE_SIZE = 15;

	/**
	 * Holds the server's returned PageIndex plus one once any response with a ReturnValue arrives.
	 */
	private int mPageIndex = 1;

	/**
	 * Total page count reported by the server; it starts at 1, so before any response mPageIndex
	 * is not below it.
	 */
	private int mTotlePage = 1;

	private static final int STATUS_ON_NORMAL = 0;

	private static final int STATUS_ON_ONLOADING = 1;

	/**
	 * Set to STATUS_ON_ONLOADING only by the scroll-load listener, so onFinish calls
	 * onLoadComplete just for those requests.
	 */
	private int mListStatus = STATUS_ON_NORMAL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_list_layout);

		Intent in = getIntent();
		Bundle inExtra = in.getExtras();
		if (inExtra != null) {
			// Bundle.getString returns null for a missing key, so either field can replace its
			// empty default with null here.
			mStartTimeString = inExtra.getString("starttime");
			mEndTimeString = inExtra.getString("endtime");
		}

		initView();
	}

	private void initView() {
		mTitleUtil = new TitleUtil(this);
		mTitleUtil.setCenterTvText("车辆违章信息");
		mTitleUtil.setLeftIvClickListener(null);

		mViewSwitcher = (ViewSwitcher) findViewById(R.id.viewswitcher_content);

		mContentView = getLayoutInflater().inflate(
				R.layout.activity_illegal_car_list, null);

		mListView = (MyRefreshLoadListView) mContentView
				.findViewById(R.id.list_view);

		mListView.setOnLoadListener(mListLoadListener);
		// Adding order fixes the child indexes: 0 is the list content and 1 is the loading
		// animation, and onFinish relies on index 0.
		mViewSwitcher.addView(mContentView);

		mViewSwitcher.addView(getLayoutInflater().inflate(
				R.layout.animation_loading_layout, null));

		// 1.切换到加载界面
		mViewSwitcher.showNext();

		mListViewDataList = new ArrayList<EnforceDataList>();

		mDictAppData = MyApplication.getApp().getDictData();

		// If either time fails the check, no request is sent, and the loading child stays shown
		// because only onFinish switches back.
		if (MathUtils.isStringLegal(mStartTimeString)
				&& MathUtils.isStringLegal(mEndTimeString)) {
			queryCarByTime(mPageIndex);
		}
	}

	/**
	 * The first call creates the adapter over the shared mListViewDataList and attaches it; later
	 * calls only notify, since new records were appended to that same list.
	 */
	private void initAdapter() {
		if (mListContentAdapter == null) {
			mListContentAdapter = new MyBaseAdapter<EnforceDataList>(this,
					R.layout.mybase_list_item, mListViewDataList) {

				@Override
				public void bindView(ContentViewHolder holder,
						EnforceDataList object, final int index) {
					TextView titleTv = (TextView) holder
							.getChildView(R.id.title_text);
					TextView ExtraTv = (TextView) holder
							.getChildView(R.id.extra_text);
					TextView midTv = (TextView) holder
							.getChildView(R.id.text_mid);
					TextView bottomTv = (TextView) holder
							.getChildView(R.id.tv_bottom);
					CircleImageView itemIv = (CircleImageView) holder
							.getChildView(R.id.item_img);
					ShowImageUtil.setImageSrc("", R.drawable.item_title_img,
							itemIv);

					titleTv.setText(object.vehicleNo);

					if (mDictAppData != null) {
						// Linear search of the site illegal-type dictionary for the record's
						// eventType; the first DID match sets the label and stops.
						for (int i = 0; i < mDictAppData.mSiteIllegalTypeList
								.size(); i++) {
							if (object.eventType == mDictAppData.mSiteIllegalTypeList
									.get(i).DID) {
								ExtraTv.setText(StringUtils.orangeColorText("",
										mDictAppData.mSiteIllegalTypeList
												.get(i).DataValue));
								break;
							}
						}
					}

					bottomTv.setText(StringUtils
							.getVauleString(object.eventAddr, "未录入"));

					// Turns the date/time separator "T" in the stored time into a space for
					// display.
					midTv.setText(StringUtils.getVauleString(
							object.eventTime, "未录入").replace("T", " "));

					holder.getItemView().setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Gson gson = new Gson();
									Intent in = new Intent(
											IllegalListByTimeActivity.this,
											EnforceDetailActivity.class);
									Bundle bl = new Bundle();
									// The tapped record is serialised to JSON and passed to
									// EnforceDetailActivity under the "data" key.
									String extraData = gson
											.toJson(mListViewDataList.get(index));
									bl.putString("data", extraData);
									in.putExtras(bl);
									startActivity(in);
								}
							});
				}

			};

			mListView.setAdapter(mListContentAdapter);
		} else {
			mListContentAdapter.notifyDataSetChanged();
		}
	}

	// 获取车辆信息
	private void queryCarByTime(int pageNum) {
		RequestParams rParams = new RequestParams();
		rParams.put("EventStartTime", mStartTimeString);
		rParams.put("EventEndTime", mEndTimeString);
		rParams.put("PageIndex", pageNum);
		rParams.put("PageSize", PAGE_SIZE);

		HttpUtil.postText(this, GlobalUrl.QUERY_ENFORCE_URL, rParams,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String resultData) {
						EnforceArrayJsonData enforceQuery = new EnforceArrayJsonData();
						Gson gson = new Gson();
						enforceQuery = gson.fromJson(resultData,
								EnforceArrayJsonData.class);

						if (enforceQuery.IsSuccess) {
							if (enforceQuery.ReturnValue != null) {
								// For example, a response with PageIndex 2 sets mPageIndex to 3.
								mPageIndex = enforceQuery.ReturnValue.PageIndex + 1;

								mTotlePage = enforceQuery.ReturnValue.TotalPages;

								if (enforceQuery.ReturnValue.DataList != null
										&& enforceQuery.ReturnValue.DataList.length > 0) {
									// Records are appended, not replaced, so pages accumulate in
									// the list the adapter shows.
									for (int i = 0; i < enforceQuery.ReturnValue.DataList.length; i++) {
										mListViewDataList
												.add(enforceQuery.ReturnValue.DataList[i]);
									}

									initAdapter();
								}

							} else {
								// A success flag with no ReturnValue is treated as an empty result
								// and reported as no records.
								ErrorCodeUtil.ReturnCodeAction(
										IllegalListByTimeActivity.this, "",
										"没有相关违章信息!");
							}
						} else {
							ErrorCodeUtil
									.ReturnCodeAction(
											IllegalListByTimeActivity.this,
											enforceQuery.ReturnCode,
											enforceQuery.Msg);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String resultData, Throwable throwable) {
						ErrorCodeUtil.ReturnCodeAction(
								IllegalListByTimeActivity.this, "", "");
					}

					@Override
					public void onFinish() {
						// onFinish runs after both success and failure, so the list view comes
						// back whatever the outcome.
						mViewSwitcher.setDisplayedChild(0);

						if (mListStatus == STATUS_ON_ONLOADING) {
							mListStatus = STATUS_ON_NORMAL;
							mListView.onLoadComplete();
						}

						// For example, mPageIndex 3 with TotalPages 5 keeps loading enabled;
						// mPageIndex 5 with TotalPages 5 disables it.
						if (mPageIndex < mTotlePage) {
							mListView.setCanLoadByResult(true);
						} else {
							mListView.setCanLoadByResult(false);
						}
					}
				});
	}

	private MyRefreshLoadListView.OnLoadListener mListLoadListener = new MyRefreshLoadListView.OnLoadListener() {
		@Override
		public void onLoad() {
			// Marks the request as a scroll load before sending it, so its onFinish ends the
			// list's loading state.
			mListStatus = STATUS_ON_ONLOADING;
			queryCarByTime(mPageIndex + 1);
		}

	};
}
