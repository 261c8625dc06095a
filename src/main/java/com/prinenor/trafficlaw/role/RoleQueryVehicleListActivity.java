/*
 * Shows a paged list of vehicles whose plate number matches a keyword from the launching Intent,
 * and opens a vehicle detail screen for a tapped row. initView puts the list and a loading view
 * into the ViewSwitcher and getListData posts the first page query. The list's load listener posts
 * later pages. doQueryAction's handler appends each page to mVehicleList, creates the adapter on
 * the first non-empty page and notifies it afterwards. onFinish restores the list view, ends a
 * pending load-more and sets whether more pages can be loaded from the paging fields that the
 * request builders and the handler share.
 */
package com.prinenor.trafficlaw.role;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.prinenor.trafficlaw.MyBaseFragmentActivity;
import com.prinenor.trafficlaw.R;
import com.prinenor.trafficlaw.VehicleDetailActivity;
import com.prinenor.trafficlaw.adapter.MyBaseAdapter;
import com.prinenor.trafficlaw.data.detailvehicle.VehicleDetailList;
import com.prinenor.trafficlaw.data.detailvehicle.VehicleInfoReturnDataList;
import com.prinenor.trafficlaw.utils.ColorPhrase;
import com.prinenor.trafficlaw.utils.ErrorCodeUtil;
import com.prinenor.trafficlaw.utils.HttpUtil;
import com.prinenor.trafficlaw.utils.NetWorkUtil;
import com.prinenor.trafficlaw.utils.ShowImageUtil;
import com.prinenor.trafficlaw.utils.StringUtils;
import com.prinenor.trafficlaw.utils.TitleUtil;
import com.prinenor.trafficlaw.view.CircleImageView;
import com.prinenor.trafficlaw.view.MyRefreshLoadListView;
import com.prinenor.trafficlaw.global.GlobalConstants;
import com.prinenor.trafficlaw.global.GlobalUrl;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 查看车辆信息列表页面
 */
public class RoleQueryVehicleListActivity extends MyBaseFragmentActivity {
    private TitleUtil mTitleUtil;
    private ViewSwitcher mViewSwitcher;
    private TextView mResultNumTv;

    /**
     * Built in code only when a keyword was supplied; null if initView takes the error branch.
     */
    private MyRefreshLoadListView mListView;
    /**
     * Null until the first successful response, then holds the rows of every page received, which
     * the adapter and click handlers index by position.
     */
    private List<VehicleInfoReturnDataList> mVehicleList;
    private MyBaseAdapter mVehicleAdapter;
    /**
     * 1 before the first response; afterwards the server's returned page index plus one.
     */
    private int mPageIndex = 1;
    /**
     * Page count from the latest successful response, checked against mPageIndex in onFinish.
     */
    private int mTotalPage = 1;
    private final int PAGE_SIZE = 15;
    private String mSearchKeyWord;
    /**
     * Only the load listener sets this, so onFinish calls onLoadComplete just for load-more
     * requests.
     */
    private boolean mIsLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.role_activity_query_vehicle_list);
        initView();
    }

    private void initView() {
        mTitleUtil = new TitleUtil(this);
        mTitleUtil.setCenterTvText("车辆列表");
        mTitleUtil.setLeftIvClickListener(null);
        // If the extra is absent this is null and the branch below shows an error instead of
        // querying.
        mSearchKeyWord = (String) getIntent().getCharSequenceExtra("keyWord");
        mViewSwitcher = (ViewSwitcher) findViewById(R.id.viewswitcher_content);
        if (mSearchKeyWord == null) {
            ErrorCodeUtil.ReturnCodeAction(this, "", "查询内容错误!");
        } else {
            mListView = new MyRefreshLoadListView(this);
            mListView.setCacheColorHint(0);
            mListView.setDividerHeight(1);
            mListView.setOnLoadListener(mListLoadListener);
            // Adding the list first makes it child 0, the one onFinish redisplays; the loading
            // layout is child 1 and showNext shows it during the first query.
            mViewSwitcher.addView(mListView);
            mViewSwitcher.addView(getLayoutInflater().inflate(R.layout.animation_loading_layout, null));
            mViewSwitcher.showNext();
            getListData();
        }
    }

    /**
     * 获取数据
     */
    private void getListData() {
        // Without a network only a message is shown; no request is posted.
        if (!NetWorkUtil.isNetworkAvailable()) {
            ErrorCodeUtil.ReturnCodeAction(this, "", "网络未连接，请检查网络!");
        } else {
            RequestParams rParams = new RequestParams();
            String postUrl = GlobalUrl.VEHICLE_QUERY_URL;
            // The keyword is sent as typed; only the highlighting below converts it to upper case.
            rParams.put("VehicleNo", mSearchKeyWord);
            // From initView this is still 1, requesting the first page of 15 rows.
            rParams.put("PageIndex", mPageIndex);
            rParams.put("PageSize", PAGE_SIZE);
            doQueryAction(postUrl, rParams);
        }
    }

    private void initVehicleAdapter() {
        // The adapter is built over mVehicleList itself, so later pages added to that list only
        // need notifyDataSetChanged.
        mVehicleAdapter = new MyBaseAdapter<VehicleInfoReturnDataList>(this, R.layout.vehicle_query_info_list_item, mVehicleList) {
            @Override
            public void bindView(ContentViewHolder holder, VehicleInfoReturnDataList object, int position) {
                // Copied to a final local for use inside the click listener, which reads the row
                // at this position.
                final int index = position;

                TextView titleTv = (TextView) holder.getChildView(R.id.title_text);
                TextView ExtraTv = (TextView) holder.getChildView(R.id.extra_text);
                TextView midTv = (TextView) holder.getChildView(R.id.text_mid);
                TextView bottomTv = (TextView) holder.getChildView(R.id.tv_bottom);
                CircleImageView itemIv = (CircleImageView) holder.getChildView(R.id.item_img);

                // The keyword is upper-cased before matching, so typed "ab12" marks "AB12" inside
                // the plate; String.replace is case-sensitive, so lower-case letters in the plate
                // itself are not matched.
                String searchKey = mSearchKeyWord.toUpperCase();
                // Each match is wrapped in braces, the separator given to ColorPhrase, with one
                // color passed for the marked text and another for the rest, e.g. "X AB12 Y"
                // becomes "X {AB12} Y".
                CharSequence colorStr = ColorPhrase.from(object.VehicleNo.replace(searchKey, "{" + searchKey + "}"))
                        .withSeparator("{}")
                        .innerColor(0xFFF55D29)
                        .outerColor(0xFF333333)
                        .format();
                titleTv.setText(colorStr);
                // Vehicle and VehicleTypeState may each be null, so each level is checked and the
                // type and company lines get placeholder text instead.
                if (object.Vehicle != null) {
                    if (object.Vehicle.VehicleTypeState != null) {
                        ExtraTv.setText(StringUtils.getVauleString(object.Vehicle.VehicleTypeState.Name, "车型未录入"));
                    } else {
                        ExtraTv.setText("车型未录入");
                    }
                    midTv.setText("公司 : " + StringUtils.getVauleString(object.Vehicle.DepartmentName, "未录入"));
                } else {
                    midTv.setText("公司 : " + "未录入");
                    ExtraTv.setText("车型未录入");
                }
                // Device number is appended directly without a fallback text, unlike the other
                // lines.
                bottomTv.setText("设备号 : " + object.DeviceNo);
                ShowImageUtil.setImageSrc("", R.drawable.item_title_img, itemIv);
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Gson gson = new Gson();
                        Intent in = new Intent(RoleQueryVehicleListActivity.this, VehicleDetailActivity.class);
                        // Only the vehicle number and device number are passed, as a
                        // Gson-serialized map under the keys from GlobalConstants.
                        Map<String, Object> data = new HashMap<>();
                        data.put(GlobalConstants.VEHICLE_NO_KEY, mVehicleList.get(index).VehicleNo);
                        data.put(GlobalConstants.DEVICE_NO_KEY, mVehicleList.get(index).DeviceNo);
                        String extraData = gson.toJson(data);
                        // Put straight on the Intent under "data", without a separate Bundle.
                        in.putExtra("data", extraData);
                        startActivity(in);
                    }
                });
            }
        };
        mListView.setAdapter(mVehicleAdapter);
    }


    private void doQueryAction(String url, RequestParams rParams) {
        HttpUtil.postText(this, url, rParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String resultData) {
                Gson gson = new Gson();
                VehicleDetailList result = gson.fromJson(resultData, VehicleDetailList.class);
                if (result.IsSuccess == true) {
                    // mPageIndex follows the page index the server reports rather than a local
                    // counter.
                    mPageIndex = result.ReturnValue.PageIndex + 1;
                    mTotalPage = result.ReturnValue.TotalPages;
                    // Created once on the first successful response, so later pages are appended
                    // to the same list.
                    if (mVehicleList == null) {
                        mVehicleList = new ArrayList<>();
                    }
                    // An empty page leaves existing rows alone and shows the no-vehicles message;
                    // an empty first page means the adapter is never built.
                    if (result.ReturnValue.DataList.length > 0) {
                        // Arrays.asList wraps the response array; addAll copies its elements into
                        // the growable list.
                        List<VehicleInfoReturnDataList> dataList = Arrays.asList(result.ReturnValue.DataList);
                        mVehicleList.addAll(dataList);
                        if (mVehicleAdapter == null) {
                            initVehicleAdapter();
                        } else {
                            mVehicleAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ErrorCodeUtil.ReturnCodeAction(RoleQueryVehicleListActivity.this, "", "没有相关车辆!");
                    }

                } else {
                    // Server-side failure: its return code and message are handed to
                    // ErrorCodeUtil.
                    ErrorCodeUtil.ReturnCodeAction(RoleQueryVehicleListActivity.this, result.ReturnCode, result.Msg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String resultData, Throwable throwable) {
                // Any HTTP or transport failure gets the same fixed message regardless of status
                // code.
                ErrorCodeUtil.ReturnCodeAction(RoleQueryVehicleListActivity.this, "", "网络连接失败，请检查网络!");
            }

            @Override
            public void onFinish() {
                // onFinish follows both success and failure in the async-http library, so the
                // loading view is always swapped back to the list after a request.
                mViewSwitcher.setDisplayedChild(0);
                if (mIsLoading) {
                    mIsLoading = false;
                    mListView.onLoadComplete();
                }
                // Example: PageIndex 1 with TotalPages 4 leaves mPageIndex at 2, which is below 4,
                // so loading more stays enabled.
                if (mPageIndex < mTotalPage) {
                    mListView.setCanLoadByResult(true);
                } else {
                    mListView.setCanLoadByResult(false);
                }
            }
        });
    }

    /**
     * Triggered by the list when more rows are requested; mIsLoading is set first so onFinish can
     * close the list's loading state.
     */
    private MyRefreshLoadListView.OnLoadListener mListLoadListener = new MyRefreshLoadListView.OnLoadListener() {
        @Override
        public void onLoad() {
            mIsLoading = true;
            RequestParams rParams = new RequestParams();
            String postUrl = GlobalUrl.VEHICLE_QUERY_URL;
            rParams.put("VehicleNo", mSearchKeyWord);
            rParams.put("PageIndex", mPageIndex + 1);
            rParams.put("PageSize", PAGE_SIZE);
            doQueryAction(postUrl, rParams);
        }
    };
}
