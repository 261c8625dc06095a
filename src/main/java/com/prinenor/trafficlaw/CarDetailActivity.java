/*
 * Shows one vehicle's details and its paged list of enforcement records. initData reads a JSON
 * VehicleData from the "data" extra, and initView builds the drawer summary and requests the first
 * page. getEnforceList posts the plate number and paging values; its handler appends the rows to
 * mListViewDataList, which the adapter holds, and updates the paging fields. Pull-to-refresh
 * clears the list and requests page 1, while load-more requests a later page. onFinish always
 * switches from the loading animation to the list and refreshes the record count in the header.
 */
package com.prinenor.trafficlaw;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.prinenor.trafficlaw.adapter.MyBaseAdapter;
import com.prinenor.trafficlaw.data.dict.DictAppData;
import com.prinenor.trafficlaw.data.enforce.EnforceArrayJsonData;
import com.prinenor.trafficlaw.data.enforce.EnforceDataList;
import com.prinenor.trafficlaw.data.vehicle.VehicleData;
import com.prinenor.trafficlaw.utils.ColorPhrase;
import com.prinenor.trafficlaw.utils.ErrorCodeUtil;
import com.prinenor.trafficlaw.utils.HttpUtil;
import com.prinenor.trafficlaw.utils.MathUtils;
import com.prinenor.trafficlaw.utils.ShowImageUtil;
import com.prinenor.trafficlaw.utils.StringUtils;
import com.prinenor.trafficlaw.utils.TitleUtil;
import com.prinenor.trafficlaw.view.CircleImageView;
import com.prinenor.trafficlaw.view.MyDrawerView;
import com.prinenor.trafficlaw.view.MyRefreshLoadListView;
import com.prinenor.trafficlaw.global.GlobalUrl;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CarDetailActivity extends MyBaseFragmentActivity {
	private TitleUtil mTitleUtil;
	private List<EnforceDataList> mListViewDataList; // 数据List
	private MyBaseAdapter mListContentAdapter; // 数据适配器
	private ViewSwitcher mViewSwitcher;
	private View mContentView;
	private MyDrawerView mMyDrawerView;
	private MyRefreshLoadListView mListView;
	private TextView mHandleTv, mTextViewListHeader;
	private ImageView mHandleIv;

	/**
	 * Overwritten on each successful reply with the server's PageIndex + 1, then compared with
	 * mTotlePage in onFinish to decide whether load-more stays enabled.
	 */
	private int mPageIndex = 1; // 页码
	private int mTotlePage = 1; // 总页码
	private static final int PAGE_SIZE = 15; // 每一页行数

	private VehicleData mVehicleData; // 车辆信息
	private DictAppData mDictAppData; // 字典
	private String mVehicleNo; // 车牌号
	/**
	 * Of these states, only STATUS_ON_ONLOADING is tested, in onFinish, where it triggers
	 * onLoadComplete and resets to normal.
	 */
	private static final int STATUS_ON_NORMAL = 0;
	private static final int STATUS_ON_REFRESH = 1;
	private static final int STATUS_ON_ONLOADING = 2;
	private int mListStatus = STATUS_ON_NORMAL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicle_detail);
		// initData must run first, because initView reads mVehicleData both to fill the drawer and
		// to decide whether to send the first request.
		initData();
		initView();
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		Intent in = this.getIntent();
		Bundle inExtra = in.getExtras();
		if (inExtra != null) {
			Gson gson = new Gson();
			// When there are no extras, mVehicleData stays null, the drawer shows placeholder text
			// and no request is sent.
			mVehicleData = gson.fromJson(inExtra.getString("data"),
					VehicleData.class);
		}
		// The dictionary is read later in bindView to turn each record's eventType into a display
		// label.
		mDictAppData = MyApplication.getApp().getDictData();
	}

	private void initView() {
		mTitleUtil = new TitleUtil(this);
		mTitleUtil.setCenterTvText("车辆详情");
		mTitleUtil.setLeftIvClickListener(null);
		mMyDrawerView = (MyDrawerView) findViewById(R.id.topPanel);
		mMyDrawerView.setOnPanelListener(mOnDrawerListener);
		// 这个布局是切换布局
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.viewswitcher_content);
		// 数据显示的View
		mContentView = this.getLayoutInflater().inflate(
				R.layout.activity_car_detail_content, null);
		// 数据列表
		mListView = (MyRefreshLoadListView) mContentView
				.findViewById(R.id.list_view);
		// 数据header
		mTextViewListHeader = (TextView) mContentView
				.findViewById(R.id.list_title);

		// 数据刷新和加载监听
		mListView.setonRefreshListener(mListRefreshListener);
		mListView.setOnLoadListener(mListLoadListener);

		// 添加View到Switch中
		mViewSwitcher.addView(mContentView);
		// The content view was added first (child 0) and the loading view second (child 1), so
		// showNext displays the loading animation until onFinish selects child 0.
		View view = this.getLayoutInflater().inflate(
				R.layout.animation_loading_layout, null);
		mViewSwitcher.addView(view);
		mViewSwitcher.showNext();
		// The list must exist before the first request, because onSuccess appends to it and the
		// adapter is built around this same instance.
		mListViewDataList = new ArrayList<EnforceDataList>();
		initDrawerView();
		// getEnforceList reads mVehicleData.VehicleNo, so the first request is sent only when
		// vehicle data was parsed.
		if (mVehicleData != null) {
			getEnforceList(mPageIndex);
		}
	}

	/**
	 * 抽屉侧面布局
	 */
	private void initDrawerView() {
		String textHandle = "车牌号 : ";
		String text1 = "所属公司 : ";
		String text2 = "车辆颜色 : ";
		String text3 = "车主姓名 : ";
		String text4 = "联系电话 : ";
		CharSequence spanBuilderHandle = null;
		mHandleTv = (TextView) mMyDrawerView.findViewById(R.id.tv_handle);
		mHandleIv = (ImageView) mMyDrawerView.findViewById(R.id.iv_handle);
		if (mVehicleData != null) {
			// The value is wrapped in the {} separators so ColorPhrase colours it apart from the
			// label.
			spanBuilderHandle = ColorPhrase.from(textHandle + "{"
					+ mVehicleData.VehicleNo + "}").withSeparator("{}")
					.innerColor(0xff333333)
					.outerColor(0xff666666).format();
		} else {
			spanBuilderHandle = ColorPhrase.from(textHandle + "{" + "数据错误"
					+ "}").withSeparator("{}").innerColor(0xff333333)
					.outerColor(0xff666666).format();
		}
		mHandleTv.setText(spanBuilderHandle);
		CharSequence spanBuilder1 = null;
		CharSequence spanBuilder2 = null;
		CharSequence spanBuilder3 = null;
		CharSequence spanBuilder4 = null;
		// All four lines need the nested Vehicle object; if it is missing, each shows the 未录入
		// placeholder instead.
		if (mVehicleData != null && mVehicleData.Vehicle != null) {
			spanBuilder1 = ColorPhrase.from(text1 + "{"
					+ mVehicleData.Vehicle.DepartmentName + "}")
					.withSeparator("{}")
					.innerColor(0xff333333).outerColor(0xff666666).format();
			spanBuilder2 = ColorPhrase.from(text2 + "{"
					+ mVehicleData.Vehicle.VehicleColor + "}")
					.withSeparator("{}").innerColor(0xff333333)
					.outerColor(0xff666666).format();
			spanBuilder3 = ColorPhrase.from(text3 + "{"
					+ mVehicleData.Vehicle.VehicleMaster + "}")
					.withSeparator("{}").innerColor(0xff333333)
					.outerColor(0xff666666).format();
			spanBuilder4 = ColorPhrase.from(text4 + "{"
					+ mVehicleData.Vehicle.ContactPhone + "}")
					.withSeparator("{}").innerColor(0xff333333)
					.outerColor(0xff666666).format();

		} else {
			spanBuilder1 = ColorPhrase.from(text1 + "{" + "未录入" + "}")
					.withSeparator("{}").innerColor(0xff333333)
					.outerColor(0xff666666).format();
			spanBuilder2 = ColorPhrase.from(text2 + "{" + "未录入" + "}")
					.withSeparator("{}").innerColor(0xff333333)
					.outerColor(0xff666666).format();
			spanBuilder3 = ColorPhrase.from(text3 + "{" + "未录入" + "}")
					.withSeparator("{}").innerColor(0xff333333)
					.outerColor(0xff666666).format();
			spanBuilder4 = ColorPhrase.from(text4 + "{" + "未录入" + "}")
					.withSeparator("{}").innerColor(0xff333333)
					.outerColor(0xff666666).format();
		}
		TextView tv1 = (TextView) mMyDrawerView.findViewById(R.id.tv1);
		tv1.setText(spanBuilder1);
		TextView tv2 = (TextView) mMyDrawerView.findViewById(R.id.tv2);
		tv2.setText(spanBuilder2);
		TextView tv3 = (TextView) mMyDrawerView.findViewById(R.id.tv3);
		tv3.setText(spanBuilder3);
		TextView tv4 = (TextView) mMyDrawerView.findViewById(R.id.tv4);
		tv4.setText(spanBuilder4);
	}

	/**
	 * 拉开抽屉监听
	 */
	private MyDrawerView.OnDrawerListener mOnDrawerListener = new MyDrawerView.OnDrawerListener() {

		@Override
		public void onDrawerClosed(MyDrawerView panel) {
			// The handle icon flips between the open and close drawables as the drawer changes
			// state.
			ShowImageUtil.setImageSrc("", R.drawable.drawer_open, mHandleIv);
		}

		@Override
		public void onDrawerOpened(MyDrawerView panel) {
			ShowImageUtil.setImageSrc("", R.drawable.drawer_close, mHandleIv);
		}
	};

	/**
	 * mListRefreshListener 数据刷新
	 */
	private MyRefreshLoadListView.OnRefreshListener mListRefreshListener = new MyRefreshLoadListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			mListStatus = STATUS_ON_REFRESH;
			// Rows are cleared and the adapter notified before the request, so the old rows are
			// gone while page 1 loads.
			mListViewDataList.clear();
			if (mListContentAdapter != null)
				mListContentAdapter.notifyDataSetChanged();
			getEnforceList(1);

		}
	};

	/**
	 * ListLoadListener 数据加载
	 */
	private MyRefreshLoadListView.OnLoadListener mListLoadListener = new MyRefreshLoadListView.OnLoadListener() {

		@Override
		public void onLoad() {
			// Marks the list as loading so onFinish will call onLoadComplete once this request
			// ends.
			mListStatus = STATUS_ON_ONLOADING;
			getEnforceList(mPageIndex + 1);
		}
	};

	@SuppressWarnings("unchecked")
	private void initAdapter() {
		// The adapter is built only once, on the first page that has rows, and keeps a reference
		// to mListViewDataList, so later appends only need notifyDataSetChanged.
		if (mListContentAdapter == null) {
			mListContentAdapter = new MyBaseAdapter<EnforceDataList>(
					CarDetailActivity.this, R.layout.mybase_list_item,
					mListViewDataList) {

				@Override
				public void bindView(final ContentViewHolder holder,
						EnforceDataList object, final int position) {
					// The position is captured so the click handler can pick the matching row from
					// mListViewDataList.
					final int index = position;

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

					titleTv.setText(object.vehicleNo);
					if (mDictAppData != null) {
						// Linear scan that stops at the first dictionary entry whose DID equals
						// eventType; when nothing matches, ExtraTv is not set here.
						for (int i = 0; i < mDictAppData.mSiteIllegalTypeList
								.size(); i++) {
							if (object.eventType == mDictAppData.mSiteIllegalTypeList
									.get(i).DID) {
								CharSequence spanBuilder = ColorPhrase
										.from("{"
												+ mDictAppData.mSiteIllegalTypeList
														.get(i).DataValue + "}")
										.withSeparator("{}")
										.innerColor(0xfff55d29)
										.outerColor(0xff333333).format();
								ExtraTv.setText(spanBuilder);
								break;
							}
						}
					}
					midTv.setText(object.eventAddr);
					if (object.Enterprise != null) {
						// Shows the enterprise name when MathUtils.isStringLegal accepts the
						// enterprise's string form; otherwise shows eventTime with its "T"
						// separator replaced by a space, so "dateTtime" becomes "date time".
						if (MathUtils.isStringLegal(object.Enterprise
								.toString())) {
							bottomTv.setText(object.Enterprise.EnterpriseName);
						} else {
							bottomTv
									.setText(StringUtils.getVauleString(object.eventTime, "").replace("T", " "));
						}
					} else {
						bottomTv.setText(StringUtils.getVauleString(object.eventTime, "").replace("T", " "));
					}

					// Records have no picture, so the round image is hidden.
					itemIv.setVisibility(View.GONE);
					holder.getItemView().setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Gson gson = new Gson();
									Intent in = new Intent(
											CarDetailActivity.this,
											EnforceDetailActivity.class);
									Bundle bl = new Bundle();
									// The record is passed as JSON under "data", the same key and
									// format that this activity reads in initData.
									String extraData = gson
											.toJson(mListViewDataList
													.get(index));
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

	/**
	 * 获取执法记录
	 * 
	 */
	private void getEnforceList(int index) {
		RequestParams rParams = new RequestParams();
		// PageSize is fixed at 15 rows per request.
		rParams.put("VehNo", mVehicleData.VehicleNo);
		rParams.put("PageIndex", index);
		rParams.put("PageSize", PAGE_SIZE);
		HttpUtil.postText(CarDetailActivity.this, GlobalUrl.QUERY_ENFORCE_URL, rParams,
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
								// The paging fields come from the reply, not from the index that
								// was requested.
								mPageIndex = enforceQuery.ReturnValue.PageIndex + 1;
								mTotlePage = enforceQuery.ReturnValue.TotalPages;
								// A page with no rows adds nothing and does not build or notify
								// the adapter.
								if (enforceQuery.ReturnValue.DataList != null
										&& enforceQuery.ReturnValue.DataList.length > 0) {
									for (int i = 0; i < enforceQuery.ReturnValue.DataList.length; i++) {
										mListViewDataList
												.add(enforceQuery.ReturnValue.DataList[i]);
									}
									initAdapter();

								}
							} else {
								// The call succeeded but returned no payload, so a fixed message
								// is shown with an empty return code.
								ErrorCodeUtil.ReturnCodeAction(
										CarDetailActivity.this, "", "信息获取失败或没有详情!");
							}

						} else {
							// The server's own return code and message are passed on for handling.
							ErrorCodeUtil.ReturnCodeAction(
									CarDetailActivity.this,
									enforceQuery.ReturnCode, enforceQuery.Msg);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String resultData, Throwable throwable) {
						// Network or HTTP failures pass empty code and message strings.
						ErrorCodeUtil.ReturnCodeAction(CarDetailActivity.this,
								"", "");
					}

					@Override
					public void onFinish() {
						// onFinish runs after both success and failure, so the loading animation
						// never stays up.
						mViewSwitcher.setDisplayedChild(0);
						if (mListStatus == STATUS_ON_ONLOADING) {
							mListStatus = STATUS_ON_NORMAL;
							mListView.onLoadComplete();
						}
						// The count is the number of rows loaded so far, not a total reported by
						// the server.
						CharSequence spanBuilder = ColorPhrase
								.from("上报记录 {"
										+ String.valueOf(mListViewDataList.size())
										+ "}次").withSeparator("{}")
								.innerColor(0xfff55d29).outerColor(0xff333333)
								.format();
						mTextViewListHeader.setText(spanBuilder);
						// Load-more stays enabled only while mPageIndex, as set in onSuccess, is
						// below the server's TotalPages.
						if (mPageIndex < mTotlePage) {
							mListView.setCanLoadByResult(true);
						} else {
							mListView.setCanLoadByResult(false);
						}
					}
				});
	}
}
