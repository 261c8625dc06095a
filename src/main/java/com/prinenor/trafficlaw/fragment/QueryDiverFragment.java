/*
 * Shows driver search results page by page in a list that supports loading more. reFreashList
 * starts a new search by name from page 0, hiding the list behind a progress bar. The list's
 * load-more callback asks for a further page. Both go through doQueryAction, which parses the
 * reply as DriverArrayJsonData, clears or appends to mDriverList depending on mIsLoading, and then
 * creates or refreshes the adapter. In onFinish it enables or disables further loading from
 * mPageIndex and mTotalPage and writes the coloured result count. mIsLoading stays true while a
 * page load is in flight, and during that time a new search is refused.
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

import com.prinenor.trafficlaw.DriverDetailActivity;
import com.prinenor.trafficlaw.R;
import com.prinenor.trafficlaw.adapter.MyBaseAdapter;
import com.prinenor.trafficlaw.data.driver.DriverArrayJsonData;
import com.prinenor.trafficlaw.data.driver.DriverData;
import com.prinenor.trafficlaw.global.GlobalUrl;
import com.prinenor.trafficlaw.utils.ColorPhrase;
import com.prinenor.trafficlaw.utils.ErrorCodeUtil;
import com.prinenor.trafficlaw.utils.HttpUtil;
import com.prinenor.trafficlaw.utils.ShowImageUtil;
import com.prinenor.trafficlaw.view.CircleImageView;
import com.prinenor.trafficlaw.view.MyRefreshLoadListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;

public class QueryDiverFragment extends Fragment {
	private MyRefreshLoadListView mListView;
	private ProgressBar mProgressBar;
	private MyBaseAdapter mDriverAdapter;
	private TextView mResultNumTv;
	private List<DriverData> mDriverList;
	private String mSearchString="";
	/**
	 * After a successful reply, holds the server's page index plus one.
	 */
	private int mPageIndex=1;
	private int mTotalPage=1;	//该值决定了是否能继续加载下一页
  	private final int PAGE_SIZE=15;
  	/**
  	 * Set only by onLoad and cleared in onFinish; while true, onSuccess appends instead of
  	 * clearing and reFreashList does nothing.
  	 */
  	private boolean mIsLoading=false;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_query_content, container,
	              false);
		initView(view);
		return view;
	}

	private void initView(View v) {
		mListView=(MyRefreshLoadListView)v.findViewById(R.id.result_list);
		mResultNumTv=(TextView)v.findViewById(R.id.result_num);		
		mProgressBar=(ProgressBar)v.findViewById(R.id.refresh_pro);
		mListView.setOnLoadListener(mListLoadListener);
	}
	
	/**
	 * 刷新数据
	 */
	public void reFreashList(String searchKey) {
		if(!mIsLoading)
		{
			// Both reset so that, until a reply arrives, onFinish's check (0 < 0) disables loading
			// more.
			mPageIndex=0;
			mTotalPage=0;
			mSearchString=searchKey;
			// Stays hidden until onSuccess or onFailure restores it.
			mListView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			RequestParams rParams = new RequestParams();
			String postUrl = GlobalUrl.DRIVER_QUERY_URL;
			rParams.put("Name", mSearchString);
			rParams.put("PageIndex", mPageIndex);
			rParams.put("PageSize", PAGE_SIZE);
			doQueryAction(postUrl, rParams);
		}		
	}

	/**
	 * 初始化列表adapter
	 */
	private void initDriverAdapter() {
		// Built over mDriverList itself; later replies change that list and then call
		// notifyDataSetChanged.
		mDriverAdapter = new MyBaseAdapter<DriverData>(getActivity(),
				R.layout.driver_query_info_list_item, mDriverList) {

			@Override
			public void bindView(ContentViewHolder holder, DriverData object,
					 final int position) {
				
				TextView titleTv = (TextView) holder.getChildView(R.id.title_text);
				TextView ExtraTv = (TextView) holder.getChildView(R.id.extra_text);
				TextView midTv=(TextView) holder.getChildView(R.id.text_mid);
				TextView bottomTv=(TextView) holder.getChildView(R.id.tv_bottom);
				CircleImageView itemIv=(CircleImageView)holder.getChildView(R.id.item_img);
				// Wraps each occurrence of the search text in braces so ColorPhrase colours
				// matches orange and the rest dark grey, e.g. search "Li" on name "Li Ming" gives
				// "{Li} Ming".
				CharSequence colorStr=ColorPhrase.from(object.Name.replace(mSearchString,"{"+mSearchString+"}"))
						.withSeparator("{}").innerColor(0xfff55d29).outerColor(0xff333333).format();
				titleTv.setText(colorStr);
				ExtraTv.setText(object.PhoneNum);
				midTv.setText(object.DrivingNumber);
				bottomTv.setVisibility(View.GONE);	
			    ShowImageUtil.setImageSrc("",R.drawable.item_title_img, itemIv);
			    holder.getItemView().setOnClickListener(new View.OnClickListener(){
			    	public void onClick(View v) {
			    		Gson gson=new Gson();
			    		Intent in=new Intent(getActivity(),DriverDetailActivity.class);
			    		Bundle bl = new Bundle(); 
			    	    // position is captured per bound row, so the tapped row's driver is sent
			    	    // to the detail screen as JSON under "data".
			    	    String data=gson.toJson(mDriverList.get(position));
			    		bl.putString("data", data);
			    		in.putExtras(bl);
			    		startActivity(in);
				    }});
			}
		};
		mListView.setAdapter(mDriverAdapter);
	}

	//所有查询共用同一事件
		private void doQueryAction(String url,RequestParams rParams)
		{
			// All requests share this handler, so the result depends on mIsLoading at reply time.
			HttpUtil.postText(getActivity(),url, rParams, new TextHttpResponseHandler() {

				public void onSuccess(int statusCode, Header[] headers,
						String resultData) {
					Gson gson = new Gson();
					DriverArrayJsonData result = gson.fromJson(
							resultData, DriverArrayJsonData.class);
					// Undoes the loading state set by reFreashList, whether the request was a
					// refresh or a load-more.
					if (mListView.getVisibility() == View.GONE) {
						mListView.setVisibility(View.VISIBLE);
					}
					if (mProgressBar.getVisibility() == View.VISIBLE) {
						mProgressBar.setVisibility(View.GONE);
					}
					if (result.IsSuccess) {
						// E.g. a reply with PageIndex 0 and TotalPages 3 sets mPageIndex 1, so
						// onFinish allows loading more (1 < 3).
						mPageIndex=result.ReturnValue.PageIndex+1;
						mTotalPage=result.ReturnValue.TotalPages;
						// The first successful reply creates the list; later ones reuse it.
						if(mDriverList==null)
						mDriverList=new ArrayList<DriverData>();
						else
						{
							// A refresh replaces the rows; a load-more keeps them and appends.
							if(!mIsLoading)
							{
								mDriverList.clear();
							}
						}
						// The adapter is created on the first non-empty reply; an empty reply
						// clears the old rows.
						if(result.ReturnValue.DataList.length>0)
						{
							// Arrays.asList wraps the reply array; addAll copies its elements into
							// mDriverList.
							List<DriverData> list=Arrays.asList(result.ReturnValue.DataList);
							mDriverList.addAll(list);
							if(mDriverAdapter==null)
							{
								initDriverAdapter();
							}
							else
							{
								mDriverAdapter.notifyDataSetChanged();
							}
						}
						else
						{
							// Refreshing after the earlier clear removes old rows from the screen
							// before the no-results message.
							if(mDriverAdapter!=null)
								mDriverAdapter.notifyDataSetChanged();
							ErrorCodeUtil.ReturnCodeAction(getActivity(),"", "未找到相关条件记录!");
						}						
					} else {
						// The server reported failure; its code and message are shown, and the
						// list is left unchanged.
						ErrorCodeUtil.ReturnCodeAction(getActivity(),result.ReturnCode, result.Msg);
					}
				}

				public void onFailure(int statusCode, Header[] headers,
						String resultData, Throwable throwable) {
					if (mListView.getVisibility() == View.GONE) {
						mListView.setVisibility(View.VISIBLE);
					}
					if (mProgressBar.getVisibility() == View.VISIBLE) {
						mProgressBar.setVisibility(View.GONE);
					}
					ErrorCodeUtil.ReturnCodeAction(getActivity(),"", "网络连接失败，请检查网络!");
				}
				public void onFinish() {				
				 // Only a load-more needs its footer closed; a refresh never set the flag.
				 if(mIsLoading)
				 {
					 mIsLoading=false;
					 mListView.onLoadComplete();
				 }				
				 // Load-more stays off after a failed refresh, because both values are still 0.
				 if(mPageIndex<mTotalPage)
				 {
					 mListView.setCanLoadByResult(true);
				 }
				 else
				 {
					 mListView.setCanLoadByResult(false);
				 }
				 CharSequence colorStr;
				 // Null only before any successful reply, so the count shows 0.
				 if(mDriverList==null)
				 {
				   colorStr=ColorPhrase.from("共有{0}个搜索结果")
				    		.withSeparator("{}").innerColor(0xfff55d29).outerColor(0xff333333).format();
				 }		  
			     else
			     {
				   // Counts the rows held locally, not a total from the server.
				   colorStr=ColorPhrase.from("共有{"+String.valueOf(mDriverList.size())+"}个搜索结果")
					    .withSeparator("{}").innerColor(0xfff55d29).outerColor(0xff333333).format();
			      }
				 mResultNumTv.setText(colorStr);
				}
			});
	}	
		/*
		 * 监听加载更多函数
		 */
		private MyRefreshLoadListView.OnLoadListener mListLoadListener=new MyRefreshLoadListView.OnLoadListener(){
			public void onLoad() {
				// Set before sending so that onSuccess appends and a concurrent reFreashList is
				// refused.
				mIsLoading=true;
				RequestParams rParams = new RequestParams();
				String  postUrl = GlobalUrl.DRIVER_QUERY_URL;				
				// Reuses the stored search text so every page belongs to the same query.
				rParams.put("Name", mSearchString);
				rParams.put("PageIndex", mPageIndex+1);
				rParams.put("PageSize", PAGE_SIZE);
				doQueryAction(postUrl, rParams);
			}};
}
