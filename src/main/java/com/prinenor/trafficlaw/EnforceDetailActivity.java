/*
 * Shows the details of one enforcement record, which arrives as JSON in the "data" extra. onCreate
 * builds the views, parses the record, fills a title/content list and a photo grid, then posts a
 * vehicle query and keeps the first result it returns. A ViewSwitcher shows a loading layout until
 * that request finishes. If the extras or the parsed record are null, none of these steps after
 * initView run and the loading layout stays shown. mEnforceDataInfo and mVehicleDetailInfo are
 * read by the plate row's click text and the title's right text, which open VehicleDetailActivity
 * and HistoryMapActivity.
 */
package com.prinenor.trafficlaw;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.prinenor.trafficlaw.adapter.MyBaseAdapter;
import com.prinenor.trafficlaw.data.detailvehicle.VehicleDetailList;
import com.prinenor.trafficlaw.data.detailvehicle.VehicleInfoReturnDataList;
import com.prinenor.trafficlaw.data.dict.DictAppData;
import com.prinenor.trafficlaw.data.enforce.EnfattData;
import com.prinenor.trafficlaw.data.enforce.EnforceDataList;
import com.prinenor.trafficlaw.utils.HttpUtil;
import com.prinenor.trafficlaw.utils.MathUtils;
import com.prinenor.trafficlaw.utils.MyImageLoaderListener;
import com.prinenor.trafficlaw.utils.ShowImageUtil;
import com.prinenor.trafficlaw.utils.StringUtils;
import com.prinenor.trafficlaw.utils.TitleUtil;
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
 * 违章信息详情界面
 *
 */

public class EnforceDetailActivity extends MyBaseFragmentActivity {

    private TitleUtil mTitleUtil;
    private ViewSwitcher mViewSwitcher;

    /**
     * Rows for the info list, each a map with the keys "title", "content" and "enableBtn"; built
     * once in initData and handed to the list adapter.
     */
    private List<Map<String, Object>> mAdapterDataList;
    private EnforceDataList mEnforceDataInfo;
    private MyBaseAdapter mContentAdapter;
    private View mContentView;
    private ListView mListView;
    private GridView mGridView;
    private DictAppData mDictAppData;
    /**
     * Passed to every grid image load so that the loaded bitmaps can be released together in
     * onDestroy.
     */
    private MyImageLoaderListener mImageLoderListener;
    /**
     * First vehicle returned by the vehicle query; stays null until a successful response with at
     * least one entry, and both click handlers check for that.
     */
    private VehicleInfoReturnDataList mVehicleDetailInfo;
    /**
     * Fixed-size list view over the record's enfattList array; set only when that array has
     * elements.
     */
    private List<EnfattData> mImgList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enforce_detail);
        Intent in = getIntent();
        Bundle inExtra = in.getExtras();
        // Created before initData, because initGridAdapter inside initData hands this listener to
        // each image load.
        mImageLoderListener = new MyImageLoaderListener();
        // Must run before initData and initAdapter, since they attach adapters to mGridView and
        // mListView, which are found here.
        initView();
        if (inExtra != null) {
            Gson gson = new Gson();
            // Gson returns null for a null string, so a missing "data" extra leaves
            // mEnforceDataInfo null and skips the steps below.
            mEnforceDataInfo = gson.fromJson(inExtra.getString("data"), EnforceDataList.class);
            if (mEnforceDataInfo != null) {
                initData();
                initAdapter();
                getVehicleDetailInfo();
            }
        }
    }

    /**
     * 获取车辆信息
     */
    private void getVehicleDetailInfo() {
        RequestParams rParams = new RequestParams();
        // Looks up the vehicle by the record's plate number; page 1 with size 1 asks for at most
        // one match.
        rParams.put("VehicleNo", mEnforceDataInfo.vehicleNo);
        rParams.put("PageIndex", 1);
        rParams.put("PageSize", 1);
        HttpUtil.postText(this, GlobalUrl.VEHICLE_QUERY_URL, rParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String resultData) {
                Gson gson = new Gson();
                VehicleDetailList result = gson.fromJson(resultData, VehicleDetailList.class);
                // Only a successful response with a non-empty DataList is used; otherwise
                // mVehicleDetailInfo keeps its previous value.
                if (result.IsSuccess && result.ReturnValue != null && result.ReturnValue.DataList != null && result.ReturnValue.DataList.length > 0) {
                    if (result.ReturnValue.DataList.length > 0) {
                        List<VehicleInfoReturnDataList> list = Arrays.asList(result.ReturnValue.DataList);
                        // Only the first entry is kept, so extra matches are ignored.
                        mVehicleDetailInfo = list.get(0);
                    }
                }
            }

            // A failed request leaves mVehicleDetailInfo null, so the click handlers send only the
            // plate number.
            @Override
            public void onFailure(int statusCode, Header[] headers, String resultData, Throwable throwable) {
            }

            @Override
            public void onFinish() {
                // Child 0 is the content view added first in initView; loopj calls onFinish after
                // both success and failure, so the loading layout is replaced either way.
                mViewSwitcher.setDisplayedChild(0);
            }
        });
    }

    private void initView() {
        mTitleUtil = new TitleUtil(this);
        mTitleUtil.setCenterTvText("违章信息");
        mTitleUtil.setLeftIvClickListener(null);

        // This second TitleUtil replaces the first reference and also shows the right-hand "轨迹"
        // text wired to mTitleRightClickListener.
        mTitleUtil = new TitleUtil(this);
        mTitleUtil.setLeftIvClickListener(null);
        mTitleUtil.setCenterTvText("违章信息");
        mTitleUtil.showRightText(true);
        mTitleUtil.setRightTvText("轨迹");
        mTitleUtil.setRightTvClickListener(mTitleRightClickListener);
        mViewSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher);
        mContentView = getLayoutInflater().inflate(R.layout.enforce_detail_content, null);
        mListView = (ListView) mContentView.findViewById(R.id.info_list);
        mGridView = (GridView) mContentView.findViewById(R.id.img_grid);
        // Transparent cache hint and no divider, so rows draw without a background flash or
        // separator lines.
        mListView.setCacheColorHint(Color.argb(0, 0, 0, 0));
        mListView.setDividerHeight(0);
        // Order matters: the content view becomes child 0 and the loading layout child 1.
        mViewSwitcher.addView(mContentView);
        mViewSwitcher.addView(getLayoutInflater().inflate(R.layout.animation_loading_layout, null));
        // Switches to child 1, the loading layout, which stays shown until the vehicle request
        // finishes.
        mViewSwitcher.showNext();
        mDictAppData = MyApplication.getApp().getDictData();
    };

    private void initData() {
        // Rows are added in display order; most values go through StringUtils.getVauleString with
        // " " as the second argument.
        mAdapterDataList = new ArrayList<>();

        Map<String, Object> map = new HashMap<>();
        map.put("title", "车牌号 :");
        map.put("content", StringUtils.getVauleString(mEnforceDataInfo.vehicleNo, " "));
        // The plate row is the only one with enableBtn true, so only its click text is shown by
        // bindView.
        map.put("enableBtn", true);
        mAdapterDataList.add(map);

        Map<String, Object> map1 = new HashMap<>();
        map1.put("title", "区域 :");
        map1.put("content", StringUtils.getVauleString(mEnforceDataInfo.regionName, " "));
        map1.put("enableBtn", false);
        mAdapterDataList.add(map1);

        Map<String, Object> map2 = new HashMap<>();
        map2.put("title", "车辆颜色 :");
        map2.put("content", StringUtils.getVauleString(mEnforceDataInfo.vehicleColor, " "));
        map2.put("enableBtn", false);
        mAdapterDataList.add(map2);

        Map<String, Object> map3 = new HashMap<>();
        map3.put("title", "车辆品牌 :");
        map3.put("content", StringUtils.getVauleString(mEnforceDataInfo.vehicleType, " "));
        map3.put("enableBtn", false);
        mAdapterDataList.add(map3);

        Map<String, Object> map4 = new HashMap<>();
        map4.put("title", "车主 :");
        map4.put("content", StringUtils.getVauleString(mEnforceDataInfo.vehicleOwner, " "));
        map4.put("enableBtn", false);
        mAdapterDataList.add(map4);

        Map<String, Object> map5 = new HashMap<>();
        map5.put("title", "当事人 :");
        map5.put("content", StringUtils.getVauleString(mEnforceDataInfo.eventPerson, " "));
        map5.put("enableBtn", false);
        mAdapterDataList.add(map5);

        Map<String, Object> map6 = new HashMap<>();
        map6.put("title", "执法人 :");
        map6.put("content", StringUtils.getVauleString(mEnforceDataInfo.enforcePerson, " "));
        map6.put("enableBtn", false);
        mAdapterDataList.add(map6);

        Map<String, Object> map7 = new HashMap<>();
        map7.put("title", "公司名称 :");
        // A null Enterprise object gives a single-space content rather than a lookup on null.
        if(mEnforceDataInfo.Enterprise != null){
            map7.put("content",  StringUtils.getVauleString(mEnforceDataInfo.Enterprise.EnterpriseName, " "));
        }else{
            map7.put("content", " ");
        }
        map7.put("enableBtn", false);
        mAdapterDataList.add(map7);

        map7 = new HashMap<>();
        map7.put("title", "密闭状态 :");
        // Maps the closed-state code to text: "0" gives 未知, "1" gives 未密闭, "2" gives 密闭, and an
        // unlisted code such as "5" is shown as is; values rejected by MathUtils.isStringLegal
        // show 未录入.
        if (!MathUtils.isStringLegal(mEnforceDataInfo.unclosedTypeStr)) {
            map7.put("content", "未录入");
        } else if (mEnforceDataInfo.unclosedTypeStr.equals("0")) {
            map7.put("content", "未知");
        } else if (mEnforceDataInfo.unclosedTypeStr.equals("1")) {
            map7.put("content", "未密闭");
        } else if (mEnforceDataInfo.unclosedTypeStr.equals("2")) {
            map7.put("content", "密闭");
        } else {
            map7.put("content", mEnforceDataInfo.unclosedTypeStr);
        }
        map7.put("enableBtn", false);
        mAdapterDataList.add(map7);

        Map<String, Object> map8 = new HashMap<>();
        map8.put("title", "案件等级 :");
        map8.put("content", StringUtils.getVauleString(mEnforceDataInfo.eventRankStr, " "));
        map8.put("enableBtn", false);
        mAdapterDataList.add(map8);

        Map<String, Object> map9 = new HashMap<>();
        map9.put("title", "案件类型 :");
        map9.put("content", StringUtils.getVauleString(mEnforceDataInfo.eventTypeStr, " "));
        map9.put("enableBtn", false);
        mAdapterDataList.add(map9);

        Map<String, Object> map10 = new HashMap<>();
        map10.put("title", "违规时间 :");
        if (mEnforceDataInfo.eventTime != null) {
            // Every "T" in the time string becomes a space, turning a date-T-time value into "date
            // time" for display.
            map10.put("content", StringUtils.getVauleString(mEnforceDataInfo.eventTime.replace("T", " "), " "));
        } else {
            map10.put("content", " ");
        }
        map10.put("enableBtn", false);
        mAdapterDataList.add(map10);

        Map<String, Object> map11 = new HashMap<>();
        map11.put("title", "违法地点 :");
        map11.put("content", StringUtils.getVauleString(mEnforceDataInfo.eventAddr, " "));
        map11.put("enableBtn", false);
        mAdapterDataList.add(map11);

        Map<String, Object> map12 = new HashMap<>();
        map12.put("title", "处罚种类  :");
        map12.put("content", StringUtils.getVauleString(mEnforceDataInfo.pulishTypeStr, " "));
        map12.put("enableBtn", false);
        mAdapterDataList.add(map12);

        map7 = new HashMap<>();
        map7.put("title", "事由 :");
        map7.put("content", StringUtils.getVauleString(mEnforceDataInfo.eventDesc, " "));
        map7.put("enableBtn", false);
        mAdapterDataList.add(map7);

        /***照片信息**/
        if (mEnforceDataInfo.enfattList != null && mEnforceDataInfo.enfattList.length > 0) {
            mImgList = Arrays.asList(mEnforceDataInfo.enfattList);
            initGridAdapter();
        }
    }

    @Override
    public void onDestroy() {
        // 清空在内存中的照片
        if (mImageLoderListener != null) {
            // Frees the bitmaps gathered while the grid images loaded, before the activity is torn
            // down.
            mImageLoderListener.clearBitmaps();
        }
        super.onDestroy();
    }
    private void initGridAdapter() {
        // One grid cell per attachment; each cell loads its attachmentHttpUrl with image_temp as
        // the placeholder and registers the bitmap with mImageLoderListener.
        MyBaseAdapter<EnfattData> gridAdapter = new MyBaseAdapter<EnfattData>(this, R.layout.enforce_detail_grid_item, mImgList) {

            @Override
            public void bindView(ContentViewHolder holder, EnfattData object, int position) {
                ImageView gridview = (ImageView) holder.getChildView(R.id.item_image);
                ShowImageUtil.setImageNoCatchWithListener(object.attachmentHttpUrl, R.drawable.image_temp, gridview, mImageLoderListener);
            }
        };
        mGridView.setAdapter(gridAdapter);
    }

    private void initAdapter() {
        // The first call creates and attaches the adapter; any later call only refreshes the rows
        // already bound.
        if (mContentAdapter == null) {
            mContentAdapter = new MyBaseAdapter<Map<String, Object>>(this, R.layout.vehicle_simple_detail_list_item, mAdapterDataList) {
                @Override
                public void bindView(ContentViewHolder holder, Map<String, Object> object, int position) {
                    TextView titleTv = (TextView) holder.getChildView(R.id.title);
                    TextView contentTv = (TextView) holder.getChildView(R.id.content);
                    TextView bottomTv = (TextView) holder.getChildView(R.id.click_text);
                    titleTv.setText(object.get("title").toString());
                    contentTv.setText(object.get("content").toString());
                    // Unboxing the flag is safe here because every row built in initData sets
                    // "enableBtn".
                    if ((Boolean) object.get("enableBtn")) {
                        bottomTv.setVisibility(View.VISIBLE);
                    } else {
                        bottomTv.setVisibility(View.GONE);
                    }
                    // The listener is attached on every row but can only be clicked on the plate
                    // row, the only one where the text is visible.
                    bottomTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A plate number rejected by MathUtils.isStringLegal makes the click
                            // do nothing.
                            if (MathUtils.isStringLegal(mEnforceDataInfo.vehicleNo)) {
                                Gson gson = new Gson();
                                Intent in = new Intent(EnforceDetailActivity.this, VehicleDetailActivity.class);
                                Map<String, Object> data = new HashMap<>();
                                // When the vehicle query succeeded, its plate and device number
                                // are sent; otherwise only the record's plate is sent.
                                if(mVehicleDetailInfo != null){
                                    data.put(GlobalConstants.VEHICLE_NO_KEY, mVehicleDetailInfo.VehicleNo);
                                    data.put(GlobalConstants.DEVICE_NO_KEY, mVehicleDetailInfo.DeviceNo);
                                }else{
                                    data.put(GlobalConstants.VEHICLE_NO_KEY, mEnforceDataInfo.vehicleNo);
                                }
                                // The key map travels as JSON under "data", the same extra name
                                // this activity reads in onCreate.
                                in.putExtra("data", gson.toJson(data));
                                startActivity(in);
                            }
                        }
                    });

                }
            };
            mListView.setAdapter(mContentAdapter);

        } else {
            mContentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the history map for the record's plate; the device number is added only when the
     * vehicle query has already succeeded.
     */
    private View.OnClickListener mTitleRightClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Does nothing when the plate number fails MathUtils.isStringLegal, so no map screen
            // opens without a plate.
            if (MathUtils.isStringLegal(mEnforceDataInfo.vehicleNo)) {
                Intent in = new Intent(EnforceDetailActivity.this, HistoryMapActivity.class);
                Map<String, Object> data = new HashMap<>();
                data.put(GlobalConstants.VEHICLE_NO_KEY, mEnforceDataInfo.vehicleNo);
                if(mVehicleDetailInfo != null){
                    data.put(GlobalConstants.DEVICE_NO_KEY, mVehicleDetailInfo.DeviceNo);
                }
                in.putExtra("data", new Gson().toJson(data));
                startActivity(in);
            }
            ;
        }
    };
}
