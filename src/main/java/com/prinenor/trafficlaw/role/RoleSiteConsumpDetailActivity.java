/*
 * Detail screen for one site that fetches its totals and vehicle list using the "Id" extra.
 * initView builds a ViewSwitcher with the list as child 0 and a loading view as child 1, shows the
 * loading view, and then starts the request in constructionSite. The response handler parses the
 * JSON with Gson into SiteInfo, fills the SoilCube and TripCount text, and passes the vehicle
 * array to initAdapter. onFinish switches back to the list after either outcome. Tapping a row
 * opens VehicleDetailActivity with the vehicle and device numbers packed as JSON.
 */
package com.prinenor.trafficlaw.role;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.prinenor.trafficlaw.MyBaseFragmentActivity;
import com.prinenor.trafficlaw.R;
import com.prinenor.trafficlaw.VehicleDetailActivity;
import com.prinenor.trafficlaw.adapter.MyBaseAdapter;
import com.prinenor.trafficlaw.data.siteId.SiteDataList;
import com.prinenor.trafficlaw.data.siteId.SiteInfo;
import com.prinenor.trafficlaw.utils.ErrorCodeUtil;
import com.prinenor.trafficlaw.utils.HttpUtil;
import com.prinenor.trafficlaw.utils.TimeUtils;
import com.prinenor.trafficlaw.global.GlobalConstants;
import com.prinenor.trafficlaw.global.GlobalUrl;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class RoleSiteConsumpDetailActivity extends MyBaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.role_activity_site_consump_detail);
		initView();
	}
	private void initView(){
		Intent intent = getIntent();
		this.mLeftBackImg = (ImageView) findViewById(R.id.title_back_iv);
		this.mTitleTv = (TextView) findViewById(R.id.title_center_text);
		String titleStr=intent.getStringExtra("title");
		// If the "Id" extra is missing, mId stays 0, and that 0 is still appended to the request
		// URL.
		mId=intent.getIntExtra("Id",0);
		if (titleStr!=null) {
			// Braces are stripped from the title, so "{Site A}" is shown as "Site A".
			mTitleTv.setText(titleStr.replace("{", "").replace("}", ""));

		}
		this.mSiteUnearthTv=(TextView) findViewById(R.id.site_unearth);
		this.mTransportCountTv=(TextView) findViewById(R.id.transport_count);
		this.mViewSwitcher=(ViewSwitcher) findViewById(R.id.viewswitcher_list);
		mListView=new ListView(this);
		mViewSwitcher.addView(mListView);
		// The list is added first and the loading layout second, so index 0 is the list and
		// showNext moves to index 1, the loading view.
		mViewSwitcher.addView(getLayoutInflater().inflate(R.layout.animation_loading_layout, null));
		// 默认展示是加载中的view
		mViewSwitcher.showNext();
		// An empty list keeps the field non-null until the asynchronous response replaces it.
		mDataList=new ArrayList<SiteDataList>();
		constructionSite();
		this.initViewListener();
	}
	private void constructionSite(){
		// The id is appended to the base URL, e.g. id 12 gives the constant followed by "12". No
		// request parameters are sent.
		HttpUtil.getText(RoleSiteConsumpDetailActivity.this, GlobalUrl.GET_SITE_COMSUMPTIVE_DETAIL+mId,	null,new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Gson gson=new Gson();
				SiteInfo st=gson.fromJson(responseString, SiteInfo.class);
				// If the server reports failure, its ReturnCode and Msg are shown. A success
				// without ReturnValue shows a fetch-failure message. A null or empty VehList still
				// shows the totals but builds no list.
				if (st.IsSuccess) {
					if (st.ReturnValue!=null) {
						mSiteUnearthTv.setText(String.valueOf(st.ReturnValue.SoilCube));
						mTransportCountTv.setText(String.valueOf(st.ReturnValue.TripCount));
						if (st.ReturnValue.VehList!=null&&st.ReturnValue.VehList.length>0) {
							// Gives a fixed-size view of the parsed array. The row click handler
							// reads from it by position.
							mDataList=Arrays.asList(st.ReturnValue.VehList);
							initAdapter();
						}else {
							ErrorCodeUtil.ReturnCodeAction(RoleSiteConsumpDetailActivity.this,"","没有此工地车辆信息!");
						}
					}else {
						ErrorCodeUtil.ReturnCodeAction(RoleSiteConsumpDetailActivity.this,"","或取数据失败!");

					}
				}else {
					ErrorCodeUtil.ReturnCodeAction(RoleSiteConsumpDetailActivity.this, st.ReturnCode, st.Msg);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				ErrorCodeUtil.ReturnCodeAction(RoleSiteConsumpDetailActivity.this,
						"", "网络连接失败!");
			}
			@Override
			public void onFinish() {
				// Runs after both onSuccess and onFailure, so the loading view is replaced by the
				// list, which stays empty if no adapter was set.
				mViewSwitcher.setDisplayedChild(0);
			}

		});
	}
	private void initViewListener(){
		// 左上角返回
		this.mLeftBackImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private ListView mListView;
	private MyBaseAdapter mMyBaseAdapter;
	/**
	 * The first call creates the adapter and attaches it to the list. Later calls only notify the
	 * existing adapter to redraw.
	 */
	private void initAdapter() {

		if (mMyBaseAdapter == null) {
			mMyBaseAdapter = new MyBaseAdapter<SiteDataList>(this, R.layout.role_vehicle_gpsstate_list_item_common,
					mDataList) {
				@Override
				public void bindView(ContentViewHolder holder, SiteDataList object, final int position) {

					TextView vehNo = (TextView) holder.getChildView(R.id.vehicle_no);
					TextView cloSta = (TextView) holder.getChildView(R.id.door_status);
					TextView childView = (TextView) holder.getChildView(R.id.department);
					TextView timeTv = (TextView) holder.getChildView(R.id.loc_time);
					TextView anTv = (TextView) holder.getChildView(R.id.veh_angle);
					TextView address = (TextView) holder.getChildView(R.id.address);
					vehNo.setText(object.VehicleNo);
					if (object.PoiInfo != null) {
						address.setText(object.PoiInfo);
					}else{
						address.setText("未定位");
					}
					
					// GpsTime is scaled by 1000 before formatting. The long literal makes the
					// product long, so 1,600,000,000 becomes 1,600,000,000,000 instead of wrapping
					// as an int would.
					timeTv.setText(TimeUtils.getTime(object.GpsTime * 1000L));
					Drawable drawable = null;
					// Exact multiples of 90 get a cardinal label and the open ranges between them
					// an intercardinal one, e.g. 45 gives northeast and 180 gives south. Both 0
					// and 360 mean north, and values outside 0–360 show unknown with the north
					// icon.
					if (object.Direction == 0 || object.Direction == 360) {
						anTv.setText("正北");
						drawable = getResources().getDrawable(R.drawable.angle_north);
					} else if (0 < object.Direction && object.Direction < 90) {
						anTv.setText("东北");
						drawable = getResources().getDrawable(R.drawable.angle_north_east);
					} else if (object.Direction == 90) {
						anTv.setText("正东");
						drawable = getResources().getDrawable(R.drawable.angle_east);

					} else if (90 < object.Direction && object.Direction < 180) {
						anTv.setText("东南");
						drawable = getResources().getDrawable(R.drawable.angle_east_south);
					} else if (object.Direction == 180) {
						anTv.setText("正南");
						drawable = getResources().getDrawable(R.drawable.angle_south);
					} else if (180 < object.Direction && object.Direction < 270) {
						anTv.setText("西南");
						drawable = getResources().getDrawable(R.drawable.angle_weast_south);
					} else if (object.Direction == 270) {
						anTv.setText("正西");
						drawable = getResources().getDrawable(R.drawable.angle_weast);
					} else if (270 < object.Direction && object.Direction < 360) {
						anTv.setText("西北");
						drawable = getResources().getDrawable(R.drawable.angle_weast_north);
					} else {
						anTv.setText("未知");
						drawable = getResources().getDrawable(R.drawable.angle_north);
					}

					// setCompoundDrawables draws within the drawable's bounds, so the bounds are
					// set to its minimum size first; without them the icon does not appear.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					anTv.setCompoundDrawables(drawable, null, null, null);
					
					// A FrontDoor value of true shows the unsealed label, and false shows the
					// sealed label.
					if (object.FrontDoor) {
						cloSta.setText("未密闭");
					} else {
						cloSta.setText("密闭");
					}
					
					holder.getItemView().setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Gson gson=new Gson();
							Intent in = new Intent(RoleSiteConsumpDetailActivity.this, VehicleDetailActivity.class);
							Map<String, Object> data = new HashMap<String, Object>();
							// The row is looked up in mDataList by the captured position, and the
							// map is serialized to a JSON string under the "data" extra.
							data.put(GlobalConstants.VEHICLE_NO_KEY, mDataList.get(position).VehicleNo);
							data.put(GlobalConstants.DEVICE_NO_KEY, mDataList.get(position).PhoneNum);
							String extraData = gson.toJson(data);
							in.putExtra("data", extraData);
							startActivity(in);
						}
					});
				}
			};
			mListView.setAdapter(mMyBaseAdapter);
			
		} else {
			mMyBaseAdapter.notifyDataSetChanged();
		}

	}
	private List<SiteDataList> mDataList;
	private ImageView mLeftBackImg;
	private TextView mTitleTv;
	private ViewSwitcher mViewSwitcher;
	private TextView mSiteUnearthTv;
	private TextView mTransportCountTv;
	private int mId;
}
