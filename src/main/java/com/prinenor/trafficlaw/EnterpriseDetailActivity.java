/*
 * Shows one enterprise's details and a paged list of its vehicles. onCreate parses the enterprise
 * from the JSON "data" extra and posts the first vehicle query, then builds the views, with a
 * ViewSwitcher showing a loading layout until the request finishes. Each successful response is
 * appended to mVehicleList, which backs a list adapter created on the first non-empty page, and
 * the list's load listener posts later pages through the same doQueryAction. The onFinish callback
 * settles the shared request state: the loading flag, whether more pages may be loaded, and the
 * result count in the list title. Tapping a vehicle opens VehicleDetailActivity with its plate and
 * device numbers.
 */
package com.prinenor.trafficlaw;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.prinenor.trafficlaw.adapter.MyBaseAdapter;
import com.prinenor.trafficlaw.data.detailvehicle.VehicleDetailList;
import com.prinenor.trafficlaw.data.detailvehicle.VehicleInfoReturnDataList;
import com.prinenor.trafficlaw.data.enterprise.EnterpriseDataList;
import com.prinenor.trafficlaw.utils.ColorPhrase;
import com.prinenor.trafficlaw.utils.ErrorCodeUtil;
import com.prinenor.trafficlaw.utils.HttpUtil;
import com.prinenor.trafficlaw.utils.ShowImageUtil;
import com.prinenor.trafficlaw.utils.StringUtils;
import com.prinenor.trafficlaw.utils.TitleUtil;
import com.prinenor.trafficlaw.view.CircleImageView;
import com.prinenor.trafficlaw.view.MyDrawerView;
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

public class EnterpriseDetailActivity extends MyBaseFragmentActivity {

    private TitleUtil mTitleUtil;
    private EnterpriseDataList mEnterpriseData;
    private List<VehicleInfoReturnDataList> mVehicleList;
    private MyDrawerView mMyDrawerView;
    private ImageView mHandleImgV;
    private TextView mHandleTxtV;
    private MyRefreshLoadListView mListView;
    private MyBaseAdapter mVehicleAdapter;
    private ViewSwitcher mViewSwitcher;
    private View mContentView;
    private TextView mListTitle;

    /**
     * Rows requested per page, sent as PageSize on both the first query and every load-more query.
     */
    private final int PAGE_SIZE = 15;
    /**
     * Page number sent with the first query; after each successful response it holds that
     * response's PageIndex plus one.
     */
    private int mPageIndex = 1;
    /**
     * Total page count from the latest successful response; starting at 1 means that if the first
     * query fails, 1 < 1 is false in onFinish and loading more is switched off.
     */
    private int mTotalPage = 1;
    /**
     * True only while a query started by onLoad is in flight, so onFinish calls onLoadComplete for
     * those queries and not for the first one.
     */
    private boolean mIsLoading = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_detail);
        // initData starts the network request before initView runs; the response callbacks use the
        // switcher, list and title that initView sets up, and they arrive only after the request
        // completes.
        initData();
        initView();

    }

    private void initData() {
        Intent in = getIntent();

        Bundle inExtra = in.getExtras();
        if(inExtra != null) {
            Gson gson = new Gson();
            // If the extra has no "data" string or it parses to null, no query is sent and the
            // drawer shows placeholder text instead.
            mEnterpriseData = gson.fromJson(inExtra.getString("data"), EnterpriseDataList.class);

            if(mEnterpriseData != null){
                RequestParams rParams = new RequestParams();

                String postUrl = GlobalUrl.VEHICLE_QUERY_URL;

                List<Integer> departIds = new ArrayList<>();
                // The enterprise's BEID is sent as the only entry of the DepartmentIds list.
                departIds.add(Integer.valueOf(mEnterpriseData.BEID));
                rParams.put("DepartmentIds", departIds);
                rParams.put("PageIndex", mPageIndex);
                rParams.put("PageSize", PAGE_SIZE);

                doQueryAction(postUrl, rParams);
            }
        }
    }

    private void initView() {
        mTitleUtil = new TitleUtil(this);
        mTitleUtil.setCenterTvText("企业信息");
        mTitleUtil.setLeftIvClickListener(null);

        mMyDrawerView = (MyDrawerView)findViewById(R.id.topPanel);
        mMyDrawerView.setOnPanelListener(mOnDrawerListener);

        mViewSwitcher = (ViewSwitcher)findViewById(R.id.viewswitcher_content);
        // Inflated without a parent so it can be added to the ViewSwitcher below.
        mContentView = getLayoutInflater().inflate(R.layout.activity_enterprise_detail_vehicle_list, null);

        mListTitle = (TextView)findViewById(R.id.list_title);
        // The layout's own title text is colored here and later replaced with the result count in
        // onFinish.
        CharSequence colorTitle = ColorPhrase.from(mListTitle.getText()).innerColor(0xFFF55D29).outerColor(0xFF666666).format();
        mListTitle.setText(colorTitle);

        mListView = (MyRefreshLoadListView)mContentView.findViewById(R.id.list_view);
        mListView.setOnLoadListener(mListLoadListener);

        initDrawerView();

        // Child 0 is the vehicle list and child 1 the loading layout; showNext displays the
        // loading layout until onFinish switches back to child 0.
        mViewSwitcher.addView(mContentView);
        mViewSwitcher.addView(getLayoutInflater().inflate(R.layout.animation_loading_layout, null));
        mViewSwitcher.showNext();

    }
    private void initDrawerView() {

        String textHandle = "公司名称 : ";
        String text1 = "公司地址 : ";
        String text2 = "法人代表 : ";
        String text3 = "停车场地 : ";
        String text4 = "联系电话 : ";

        CharSequence colorTextHandle = null;



        mHandleImgV = (ImageView)findViewById(R.id.handle_imgv);
        mHandleTxtV = (TextView)findViewById(R.id.handle_txtv);

        if(mEnterpriseData != null){
            // The value inside the braces is drawn in the darker inner color and the label in the
            // lighter outer color; with no parsed enterprise the value reads "数据错误".
            colorTextHandle = ColorPhrase.from(textHandle + "{" + mEnterpriseData.EnterpriseName +"}").withSeparator("{}")
                    .innerColor(0xFF333333).outerColor(0xFF666666).format();
        }else{
            colorTextHandle = ColorPhrase.from(textHandle + "{" + "数据错误" +"}").withSeparator("{}")
                    .innerColor(0xFF333333).outerColor(0xFF666666).format();
        }
        mHandleTxtV.setText(colorTextHandle);

        CharSequence colorText1 = null;
        CharSequence colorText2 = null;
        CharSequence colorText3 = null;
        CharSequence colorText4 = null;
        if(mEnterpriseData != null){
            // Each field goes through StringUtils.getVauleString with "-" as its second argument,
            // the same placeholder every field shows when no enterprise was parsed.
            colorText1 = ColorPhrase.from(text1 + "{" + StringUtils.getVauleString(mEnterpriseData.Address, "-") +"}").withSeparator("{}")
                    .innerColor(0xFF333333).outerColor(0xFF666666).format();
            colorText2 = ColorPhrase.from(text2 + "{" + StringUtils.getVauleString(mEnterpriseData.LegalName, "-") +"}").withSeparator("{}")
                    .innerColor(0xFF333333).outerColor(0xFF666666).format();
            colorText3 = ColorPhrase.from(text3 + "{" + StringUtils.getVauleString(mEnterpriseData.Parking, "-") +"}").withSeparator("{}")
                    .innerColor(0xFF333333).outerColor(0xFF666666).format();
            colorText4 = ColorPhrase.from(text4 + "{" + StringUtils.getVauleString(mEnterpriseData.ContactPhone, "-") +"}").withSeparator("{}")
                    .innerColor(0xFF333333).outerColor(0xFF666666).format();
        }else{
            colorText1 = ColorPhrase.from(text1 + "{" + "-" +"}").withSeparator("{}")
                    .innerColor(0xFF333333).outerColor(0xFF666666).format();
            colorText2 = ColorPhrase.from(text2 + "{" + "-" +"}").withSeparator("{}")
                    .innerColor(0xFF333333).outerColor(0xFF666666).format();
            colorText3 = ColorPhrase.from(text3 + "{" + "-" +"}").withSeparator("{}")
                    .innerColor(0xFF333333).outerColor(0xFF666666).format();
            colorText4 = ColorPhrase.from(text4 + "{" + "-" +"}").withSeparator("{}")
                    .innerColor(0xFF333333).outerColor(0xFF666666).format();
        }
        TextView tv1 = (TextView)mMyDrawerView.findViewById(R.id.tv1);
        tv1.setText(colorText1);
        TextView tv2 = (TextView)mMyDrawerView.findViewById(R.id.tv2);
        tv2.setText(colorText2);
        TextView tv3 = (TextView)mMyDrawerView.findViewById(R.id.tv3);
        tv3.setText(colorText3);
        TextView tv4 = (TextView)mMyDrawerView.findViewById(R.id.tv4);
        tv4.setText(colorText4);

    }

    /**
     * Swaps the handle icon between drawer_open and drawer_close as the panel closes or opens.
     */
    private MyDrawerView.OnDrawerListener mOnDrawerListener = new MyDrawerView.OnDrawerListener() {
        @Override
        public void onDrawerClosed(MyDrawerView panel) {
            ShowImageUtil.setImageSrc("", R.drawable.drawer_open, mHandleImgV);
        }

        @Override
        public void onDrawerOpened(MyDrawerView panel) {
            ShowImageUtil.setImageSrc("", R.drawable.drawer_close, mHandleImgV);
        }
    };

    private void initVehicleAdapter (){
        // Called once, on the first response with a non-empty DataList; later pages are appended
        // to mVehicleList and followed by notifyDataSetChanged rather than a new adapter.
        mVehicleAdapter = new MyBaseAdapter<VehicleInfoReturnDataList>(this, R.layout.vehicle_query_info_list_item, mVehicleList) {
            @Override
            public void bindView(ContentViewHolder holder, VehicleInfoReturnDataList object, int position) {
                // Copied to a final local so the click listener can look up this row in
                // mVehicleList when it is tapped.
                final int index = position;

                TextView titleTv = (TextView)holder.getChildView(R.id.title_text);
                TextView ExtraTv = (TextView)holder.getChildView(R.id.extra_text);
                TextView midTv = (TextView)holder.getChildView(R.id.text_mid);
                TextView bottomTv = (TextView)holder.getChildView(R.id.tv_bottom);

                CircleImageView itemIv = (CircleImageView)holder.getChildView(R.id.item_img);

                titleTv.setText(StringUtils.getVauleString(object.VehicleNo, " "));
                // Vehicle and its VehicleTypeState may each be null; the type text then falls back
                // to a single space and the company line to an empty value.
                if(object.Vehicle != null){
                    if(object.Vehicle.VehicleTypeState != null)   ExtraTv.setText(StringUtils.getVauleString(object.Vehicle.VehicleTypeState.Name, " "));
                    else ExtraTv.setText(" ");

                    midTv.setText("公司 : " + StringUtils.getVauleString(object.Vehicle.DepartmentName, " "));

                }else{
                    midTv.setText("公司 :  ");
                    ExtraTv.setText(" ");
                }

                // DeviceNo is appended directly, without the StringUtils fallback used for the
                // other fields.
                bottomTv.setText("设备号 : " + object.DeviceNo);

                ShowImageUtil.setImageSrc("", R.drawable.item_title_img, itemIv);

                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Gson gson = new Gson();
                        Intent in = new Intent(EnterpriseDetailActivity.this, VehicleDetailActivity.class);

                        // Only the plate and device numbers are passed, as a JSON map under the
                        // GlobalConstants keys in the "data" extra, the same extra name this
                        // activity reads in initData.
                        Map<String, Object> data = new HashMap<String, Object>();
                        data.put(GlobalConstants.VEHICLE_NO_KEY, mVehicleList.get(index).VehicleNo);
                        data.put(GlobalConstants.DEVICE_NO_KEY, mVehicleList.get(index).DeviceNo);
                        String extraData = gson.toJson(data);
                        in.putExtra("data", extraData);

                        startActivity(in);
                    }
                });
            }
        };

        mListView.setAdapter(mVehicleAdapter);
    }

    private MyRefreshLoadListView.OnLoadListener mListLoadListener = new MyRefreshLoadListView.OnLoadListener() {
        @Override
        public void onLoad() {
            // Marks this as a load-more query so onFinish calls onLoadComplete on the list.
            mIsLoading = true;

            RequestParams rParams = new RequestParams();

            String postUrl = GlobalUrl.VEHICLE_QUERY_URL;

            List<Integer> departIds = new ArrayList<>();
            departIds.add(Integer.valueOf(mEnterpriseData.BEID));
            rParams.put("DepartmentIds", departIds);
            // mPageIndex already holds the last response's PageIndex plus one, so a response with
            // PageIndex 2 leaves mPageIndex at 3 and this sends 4.
            rParams.put("PageIndex", mPageIndex + 1);
            rParams.put("PageSize", PAGE_SIZE);

            doQueryAction(postUrl, rParams);
        }
    };

    private void doQueryAction(String url, RequestParams rParams ) {
        HttpUtil.postText(this, url, rParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String resultData) {
                Gson gson = new Gson();
                VehicleDetailList result = gson.fromJson(resultData, VehicleDetailList.class);

                // A reported failure passes the server's ReturnCode and Msg to ErrorCodeUtil; a
                // missing ReturnValue or an empty DataList shows "没有找到相关数据" with an empty code
                // instead.
                if(result.IsSuccess){
                    if(result.ReturnValue != null){

                        // Page bookkeeping is updated before the rows are checked, so a successful
                        // but empty page still moves mPageIndex and mTotalPage.
                        mPageIndex = result.ReturnValue.PageIndex + 1;
                        mTotalPage = result.ReturnValue.TotalPages;
                        // Created on the first successful ReturnValue even if its DataList is
                        // empty, so the title then shows a count of 0 taken from the list size.
                        if(mVehicleList == null)   mVehicleList = new ArrayList<VehicleInfoReturnDataList>();
                        if(result.ReturnValue.DataList != null && result.ReturnValue.DataList.length > 0){
                            List<VehicleInfoReturnDataList> list = Arrays.asList(result.ReturnValue.DataList);
                            mVehicleList.addAll(list);
                            if(mVehicleAdapter == null){
                                initVehicleAdapter();
                            }else
                                mVehicleAdapter.notifyDataSetChanged();
                        } else{
                            ErrorCodeUtil.ReturnCodeAction(EnterpriseDetailActivity.this, "", "没有找到相关数据");
                        }

                    }else{
                        ErrorCodeUtil.ReturnCodeAction(EnterpriseDetailActivity.this, "", "没有找到相关数据");
                    }
                }else{
                    ErrorCodeUtil.ReturnCodeAction(EnterpriseDetailActivity.this, result.ReturnCode, result.Msg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String resultData, Throwable throwable) {
                // HTTP or network failures report the exception's message with an empty code.
                ErrorCodeUtil.ReturnCodeAction(EnterpriseDetailActivity.this, "", throwable.getMessage());

            }

            @Override
            public void onFinish() {
                // Runs after both onSuccess and onFailure, so the loading layout is always
                // replaced by the list once a query ends.
                mViewSwitcher.setDisplayedChild(0);
                if (mIsLoading) {
                    mIsLoading = false;
                    mListView.onLoadComplete();
                }
                // Loading more stays enabled only while mPageIndex is below mTotalPage: PageIndex
                // 2 of TotalPages 4 gives 3 < 4, enabled; PageIndex 3 gives 4 < 4, disabled.
                if(mPageIndex < mTotalPage) mListView.setCanLoadByResult(true);
                else mListView.setCanLoadByResult(false);
                CharSequence colorStr = null;
                // Before any successful ReturnValue the list is null and the title shows 0;
                // otherwise it shows the number of rows gathered across all pages, with the count
                // in the orange inner color.
                if(mVehicleList == null){
                    colorStr = ColorPhrase.from("共有{0}个搜索结果").withSeparator("{}").innerColor(0xFFF55D29).outerColor(0xFF333333).format();

                }else{
                    colorStr = ColorPhrase.from("共有{"+ String.valueOf(mVehicleList.size()) + "}个搜索结果").withSeparator("{}")
                            .innerColor(0xFFF55D29).outerColor(0xFF333333).format();
                }
                mListTitle.setText(colorStr);
            }
        });
    }
}
