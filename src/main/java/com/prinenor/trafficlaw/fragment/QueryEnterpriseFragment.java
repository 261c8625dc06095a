/*
 * Searches enterprises by name on the server and shows the matches in a paged list that fetches
 * more rows when the list view asks for them. A caller starts a new search with reFreashList, and
 * the list view's load listener continues it; both post the same three parameters through
 * doQueryAction. Its response handler replaces or appends rows depending on mIsLoading and creates
 * the adapter on the first page that has rows. Its onFinish resets the loading state, turns
 * loading more on or off, and rewrites the result count.
 */
package com.prinenor.trafficlaw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinenor.trafficlaw.EnterpriseDetailActivity;
import com.prinenor.trafficlaw.R;
import com.prinenor.trafficlaw.adapter.MyBaseAdapter;
import com.prinenor.trafficlaw.data.enterprise.EnterpriseArrayJsonData;
import com.prinenor.trafficlaw.data.enterprise.EnterpriseDataList;
import com.prinenor.trafficlaw.global.GlobalUrl;
import com.prinenor.trafficlaw.utils.ColorPhrase;
import com.prinenor.trafficlaw.utils.ErrorCodeUtil;
import com.prinenor.trafficlaw.utils.HttpUtil;
import com.prinenor.trafficlaw.utils.StringUtils;
import com.prinenor.trafficlaw.view.CircleImageView;
import com.prinenor.trafficlaw.view.MyRefreshLoadListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;

public class QueryEnterpriseFragment extends Fragment {

    private MyRefreshLoadListView mListView;
    private TextView mResultNumTv;
    private ProgressBar mProgressBar;

    private MyBaseAdapter mEnterpriseAdapter;

    /**
     * Rows shown so far across all loaded pages. It stays null until the first successful
     * response, and the count in onFinish treats null as zero.
     */
    private List<EnterpriseDataList> mEnterpriseList;

    /**
     * Name fragment sent as EnterpriseName and reused to highlight matches in each row title.
     * Load-more requests repeat the key of the last refresh.
     */
    private String mSearchString = "";
    /**
     * After each success this holds the server's reported PageIndex plus one, and onFinish
     * compares it with mTotalPage to decide whether more pages may be loaded.
     */
    private int mPageIndex = 1;
    private int mTotalPage = 1;
    private final int PAGE_SIZE = 15;

    /**
     * True only from a load-more request until its onFinish. It makes onSuccess append rows
     * instead of replacing them, and it makes reFreashList ignore calls in the meantime.
     */
    private boolean mIsLoading = false;

    /**
     * Called by the list view when it wants the next page. It keeps the current search key and
     * leaves the progress bar and list visibility alone.
     */
    private MyRefreshLoadListView.OnLoadListener mListLoadListener = new MyRefreshLoadListView.OnLoadListener() {
        @Override
        public void onLoad() {
            mIsLoading = true;
            RequestParams rParams = new RequestParams();
            String postUrl = GlobalUrl.QUERY_ENTERPRISE_URL;
            rParams.put("EnterpriseName", mSearchString);
            // Asks for one past the stored mPageIndex, e.g. a stored 1 sends PageIndex 2.
            rParams.put("PageIndex", mPageIndex+1);
            rParams.put("PageSize", PAGE_SIZE);
            doQueryAction(postUrl, rParams);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_query_content, container, false);
        initView(view);
        return view;
    }

    private void initView(View v) {
        mListView = (MyRefreshLoadListView) v.findViewById(R.id.result_list);
        mResultNumTv = (TextView) v.findViewById(R.id.result_num);
        mProgressBar = (ProgressBar) v.findViewById(R.id.refresh_pro);
        mListView.setOnLoadListener(mListLoadListener);
    }

    /**
     * Starts a new search for searchKey from page 0. It uses the views, so onCreateView must have
     * run first. A call made while a load-more request is pending is dropped, not queued.
     */
    public void reFreashList(String searchKey) {
        if (!mIsLoading) {
            // With both counters at zero, a failed request makes onFinish evaluate 0 < 0 as false,
            // which turns load-more off until a search succeeds.
            mPageIndex = 0;
            mTotalPage = 0;
            mSearchString = searchKey;
            // The list is hidden and the spinner shown until one of the response callbacks
            // switches them back.
            mListView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            RequestParams rParams = new RequestParams();
            String postUrl = GlobalUrl.QUERY_ENTERPRISE_URL;
            rParams.put("EnterpriseName", mSearchString);
            rParams.put("PageIndex", mPageIndex);
            rParams.put("PageSize", PAGE_SIZE);
            doQueryAction(postUrl, rParams);
        }
    }

    /**
     * Builds the adapter over mEnterpriseList and attaches it to the list view. doQueryAction
     * calls this once, on the first page with rows, and after that only notifies the existing
     * adapter.
     */
    private void initEnterpriseAdapter() {
        mEnterpriseAdapter = new MyBaseAdapter<EnterpriseDataList>(
                getActivity(), R.layout.enterprise_query_info_list_item,
                mEnterpriseList) {
            @Override
            public void bindView(ContentViewHolder holder, EnterpriseDataList object, final int position) {
                TextView titleTv = (TextView) holder.getChildView(R.id.title_text);
                TextView ExtraTv = (TextView) holder.getChildView(R.id.extra_text);
                TextView midTv = (TextView) holder.getChildView(R.id.text_mid);
                TextView bottomTv = (TextView) holder.getChildView(R.id.tv_bottom);
                CircleImageView itemIv = (CircleImageView) holder.getChildView(R.id.item_img);

                // Each occurrence of the search key in the name is wrapped in braces. ColorPhrase,
                // using the {} separator, draws the braced parts in the inner color and the rest
                // in the outer color. Matching is exact and case-sensitive.
                CharSequence colorStr = ColorPhrase.from(object.EnterpriseName.replace(mSearchString, "{" +mSearchString+ "}"))
                        .withSeparator("{}")
                        .innerColor(0xFFF55D29)
                        .outerColor(0xFF333333)
                        .format();

                titleTv.setText(colorStr);
                // The extra text and image slots of the shared row layout are hidden for
                // enterprises, while the middle and bottom lines carry the address and contact
                // phone.
                ExtraTv.setVisibility(View.GONE);
                midTv.setText("公司地址 : " + StringUtils.getVauleString(object.Address, "未录入"));
                bottomTv.setText("联系电话 : " + StringUtils.getVauleString(object.ContactPhone, "未录入"));

                itemIv.setVisibility(View.GONE);

                // A new listener is set on every bind, so a reused row view always opens the entry
                // for its current position.
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Gson gson = new Gson();
                        Intent in = new Intent(getActivity(), EnterpriseDetailActivity.class);
                        Bundle bl = new Bundle();
                        // The whole row is serialized to JSON and passed under the key "data" for
                        // the detail screen. It is read from mEnterpriseList at this position, not
                        // from the bound object, so the list's order must match the adapter's order.
                        String extraData = gson.toJson(mEnterpriseList.get(position));
                        bl.putString("data", extraData);
                        in.putExtras(bl);
                        startActivity(in);
                    }
                });
            }

        };
        mListView.setAdapter(mEnterpriseAdapter);
    }

    /**
     * Posts rParams to url and handles the reply for both a refresh and a load-more. Which of the
     * two it is comes only from mIsLoading, not from the parameters.
     */
    private void doQueryAction(String url, RequestParams rParams) {
        HttpUtil.postText(getActivity(), url, rParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String resultData) {
                Gson gson = new Gson();
                EnterpriseArrayJsonData result = gson.fromJson(resultData, EnterpriseArrayJsonData.class);

                // Undoes the hiding done by reFreashList. After a load-more the views are already
                // in this state, so nothing changes.
                if (mListView.getVisibility() == View.GONE) {
                    mListView.setVisibility(View.VISIBLE);
                }

                if (mProgressBar.getVisibility() == View.VISIBLE) {
                    mProgressBar.setVisibility(View.GONE);
                }

                if (result.IsSuccess) {
                    // E.g. a reply with PageIndex 2 and TotalPages 3 stores 3 and 3, so onFinish
                    // turns load-more off.
                    mPageIndex = result.ReturnValue.PageIndex + 1;
                    mTotalPage = result.ReturnValue.TotalPages;
                    // The first success only creates the list. Later successes clear it on a
                    // refresh and keep it when appending a page.
                    if (mEnterpriseList == null) {
                        mEnterpriseList = new ArrayList<>();
                    } else if (!mIsLoading){
                        mEnterpriseList.clear();
                    }

                    // Arrays.asList wraps the returned array so that addAll can copy its rows onto
                    // the end of the list.
                    if (result.ReturnValue.DataList.length > 0) {
                        List<EnterpriseDataList> list = Arrays.asList(result.ReturnValue.DataList);
                        mEnterpriseList.addAll(list);
                        if (mEnterpriseAdapter == null) {
                            initEnterpriseAdapter();
                        } else {
                            mEnterpriseAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty page shows a message; on a refresh the cleared rows go too.
                        if (mEnterpriseAdapter != null) {
                            mEnterpriseAdapter.notifyDataSetChanged();
                        }
                        ErrorCodeUtil.ReturnCodeAction(getActivity(), "", "未查到相关数据!");
                    }
                } else {
                    ErrorCodeUtil.ReturnCodeAction(getActivity(), result.ReturnCode, result.Msg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String resultData, Throwable throwable) {
                if (mListView.getVisibility() == View.GONE) {
                    mListView.setVisibility(View.VISIBLE);
                }

                if (mProgressBar.getVisibility() == View.VISIBLE) {
                    mProgressBar.setVisibility(View.GONE);
                }
                ErrorCodeUtil.ReturnCodeAction(getActivity(), "", "网络连接失败，请检查网络!");
            }

            @Override
            public void onFinish() {
                // loopj calls onFinish after either onSuccess or onFailure, so the loading flag
                // and the list view's loading state are reset here even when the request fails.
                if (mIsLoading) {
                    mIsLoading = false;
                    mListView.onLoadComplete();
                }
                // Load-more stays enabled only while the stored index is below the total page
                // count. A failed request leaves both values unchanged.
                if (mPageIndex < mTotalPage) {
                    mListView.setCanLoadByResult(true);
                } else {
                    mListView.setCanLoadByResult(false);
                }

                CharSequence colorStr;
                // The count is the number of rows held locally, not a server total: two full pages
                // of 15 read as 30. The braces color the number the same way as title matches.
                if (mEnterpriseList == null) {
                    colorStr = ColorPhrase.from("共有{0}个搜索结果")
                            .withSeparator("{}")
                            .innerColor(0xFFF55D29)
                            .outerColor(0xFF333333)
                            .format();
                } else {
                    colorStr = ColorPhrase.from("共有{"+String.valueOf(mEnterpriseList.size())+"}个搜索结果")
                            .withSeparator("{}")
                            .innerColor(0xFFF55D29)
                            .outerColor(0xFF333333)
                            .format();
                }
                mResultNumTv.setText(colorStr);
            }
        });
    }

}
