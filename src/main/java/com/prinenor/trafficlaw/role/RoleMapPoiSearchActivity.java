/*
 * Lets the user search for places in the stored location's city with the AMap POI search, and
 * returns the chosen place to the caller. Typing, or tapping one of twelve preset keywords that
 * fills the text box, resets paging, clears the list and starts an asynchronous query. Scrolling
 * to the bottom requests the next page through the same query path. Each reply appends its POIs to
 * mPoiInfoList, advances mPageNum and tells the list whether more pages remain. Tapping a result
 * sets RESULT_OK with the POI's id, title, area name and coordinates, then finishes the activity.
 */
package com.prinenor.trafficlaw.role;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.prinenor.trafficlaw.MyApplication;
import com.prinenor.trafficlaw.MyBaseFragmentActivity;
import com.prinenor.trafficlaw.R;
import com.prinenor.trafficlaw.adapter.MyBaseAdapter;
import com.prinenor.trafficlaw.view.MyRefreshLoadListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图搜索地点
 */
public class RoleMapPoiSearchActivity extends MyBaseFragmentActivity{

    private GridView mGridView;
    private List<String> mGridList;
    private MyBaseAdapter mGridAdapter;

    private EditText mEditText;
    private ImageView mBackImg;
    private MyRefreshLoadListView mListView;

    /**
     * The next page to request. It starts at 1, is reset to 1 on every text change, and advances
     * only when a reply brings results.
     */
    private int mPageNum=1;
    /**
     * Page count from the latest reply. It is static, so all instances of this activity share it.
     */
    private static int mTotalPageNum=1;
    /**
     * Number of results requested per page.
     */
    private static final int PAGE_CAPACITY=15;
    /**
     * Holds the most recent query so that incoming replies can be compared against it.
     */
    private PoiSearch.Query mQuery;
    private List<PoiItem> mPoiInfoList;
    private MyBaseAdapter mPoiListAdapter;
    private PoiSearch mPoiSearch;
    /**
     * Read from the application's stored location. When it is null, poiSearchStart sends no
     * request at all.
     */
    private AMapLocation mAMapLocation=null;
    /**
     * 获取POI信息回调
     */
    private PoiSearch.OnPoiSearchListener poiListener=new PoiSearch.OnPoiSearchListener() {
        @Override
        public void onPoiSearched(PoiResult result,int errorNo){
            // A reply to an earlier query, whose text has since changed, is dropped.
            if (result!=null && !mQuery.equals(result.getQuery())){
                return;
            }
            // An empty or null result adds nothing and ends the loading; otherwise loading
            // continues while mPageNum is not past the last page.
            if(result!=null && result.getPois()!=null && result.getPois().size()>0){
                mTotalPageNum=result.getPageCount();
                for (int i=0;i<result.getPois().size();i++){
                    mPoiInfoList.add(result.getPois().get(i));
                }
                mPageNum++;
                if(mPoiListAdapter!=null) {
                    mPoiListAdapter.notifyDataSetChanged();
                }else {
                    // The list adapter is created lazily, on the first reply that has results.
                    initPoiInfoAdapter();
                }
            }else {
                // A page count of zero makes the check below fail, so further loading is switched
                // off.
                mTotalPageNum=0;
            }
            mListView.onLoadComplete();
            // For example, a reply to page 1 with a page count of 3 leaves mPageNum at 2, and 2 <=
            // 3 keeps loading enabled. After page 3, mPageNum is 4 and loading stops.
            if (mPageNum<=mTotalPageNum){
                mListView.setCanLoadByResult(true);
            }else {
                mListView.setCanLoadByResult(false);
            }
        }

        @Override
        public void onPoiItemSearched(PoiItem poiItem,int errorNo){
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.role_activity_map_poi_search);

        mGridView=(GridView) findViewById(R.id.default_poi_grid);
        mEditText=(EditText) findViewById(R.id.search_et);
        mBackImg=(ImageView) findViewById(R.id.back_iv);
        mListView=(MyRefreshLoadListView) findViewById(R.id.listview_poi);
        initData();
    }

    private void initData(){
        mAMapLocation=MyApplication.getApp().getAppDBLocation();
        mPoiInfoList=new ArrayList<>();
        mGridList=new ArrayList<>();
        // Twelve preset keywords for the grid. Tapping one only sets the text, and the text
        // watcher turns that into a search.
        mGridList.add("地铁");
        mGridList.add("公交站");
        mGridList.add("医院");
        mGridList.add("加油站");
        mGridList.add("超市");
        mGridList.add("快捷酒店");
        mGridList.add("银行");
        mGridList.add("电影院");
        mGridList.add("学校");
        mGridList.add("商场");
        mGridList.add("小区");
        mGridList.add("餐馆");
        initGridAdapter();
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                RoleMapPoiSearchActivity.this.finish();
            }
        });
        mEditText.addTextChangedListener(new EditChangedListener());
        mListView.setOnLoadListener(mListLoadListener);
    }

    /**
     * 初始化默认地点适配器
     */
    private void initGridAdapter(){
        if(mGridAdapter==null){
            mGridAdapter=new MyBaseAdapter<String>(this,R.layout.default_poi_grid_item,mGridList) {
                @Override
                public void bindView(ContentViewHolder holder,final String object,int position){
                    TextView itemTv=(TextView) holder.getChildView(R.id.item_poi);
                    View lineView=holder.getChildView(R.id.divider_line);
                    // Positions 0, 4 and 8 hide their divider line and all other positions show
                    // it, so every fourth cell, starting with the first, has none.
                    if (position%4==0){
                        lineView.setVisibility(View.GONE);
                    }else{
                        lineView.setVisibility(View.VISIBLE);
                    }
                    itemTv.setText(object);
                    holder.getItemView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v){
                            // Setting the text fires EditChangedListener, which restarts paging
                            // and searches for this keyword.
                            mEditText.setText(object);
                        }
                    });
                }
            };
            mGridView.setAdapter(mGridAdapter);
        }else{
            mGridAdapter.notifyDataSetChanged();
        }
    }
    /**
     * 初始化列表
     */
    private void initPoiInfoAdapter(){
        if(mPoiListAdapter==null){
            mPoiListAdapter=new MyBaseAdapter<PoiItem>(this,R.layout.poi_list_item,mPoiInfoList) {
                @Override
                public void bindView(ContentViewHolder holder,final PoiItem object,int position){
                    TextView mItemTitle=(TextView) holder.getChildView(R.id.item_title);
                    TextView mItemDetail=(TextView) holder.getChildView(R.id.item_detail);
                    if (object!=null){
                        // The title is PoiItem.toString(), and the same string is returned to the
                        // caller as Title.
                        mItemTitle.setText(object.toString());
                        mItemDetail.setText(object.getAdName());
                    }else {
                        mItemTitle.setText("--");
                        mItemDetail.setText("--");
                    }
                    holder.getItemView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v){
                            Intent intent=new Intent();
                            intent.putExtra("PoiId",object.getPoiId());
                            intent.putExtra("Title",object.toString());
                            intent.putExtra("AdName",object.getAdName());
                            // The coordinates come from getLatLonPoint() and are returned as
                            // separate Lat and Lon doubles.
                            intent.putExtra("Lat",object.getLatLonPoint().getLatitude());
                            intent.putExtra("Lon",object.getLatLonPoint().getLongitude());
                            setResult(RESULT_OK,intent);
                            RoleMapPoiSearchActivity.this.finish();
                        }
                    });
                }
            };
            mListView.setAdapter(mPoiListAdapter);
        }else {
            mPoiListAdapter.notifyDataSetChanged();
        }
    }
    /**
     * 执行POI搜索
     */
    private void poiSearchStart(){
        // The search is limited to the stored location's city, with an empty type filter. Each
        // call builds a new Query and PoiSearch from the current text and mPageNum, and the reply
        // arrives in poiListener.
        if (mAMapLocation!=null){
            mQuery=new PoiSearch.Query(mEditText.getText().toString(),"",mAMapLocation.getCity());
            mQuery.setPageNum(mPageNum);
            mQuery.setPageSize(PAGE_CAPACITY);
            mPoiSearch=new PoiSearch(this,mQuery);
            mPoiSearch.setOnPoiSearchListener(poiListener);
            mPoiSearch.searchPOIAsyn();
        }
    }
    /**
     * 文本输入框监听
     */
    private class EditChangedListener implements TextWatcher{
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s,int start,int count,int after){
            temp=s;
        }

        @Override
        public void onTextChanged(CharSequence s,int start,int before,int count){
        }

        @Override
        public void afterTextChanged(Editable s){
            // Every edit restarts paging from page 1 and empties the list before anything else
            // happens.
            mPageNum=1;
            mTotalPageNum=1;
            // Empty text sends no request: the list stays empty, and loading is marked finished
            // and disabled.
            if (s.length()==0){
                mPoiInfoList.clear();
                if (mPoiListAdapter!=null){
                    mPoiListAdapter.notifyDataSetChanged();
                }
                mListView.onLoadComplete();
                mListView.setCanLoadByResult(false);
            }else{
                mPoiInfoList.clear();
                if (mPoiListAdapter!=null){
                    mPoiListAdapter.notifyDataSetChanged();
                }
                poiSearchStart();
            }
        }
    }

    /**
     * 监听列表滚动到底部
     */
    private MyRefreshLoadListView.OnLoadListener mListLoadListener=new MyRefreshLoadListView.OnLoadListener() {
        @Override
        public void onLoad(){
            // Fetches the page in mPageNum using the current text, and the results are appended to
            // the existing list.
            poiSearchStart();
        }
    };

}
