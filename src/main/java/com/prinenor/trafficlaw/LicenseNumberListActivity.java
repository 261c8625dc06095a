/*
 * Sets up a screen with a list and a query button, then sends one request from onCreate. initView
 * must run before getDataFromNet, because the success callback builds the adapter around
 * mDataList, which initView creates. The request goes out only when NetWorkUtil reports a network.
 */
package com.prinenor.trafficlaw;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.prinenor.trafficlaw.adapter.LicenseListAdapter;
import com.prinenor.trafficlaw.data.LicenseListData;
import com.prinenor.trafficlaw.utils.HttpUtil;
import com.prinenor.trafficlaw.utils.NetWorkUtil;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 路检牌号查询界面
 */
public class LicenseNumberListActivity extends MyBaseActivity{
	
	private Button mQueryButton ;
	
	private ListView mListView;
	
	private LicenseListAdapter mLicenseListAdapter;
	
	private List<LicenseListData>mDataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_license_number_list);
		
		initView();
		getDataFromNet();
	}
	
	private void initView(){
		mListView = (ListView)findViewById(R.id.license_list);
		mQueryButton = (Button)findViewById(R.id.query_btn);
		
		mQueryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
		
		mDataList = new ArrayList<LicenseListData>();
	}
	
	/** 向服务器请求数据 */
	private void getDataFromNet(){
		// With no network, nothing is requested and the list is left as initView set it up.
		if (NetWorkUtil.isNetworkAvailable()) {
			
			HttpUtil.getText(this, "", null, new TextHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String response) {
					
					// The adapter is created only on the first successful response and wraps the
					// same mDataList instance.
					if (mLicenseListAdapter == null) {
						mLicenseListAdapter = new LicenseListAdapter(LicenseNumberListActivity.this, mDataList);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
				}
			});
		}
	}
	
}
