/*
 * Shows a paged list of enterprises whose names match a keyword passed in the launching Intent,
 * and opens a detail screen for a tapped row. initView puts the list and a loading view into the
 * ViewSwitcher, shows the loading view, and getListData posts the first page query. Later pages
 * are requested by the list's load listener. Both paths go through doQueryAction, whose handler
 * appends each page to mEnterpriseList, builds the adapter on the first non-empty page and
 * afterwards only notifies it. Its onFinish switches back to the list, ends a pending load-more
 * and decides from mPageIndex and mTotalPage whether more pages may load.
 */
package com.prinenor.trafficlaw.role;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.prinenor.trafficlaw.EnterpriseDetailActivity;
import com.prinenor.trafficlaw.MyBaseFragmentActivity;
import com.prinenor.trafficlaw.R;
import com.prinenor.trafficlaw.adapter.MyBaseAdapter;
import com.prinenor.trafficlaw.data.enterprise.EnterpriseArrayJsonData;
import com.prinenor.trafficlaw.data.enterprise.EnterpriseDataList;
import com.prinenor.trafficlaw.utils.ColorPhrase;
import com.prinenor.trafficlaw.utils.ErrorCodeUtil;
import com.prinenor.trafficlaw.utils.HttpUtil;
import com.prinenor.trafficlaw.utils.NetWorkUtil;
import com.prinenor.trafficlaw.utils.StringUtils;
import com.prinenor.trafficlaw.utils.TitleUtil;
import com.prinenor.trafficlaw.view.CircleImageView;
import com.prinenor.trafficlaw.view.MyRefreshLoadListView;
import com.prinenor.trafficlaw.global.GlobalUrl;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;

/**
 * 查看企业信息列表页面
 */
public class RoleQueryEnterpriseListActivity extends MyBaseFragmentActivity {
    private TitleUtil mTitleUtil;
    private ViewSwitcher mViewSwitcher;
    private TextView mResultNumTv;

    /**
     * Created in code only when a keyword is present, so it stays null when initView takes the
     * error branch.
     */
    private MyRefreshLoadListView mListView;
    /**
     * Null until the first successful response; after that every page's rows are appended here,
     * and the adapter and click handlers read rows from it by position.
     */
    private List<EnterpriseDataList> mEnterpriseList;
    private MyBaseAdapter mEnterpriseAdapter;
    /**
     * Starts at 1 for the first request; after each successful response it holds the server's
     * returned page index plus one.
     */
    private int mPageIndex = 1;
    /**
     * Total page count from the last successful response, compared with mPageIndex in onFinish.
     */
    private int mTotalPage = 1;
    private final int PAGE_SIZE = 15;
    private String mSearchKeyWord;
    /**
     * Set only by the load listener, so onFinish calls onLoadComplete after load-more requests but
     * not after the first query.
     */
    private boolean mIsLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.role_activity_query_enterprise_list);
        initView();
    }

    private void initView() {
        mTitleUtil = new TitleUtil(this);
        mTitleUtil.setCenterTvText("企业列表");
        mTitleUtil.setLeftIvClickListener(null);

        // A missing extra gives null, which the check below turns into an error message instead of
        // a query.
        mSearchKeyWord = (String) getIntent().getCharSequenceExtra("keyWord");
        mViewSwitcher = (ViewSwitcher) findViewById(R.id.viewswitcher_content);
        if (mSearchKeyWord == null) {
            ErrorCodeUtil.ReturnCodeAction(this, "", "查询内容错误!");
        } else {
            mListView = new MyRefreshLoadListView(this);
            mListView.setCacheColorHint(0);
            mListView.setDividerHeight(1);
            mListView.setOnLoadListener(mListLoadListener);
            // The list is added first, so it is child 0, which onFinish shows again; the loading
            // layout becomes child 1 and showNext displays it while the first page loads.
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
        // With no network only a message is shown and no request is sent.
        if (!NetWorkUtil.isNetworkAvailable()) {
            ErrorCodeUtil.ReturnCodeAction(this, "", "网络未连接，请检查网络!");
        } else {
            RequestParams rParams = new RequestParams();
            String postUrl = GlobalUrl.QUERY_ENTERPRISE_URL;
            rParams.put("EnterpriseName", mSearchKeyWord);
            // On the call from initView mPageIndex is still 1, so this asks for the first page of
            // PAGE_SIZE (15) rows.
            rParams.put("PageIndex", mPageIndex);
            rParams.put("PageSize", PAGE_SIZE);
            doQueryAction(postUrl, rParams);
        }
    }

    private void initEnterpriseAdapter() {
        // The adapter is given mEnterpriseList itself; later pages are appended to that same list
        // and announced with notifyDataSetChanged instead of building a new adapter.
        mEnterpriseAdapter = new MyBaseAdapter<EnterpriseDataList>(this, R.layout.enterprise_query_info_list_item, mEnterpriseList) {
            @Override
            public void bindView(ContentViewHolder holder, EnterpriseDataList object, int position) {
                // Position is copied to a final local so the click listener below can look up the
                // row it was bound for.
                final int index = position;

                TextView titleTv = (TextView) holder.getChildView(R.id.title_text);
                TextView ExtraTv = (TextView) holder.getChildView(R.id.extra_text);
                TextView midTv = (TextView) holder.getChildView(R.id.text_mid);
                TextView bottomTv = (TextView) holder.getChildView(R.id.tv_bottom);
                CircleImageView itemIv = (CircleImageView) holder.getChildView(R.id.item_img);

                // Each occurrence of the keyword is wrapped in braces, the separator handed to
                // ColorPhrase, with separate inner and outer colors; for example keyword "Lu" in
                // "Lu Transport" becomes "{Lu} Transport". String.replace is case-sensitive, so
                // only exact-case matches are marked.
                CharSequence colorStr = ColorPhrase.from(object.EnterpriseName.replace(mSearchKeyWord, "{" + mSearchKeyWord + "}"))
                        .withSeparator("{}")
                        .innerColor(0xFFF55D29)
                        .outerColor(0xFF333333)
                        .format();
                titleTv.setText(colorStr);
                // In this row layout the extra text and image views are hidden; only name, address
                // and phone are filled.
                ExtraTv.setVisibility(View.GONE);
                midTv.setText("公司地址 : " + StringUtils.getVauleString(object.Address, "未录入"));
                bottomTv.setText("联系电话 : " + StringUtils.getVauleString(object.ContactPhone, "未录入"));
                itemIv.setVisibility(View.GONE);
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Gson gson = new Gson();
                        Intent in = new Intent(RoleQueryEnterpriseListActivity.this, EnterpriseDetailActivity.class);
                        Bundle bl = new Bundle();
                        // The whole enterprise record is serialized with Gson and passed as the
                        // "data" extra of the detail screen.
                        String extraData = gson.toJson(mEnterpriseList.get(index));
                        bl.putString("data", extraData);
                        in.putExtras(bl);
                        startActivity(in);
                    }
                });
            }
        };
        mListView.setAdapter(mEnterpriseAdapter);
    }


    private void doQueryAction(String url, RequestParams rParams) {
        HttpUtil.postText(this, url, rParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String resultData) {
                Gson gson = new Gson();
                EnterpriseArrayJsonData result = gson.fromJson(resultData, EnterpriseArrayJsonData.class);
                if (result.IsSuccess == true) {
                    // mPageIndex is taken from the page index the server reports rather than
                    // incremented locally.
                    mPageIndex = result.ReturnValue.PageIndex + 1;
                    mTotalPage = result.ReturnValue.TotalPages;
                    // Created on the first successful response and reused afterwards, so pages
                    // accumulate.
                    if (mEnterpriseList == null) {
                        mEnterpriseList = new ArrayList<>();
                    }
                    // An empty page keeps existing rows and only shows the not-found message; if
                    // the first page is empty the adapter is never created.
                    if (result.ReturnValue.DataList.length > 0) {
                        // Arrays.asList wraps the response array and addAll copies its elements
                        // into the growable list.
                        List<EnterpriseDataList> list = Arrays.asList(result.ReturnValue.DataList);
                        mEnterpriseList.addAll(list);
                        if (mEnterpriseAdapter == null) {
                            initEnterpriseAdapter();
                        } else {
                            mEnterpriseAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ErrorCodeUtil.ReturnCodeAction(RoleQueryEnterpriseListActivity.this, "", "未查到相关企业!");
                    }

                } else {
                    // The server reported failure, so its own return code and message are passed
                    // on.
                    ErrorCodeUtil.ReturnCodeAction(RoleQueryEnterpriseListActivity.this, result.ReturnCode, result.Msg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String resultData, Throwable throwable) {
                // Any HTTP or transport failure gets the same fixed network message, whatever the
                // status code.
                ErrorCodeUtil.ReturnCodeAction(RoleQueryEnterpriseListActivity.this, "", "网络连接失败，请检查网络!");
            }

            @Override
            public void onFinish() {
                // In the async-http library onFinish runs after either onSuccess or onFailure, so
                // the loading view gives way to the list in both cases.
                mViewSwitcher.setDisplayedChild(0);
                if (mIsLoading) {
                    mIsLoading = false;
                    mListView.onLoadComplete();
                }
                // Example: a response with PageIndex 2 and TotalPages 3 sets mPageIndex to 3,
                // which is not below 3, so loading more is turned off.
                if (mPageIndex < mTotalPage) {
                    mListView.setCanLoadByResult(true);
                } else {
                    mListView.setCanLoadByResult(false);
                }
            }
        });
    }

    /**
     * Called by the list when the user asks for more rows; setting mIsLoading first lets onFinish
     * end the list's loading state.
     */
    private MyRefreshLoadListView.OnLoadListener mListLoadListener = new MyRefreshLoadListView.OnLoadListener() {
        @Override
        public void onLoad() {
            mIsLoading = true;
            RequestParams rParams = new RequestParams();
            String postUrl = GlobalUrl.QUERY_ENTERPRISE_URL;
            rParams.put("EnterpriseName", mSearchKeyWord);
            rParams.put("PageIndex", mPageIndex + 1);
            rParams.put("PageSize", PAGE_SIZE);
            doQueryAction(postUrl, rParams);
        }
    };
}
