/*
 * Lets the user pick a place from a paged list of AMap POI search results and hands the chosen
 * name and district back to the caller as the activity result. The location loaded in initData
 * drives every query. When the search box is empty, a fixed keyword list is searched near that
 * location; otherwise the typed text is searched across its city. Each query is sent
 * asynchronously by poiSearchStart. The shared listener appends each reply to mListData, which is
 * the same list the adapter shows. It also advances mPageNum and enables or disables further
 * loading on the list view.
 */
package com.prinenor.trafficlaw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.prinenor.trafficlaw.utils.MathUtils;
import com.prinenor.trafficlaw.utils.TitleUtil;
import com.prinenor.trafficlaw.view.MyRefreshLoadListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapPoiListActivity extends MyBaseActivity {
	private EditText mPoiSearchEt;
	/**
	 * mPageNum is the next page to request and starts at 1; mPoiType chooses between the nearby
	 * keyword search and the city-wide text search.
	 */
	private int mPageNum = 1,mPoiType = POI_TYPE_NEARBY;;
	private MyRefreshLoadListView mPoiListView;
	private PoiListAdapter mPoiListAdapter;
	private List<Map<String, Object>> mListData;
	private PoiSearch mPoiSearch;
	private PoiSearch.Query mQuery;
	private AMapLocation mAMapLocation = null;
	/**
	 * Static, so the count is shared by every instance of this screen; each reply compares it with
	 * mPageNum to decide whether more pages can be loaded.
	 */
	private static int mTotalPageNum = 0;//搜索引擎返回的数据总页数
	private static final int PAGE_CAPACITY = 10,POI_TYPE_NEARBY = 0,POI_TYPE_CITY = 1;
	private TitleUtil mTitleUtil;
	/**
	 * Pipe-separated keywords, used only by the nearby search when the search box is empty.
	 */
	private String mKeyWorkString = "大道|路|小区|超市|机关单位|学校|电影院|餐馆|饭店|公司|工地";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poi_list);
		// initData must run before initView, because the adapter wraps mListData and the first
		// search reads mAMapLocation.
		initData();
		initView();
	}
	
	private void initView(){
		mTitleUtil = new TitleUtil(this);
		mTitleUtil.setCenterTvText("搜索位置");
		mPoiSearchEt = (EditText) findViewById(R.id.search_et);
		mPoiListView = (MyRefreshLoadListView) findViewById(R.id.listview_poi);
		mPoiListView.setOnLoadListener(mListLoadListener);
		mPoiListAdapter = new PoiListAdapter(this, mListData);
		mPoiListView.setAdapter(mPoiListAdapter);
		mPoiListView.setOnItemClickListener(mOnListItemClick);
		mPoiSearchEt.addTextChangedListener(new EditChangedListener());
		// The first search starts only if a stored location exists and its address passes
		// MathUtils.isStringLegal; otherwise the list stays empty until text is typed.
		if (mAMapLocation != null && MathUtils.isStringLegal(mAMapLocation.getAddress())) {
			poiSearchStart();
		}
	}
	private void poiSearchStart(){
		// Both searches need the stored location, as initView does.
		if (mAMapLocation == null) {
			return;
		}
		// Each branch builds a fresh Query and PoiSearch for page mPageNum with PAGE_CAPACITY
		// results. The listener compares that Query against replies to drop stale ones.
		if (mPoiType == POI_TYPE_NEARBY) {
			mQuery = new PoiSearch.Query(mKeyWorkString, "", mAMapLocation.getCity());
			mQuery.setPageNum(mPageNum);
			mQuery.setPageSize(PAGE_CAPACITY);
			mPoiSearch = new PoiSearch(this, mQuery);
			mPoiSearch.setOnPoiSearchListener(poiListener);
			// Limits the nearby search to a 10000-metre circle around the stored coordinates; the
			// city branch sets no bound.
			mPoiSearch.setBound(
					new PoiSearch.SearchBound(
							new LatLonPoint(mAMapLocation.getLatitude(), mAMapLocation.getLongitude()), 10000, true));
			mPoiSearch.searchPOIAsyn();
		}else {
			mQuery = new PoiSearch.Query(mPoiSearchEt.getText().toString(), "", mAMapLocation.getCity());
			mQuery.setPageNum(mPageNum);
			mQuery.setPageSize(PAGE_CAPACITY);
			mPoiSearch = new PoiSearch(this, mQuery);
			mPoiSearch.setOnPoiSearchListener(poiListener);
			mPoiSearch.searchPOIAsyn();
		}
	}
	
	private void initData(){
		mAMapLocation = MyApplication.getApp().getAppDBLocation();
		mListData = new ArrayList<Map<String,Object>>();
	}
	
	private AdapterView.OnItemClickListener mOnListItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adv, View v, int item_pos, long index) {
			Intent in = new Intent();
			Bundle data = new Bundle();
			// The list view position is reduced by one before indexing mListData. The item's name
			// is returned as poi_address and its district name as district.
			data.putString("poi_address",mListData.get(item_pos-1).get("name").toString());
			data.putString("district" ,mListData.get(item_pos-1).get("address").toString());
			in.putExtras(data);
			setResult(RESULT_OK, in);
			MapPoiListActivity.this.finish();
		}
	};
	
	private MyRefreshLoadListView.OnLoadListener mListLoadListener = new MyRefreshLoadListView.OnLoadListener() {
		@Override
		public void onLoad() {
			// A load request repeats the current mode's query for the next page, mPageNum.
			poiSearchStart();
		}
	};
	
	private PoiSearch.OnPoiSearchListener poiListener = new PoiSearch.OnPoiSearchListener() {
		@Override
		public void onPoiSearched(PoiResult result, int rCode) {
			// A reply to an earlier query, whose text has since changed, is dropped.
			if (result != null && !mQuery.equals(result.getQuery())) {
				return;
			}
			if (result != null && result.getPois().size() > 0) {
				mTotalPageNum = result.getPageCount();
				// Results are appended, not replaced, so the loaded pages stack up in one list
				// until the search text changes.
				for(int i = 0;i < result.getPois().size();i++){
					Map<String, Object> mapdata = new HashMap<String, Object>();
					mapdata.put("name",result.getPois().get(i).toString());
					mapdata.put("address",result.getPois().get(i).getAdName());
					mListData.add(mapdata);
				}
				// Example: after page 1 of a 3-page reply, mPageNum becomes 2, and 2 <= 3 keeps
				// loading enabled. After page 3 it becomes 4 and loading is switched off.
				mPageNum += 1;
			}else {
				// A null or empty reply sets the page total to 0; because mPageNum is at least 1,
				// loading is then disabled.
				mTotalPageNum = 0;
				if (mPoiListAdapter != null) {
					mPoiListAdapter.notifyDataSetChanged();
				}
			}
			mPoiListAdapter.notifyDataSetChanged();
			mPoiListView.onLoadComplete();
			if (mPageNum <= mTotalPageNum) {
				mPoiListView.setCanLoadByResult(true);
			}else {
				mPoiListView.setCanLoadByResult(false);
			}
		}
		@Override
		public void onPoiItemSearched(PoiItem item, int rCode) {}
	};
	
	private class EditChangedListener implements TextWatcher{
		private CharSequence temp;
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}
		@Override
		public void afterTextChanged(Editable s) {
			// Any edit restarts paging at page 1 and clears the old rows before the new query. The
			// cleared list is redrawn when the reply arrives.
			mPageNum = 1;
			// temp is the sequence captured in beforeTextChanged; an empty one returns to the
			// nearby keyword search, and anything else switches to the city text search.
			if (temp.length() == 0) {
				mPoiType = POI_TYPE_NEARBY;
				mListData.clear();
				poiSearchStart();
			}else {
				mPoiType = POI_TYPE_CITY;
				mListData.clear();
				poiSearchStart();
			}
		}
	}
	
	private class PoiListAdapter extends BaseAdapter{
		private List<Map<String, Object>> mList;
		private Context mContext;
		public PoiListAdapter(Context context,List<Map<String, Object>> list){
			mContext = context;
			// Keeps the activity's own mListData reference, so rows added or cleared by the
			// activity appear here after notifyDataSetChanged.
			mList = list;
		}
		@Override
		public int getCount() {
			return mList.size();
		}
		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PoiViewHolder viewHolder;
			// A recycled row already carries its PoiViewHolder as its tag, so findViewById runs
			// only when a row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.poi_list_item, null);
				viewHolder = new PoiViewHolder();
				viewHolder.mItemTitle = (TextView) convertView.findViewById(R.id.item_title);
				viewHolder.mItemDetail = (TextView) convertView.findViewById(R.id.item_detail);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (PoiViewHolder) convertView.getTag();
			}
			
			viewHolder.mItemTitle.setText((String) mList.get(position).get("name"));
			viewHolder.mItemDetail.setText((String) mList.get(position).get("address"));

			return convertView;
		}
		public class PoiViewHolder{
			TextView mItemTitle,mItemDetail;
		}
	}
}
