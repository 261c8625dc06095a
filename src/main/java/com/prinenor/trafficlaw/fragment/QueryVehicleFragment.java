/*
 * Searches vehicles by plate number on the server and shows them in a paged list that fetches the
 * next page when the list view asks for more. A caller starts a new search with reFreashList, and
 * the list view's load listener continues it; both post the same three parameters through
 * doQueryAction. Its handler clears or appends rows depending on mIsLoading and creates the
 * adapter when the first rows arrive. Its onFinish resets the loading state, turns loading more on
 * or off, and updates the result count. Tapping a row opens the vehicle detail screen with that
 * row's plate and device numbers.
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

import com.prinenor.trafficlaw.R;
import com.prinenor.trafficlaw.VehicleDetailActivity;
import com.prinenor.trafficlaw.adapter.MyBaseAdapter;
import com.prinenor.trafficlaw.data.detailvehicle.VehicleDetailList;
import com.prinenor.trafficlaw.data.detailvehicle.VehicleInfoReturnDataList;
import com.prinenor.trafficlaw.global.GlobalUrl;
import com.prinenor.trafficlaw.utils.ColorPhrase;
import com.prinenor.trafficlaw.utils.ErrorCodeUtil;
import com.prinenor.trafficlaw.utils.HttpUtil;
import com.prinenor.trafficlaw.utils.ShowImageUtil;
import com.prinenor.trafficlaw.utils.StringUtils;
import com.prinenor.trafficlaw.view.CircleImageView;
import com.prinenor.trafficlaw.view.MyRefreshLoadListView;
import com.prinenor.trafficlaw.global.GlobalConstants;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class QueryVehicleFragment extends Fragment {

    private MyRefreshLoadListView mListView;
    private TextView mResultNumTv;
    private ProgressBar mProgressBar;

    private MyBaseAdapter mVehicleAdapter;

    /**
     * Vehicles shown so far across all loaded pages. It is null until the first successful reply,
     * and the result count reads null as zero.
     */
    private List<VehicleInfoReturnDataList> mVehicleList;

    /**
     * Sent as VehicleNo. An upper-cased copy is used to highlight matches in row titles.
     */
    private String mSearchString = "";
    /**
     * After each success this holds the reply's PageIndex plus one. A load-more request sends this
     * value plus one, and onFinish compares it with mTotalPage.
     */
    private int mPageIndex = 1;
    private int mTotalPage = 1;
    private final int PAGE_SIZE = 15;

    /**
     * Set by the load listener and cleared in onFinish. While it is true, replies are appended
     * instead of replacing rows, and reFreashList does nothing.
     */
    private boolean mIsLoading = false;

    /**
     * Invoked by the list view to fetch the next page for the same search key. The list stays
     * visible and no spinner is shown.
     */
    private MyRefreshLoadListView.OnLoadListener mListLoadListener = new MyRefreshLoadListView.OnLoadListener() {
        @Override
        public void onLoad() {
            mIsLoading = true;
            RequestParams rParams = new RequestParams();
            String postUrl = GlobalUrl.VEHICLE_QUERY_URL;
            rParams.put("VehicleNo", mSearchString);
            // E.g. after a reply with PageIndex 0 the stored index is 1, so this request sends
            // PageIndex 2.
            rParams.put("PageIndex", mPageIndex+1);
            rParams.put("PageSize", PAGE_SIZE);
            doQueryAction(postUrl, rParams);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_query_content, container, false);
        initView(v);
        return v;
    }

    private void initView(View v) {
        mListView = (MyRefreshLoadListView) v.findViewById(R.id.result_list);
        mResultNumTv = (TextView) v.findViewById(R.id.result_num);
        mProgressBar = (ProgressBar) v.findViewById(R.id.refresh_pro);
        mListView.setOnLoadListener(mListLoadListener);
    }

    /**
     * Begins a fresh search from page 0. It is ignored while a load-more request is pending, and
     * it needs the views from onCreateView.
     */
    public void reFreashList(String searchKey) {
        if (!mIsLoading) {
            // If this request fails, both counters stay at zero, and onFinish's 0 < 0 check keeps
            // load-more off.
            mPageIndex = 0;
            mTotalPage = 0;
            mSearchString = searchKey;
            // Hiding the list and showing the spinner lasts until onSuccess or onFailure reverses
            // it.
            mListView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            RequestParams rParams = new RequestParams();
            String postUrl = GlobalUrl.VEHICLE_QUERY_URL;
            rParams.put("VehicleNo", mSearchString);
            rParams.put("PageIndex", mPageIndex);
            rParams.put("PageSize", PAGE_SIZE);
            doQueryAction(postUrl, rParams);
        }
    }

    /**
     * Created once, when the first page with rows arrives. Later pages only call
     * notifyDataSetChanged on it.
     */
    private void initVehicleAdapter() {
        mVehicleAdapter = new MyBaseAdapter<VehicleInfoReturnDataList>(getActivity(), R.layout.vehicle_query_info_list_item, mVehicleList) {
            @Override
            public void bindView(ContentViewHolder holder, final VehicleInfoReturnDataList object, final int position) {
                TextView titleTv = (TextView) holder.getChildView(R.id.title_text);
                TextView ExtraTv = (TextView) holder.getChildView(R.id.extra_text);
                TextView midTv = (TextView) holder.getChildView(R.id.text_mid);
                TextView bottomTv = (TextView) holder.getChildView(R.id.tv_bottom);
                CircleImageView itemIv = (CircleImageView) holder.getChildView(R.id.item_img);

                // The key is upper-cased before matching, so a lower-case entry still highlights
                // where VehicleNo has the same letters in upper case. Any other difference in case
                // gives no highlight, and matched text is wrapped in braces for ColorPhrase to
                // draw in the inner color.
                String searchKey = mSearchString.toUpperCase();
                CharSequence colorStr = ColorPhrase.from(object.VehicleNo.replace(searchKey, "{" +searchKey+ "}"))
                                            .withSeparator("{}")
                                            .innerColor(0xFFF55D29)
                                            .outerColor(0xFF333333)
                                            .format();
                titleTv.setText(colorStr);
                // Vehicle and its VehicleTypeState may each be null. Each missing level falls back
                // to the fixed placeholder texts instead of being dereferenced.
                if (object.Vehicle != null) {
                    if (object.Vehicle.VehicleTypeState != null) {
                        ExtraTv.setText(StringUtils.getVauleString(object.Vehicle.VehicleTypeState.Name, "车型未录入"));
                    } else {
                        ExtraTv.setText("车型未录入");
                    }
                    midTv.setText("公司 : " + StringUtils.getVauleString(object.Vehicle.DepartmentName, "未录入"));
                } else {
                    midTv.setText("公司 : 未录入");
                    ExtraTv.setText("车型未录入");
                }

                // DeviceNo is joined into the text as it stands, without the fallback used on the
                // other lines.
                bottomTv.setText("设备号 : " + object.DeviceNo);
                ShowImageUtil.setImageSrc("", R.drawable.item_title_img, itemIv);

                // Rebinding sets a fresh listener, so a reused row view always acts on its current
                // position.
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Gson gson = new Gson();
                        Intent in = new Intent(getActivity(), VehicleDetailActivity.class);
                        Map<String, Object> data = new HashMap<String, Object>();
                        // Only the plate and device numbers of the row at this position in
                        // mVehicleList are sent, as a JSON map under the GlobalConstants keys.
                        data.put(GlobalConstants.VEHICLE_NO_KEY, mVehicleList.get(position).VehicleNo);
                        data.put(GlobalConstants.DEVICE_NO_KEY, mVehicleList.get(position).DeviceNo);
                        String extraData = gson.toJson(data);
                        // The JSON string is put straight into the intent extras under "data", the
                        // same key the enterprise search sets through a Bundle.
                        in.putExtra("data", extraData);
                        startActivity(in);
                    }
                });
            }
        };
        mListView.setAdapter(mVehicleAdapter);
    }

    /**
     * Shared by refresh and load-more. mIsLoading alone tells the handler whether to clear or
     * append.
     */
    private void doQueryAction(String url, RequestParams rParams) {
        HttpUtil.postText(getActivity(), url, rParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String resultData) {
                Gson gson = new Gson();
                VehicleDetailList result = gson.fromJson(resultData, VehicleDetailList.class);

                // Restores the list and hides the spinner after a refresh. After a load-more both
                // are already in that state.
                if (mListView.getVisibility() == View.GONE) {
                    mListView.setVisibility(View.VISIBLE);
                }

                if (mProgressBar.getVisibility() == View.VISIBLE) {
                    mProgressBar.setVisibility(View.GONE);
                }

                // Unlike the enterprise search, an empty successful page shows no message. After a
                // refresh, the old rows are cleared.
                if (result.IsSuccess) {
                    // E.g. PageIndex 1 with TotalPages 2 stores 2 and 2, so onFinish turns
                    // load-more off.
                    mPageIndex = result.ReturnValue.PageIndex + 1;
                    mTotalPage = result.ReturnValue.TotalPages;
                    // The first reply creates the list. Later replies clear it on a refresh and
                    // keep it when a page is appended.
                    if (mVehicleList == null) {
                        mVehicleList = new ArrayList<>();
                    } else if (!mIsLoading) {
                        mVehicleList.clear();
                    }

                    // Arrays.asList wraps the reply's array so that addAll can copy its rows onto
                    // the end of the list.
                    if (result.ReturnValue.DataList.length > 0) {
                        List<VehicleInfoReturnDataList> list = Arrays.asList(result.ReturnValue.DataList);
                        mVehicleList.addAll(list);
                        if (mVehicleAdapter == null) {
                            initVehicleAdapter();
                        } else {
                            mVehicleAdapter.notifyDataSetChanged();
                        }
                    } else if (mVehicleAdapter != null) {
                        mVehicleAdapter.notifyDataSetChanged();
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
                // loopj runs onFinish after success or failure, so the loading flag and the list
                // view's loading state are reset on both paths.
                if (mIsLoading) {
                    mIsLoading = false;
                    mListView.onLoadComplete();
                }
                // More pages can be requested only while the stored index is below TotalPages. A
                // failure keeps the previous values.
                if (mPageIndex < mTotalPage) {
                    mListView.setCanLoadByResult(true);
                } else {
                    mListView.setCanLoadByResult(false);
                }

                CharSequence colorStr;
                // The count reflects rows loaded on this device, e.g. two full pages of 15 read as
                // 30. The number inside the braces is drawn in the inner color.
                if (mVehicleList == null) {
                    colorStr = ColorPhrase.from("共有{0}个搜索结果")
                            .withSeparator("{}")
                            .innerColor(0xFFF55D29)
                            .outerColor(0xFF333333)
                            .format();
                } else {
                    colorStr = ColorPhrase.from("共有{"+String.valueOf(mVehicleList.size())+"}个搜索结果")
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
