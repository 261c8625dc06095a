/*
 * Shows a fixed list of labelled vehicle and case fields in a ListView, one row per map holding
 * "title", "content" and "enableBtn". onCreate builds these rows before initView, so the adapter
 * is created with an already filled list. Only rows whose enableBtn is true show a clickable text,
 * and that text opens VehicleDetailActivity. The title bar's right text opens HistoryMapActivity.
 * Neither launch passes any extra, so VehicleDetailActivity opens with null data and its no-plate
 * title.
 */
package com.prinenor.trafficlaw;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prinenor.trafficlaw.adapter.MyBaseAdapter;
import com.prinenor.trafficlaw.utils.TitleUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VehicleSimpleDetailActivity extends MyBaseFragmentActivity {

    private TitleUtil mTitleUtil;
    private MyBaseAdapter mContentAdapter;
    private ListView mListView;
    /**
     * Every row map must hold non-null "title" and "content" values and a Boolean "enableBtn".
     * bindView calls toString and unboxes these values with no checks, so a missing entry throws
     * NullPointerException while binding.
     */
    private List<Map<String, Object>> mAdapterDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_simple_detail);
        initData();
        initView();
    }

    private void initData() {
        // Rows appear in the order they are added, and only this first row, the plate number, has
        // enableBtn set to true.
        mAdapterDataList = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("title", "车牌号 :");
        map.put("content", "鄂A123456");
        map.put("enableBtn", true);
        mAdapterDataList.add(map);

        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("title", "车辆颜色 :");
        map1.put("content", "黑色");
        map1.put("enableBtn", false);
        mAdapterDataList.add(map1);

        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("title", "车辆品牌 :");
        map2.put("content", "奔驰");
        map2.put("enableBtn", false);
        mAdapterDataList.add(map2);

        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("title", "车主 :");
        map3.put("content", "李四");
        map3.put("enableBtn", false);
        mAdapterDataList.add(map3);

        Map<String, Object> map4 = new HashMap<String, Object>();
        map4.put("title", "当事人 :");
        map4.put("content", "张三");
        map4.put("enableBtn", false);
        mAdapterDataList.add(map4);

        Map<String, Object> map5 = new HashMap<String, Object>();
        map5.put("title", "执法人 :");
        map5.put("content", "王五");
        map5.put("enableBtn", false);
        mAdapterDataList.add(map5);

        Map<String, Object> map6 = new HashMap<String, Object>();
        map6.put("title", "公司名称 :");
        map6.put("content", "示例运输公司");
        map6.put("enableBtn", false);
        mAdapterDataList.add(map6);

        Map<String, Object> map7 = new HashMap<String, Object>();
        map7.put("title", "载重 :");
        map7.put("content", "0.1");
        map7.put("enableBtn", false);
        mAdapterDataList.add(map7);

        Map<String, Object> map8 = new HashMap<String, Object>();
        map8.put("title", "密闭状态 :");
        map8.put("content", "密闭");
        map8.put("enableBtn", false);
        mAdapterDataList.add(map8);

        Map<String, Object> map9 = new HashMap<String, Object>();
        map9.put("title", "案件等级 :");
        map9.put("content", "一般案件");
        map9.put("enableBtn", false);
        mAdapterDataList.add(map9);

        Map<String, Object> map10 = new HashMap<String, Object>();
        map10.put("title", "案件类型 :");
        map10.put("content", "超载");
        map10.put("enableBtn", false);
        mAdapterDataList.add(map10);

        Map<String, Object> map11 = new HashMap<String, Object>();
        map11.put("title", "违规时间 :");
        map11.put("content", "2016-04-03 05：06：23");
        map11.put("enableBtn", false);
        mAdapterDataList.add(map11);

        Map<String, Object> map12 = new HashMap<String, Object>();
        map12.put("title", "违法地点 :");
        map12.put("content", "武大科技园");
        map12.put("enableBtn", false);
        mAdapterDataList.add(map12);

        Map<String, Object> map13 = new HashMap<String, Object>();
        map13.put("title", "处罚种类  :");
        map13.put("content", "黑色");
        map13.put("enableBtn", false);
        mAdapterDataList.add(map13);

        Map<String, Object> map14 = new HashMap<String, Object>();
        map14.put("title", "事由 :");
        map14.put("content", "渣土超重");
        map14.put("enableBtn", false);
        mAdapterDataList.add(map14);
    }

    private void initView() {
        mTitleUtil = new TitleUtil(this);
        mTitleUtil.setLeftIvClickListener(null);
        mTitleUtil.setCenterTvText("车辆信息");
        mTitleUtil.showRightText(true);
        mTitleUtil.setRightTvText("轨迹");
        mTitleUtil.setRightTvClickListener(mTitleRightClickListener);

        mListView = (ListView) findViewById(R.id.list_view);
        // A divider height of zero removes the gap and line between rows.
        mListView.setDividerHeight(0);

        initAdapter();
    }

    /**
     * The adapter is created and attached only once. A later call only notifies it, and it keeps
     * reading the same mAdapterDataList, so row changes must be made in that list before calling.
     */
    private void initAdapter() {
        if (mContentAdapter == null) {
            mContentAdapter = new MyBaseAdapter<Map<String, Object>>(this,
                    R.layout.vehicle_simple_detail_list_item,
                    mAdapterDataList) {
                @Override
                public void bindView(ContentViewHolder holder, Map<String, Object> object, int position) {
                    TextView titleTv = (TextView) holder.getChildView(R.id.title);
                    TextView contentTv = (TextView) holder.getChildView(R.id.content);
                    TextView bottomTv = (TextView) holder.getChildView(R.id.click_text);
                    titleTv.setText(object.get("title").toString());
                    contentTv.setText(object.get("content").toString());
                    // Visibility is set in both branches, so each binding fixes the link's state
                    // from its own row rather than leaving an earlier state. GONE also removes the
                    // link's space from the row.
                    if ((boolean) object.get("enableBtn")){
                        bottomTv.setVisibility(View.VISIBLE);
                    }else {
                        bottomTv.setVisibility(View.GONE);
                    }
                    // The listener is attached on every row, but a GONE view takes no clicks, so
                    // with the data above only the plate row can open the detail screen.
                    bottomTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // No "data" extra is added, so VehicleDetailActivity's initData leaves
                            // mIntentData null and its track button then shows its error message.
                            Intent in = new Intent(VehicleSimpleDetailActivity.this,VehicleDetailActivity.class);
                            startActivity(in);
                        }
                    });
                }
            };
            mListView.setAdapter(mContentAdapter);
        } else {
            mContentAdapter.notifyDataSetChanged();
        }
    }

    /** ------------------------------------- View Click Listener --------------------------------- */

    private View.OnClickListener mTitleRightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the track map with no extras, unlike VehicleDetailActivity, which passes the
            // vehicle and device numbers as JSON.
            Intent in = new Intent(VehicleSimpleDetailActivity.this,HistoryMapActivity.class);
            startActivity(in);
        }
    };

    /** ------------------------------------- Click Listener end --------------------------------- */
}
