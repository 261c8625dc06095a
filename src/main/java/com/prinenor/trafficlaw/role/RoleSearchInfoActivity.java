/*
 * Search screen that runs either a vehicle query or a company query and passes the keyword to a
 * result list screen. initView reads the "type" extra once to set mQueryType and the visible
 * inputs, then fills the spinner from arr_license_title. The spinner listener stores the chosen
 * position in mSpinnerIndex, and the button listener joins that entry with the typed plate text.
 * Both modes check the input and the network before starting the next activity.
 */
package com.prinenor.trafficlaw.role;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.prinenor.trafficlaw.MyBaseFragmentActivity;
import com.prinenor.trafficlaw.R;
import com.prinenor.trafficlaw.adapter.MyBaseAdapter;
import com.prinenor.trafficlaw.utils.ErrorCodeUtil;
import com.prinenor.trafficlaw.utils.MathUtils;
import com.prinenor.trafficlaw.utils.NetWorkUtil;
import com.prinenor.trafficlaw.utils.TitleUtil;

import java.util.Arrays;
import java.util.List;

/**
 * @类描述: 车辆/公司查询页面
 */
public class RoleSearchInfoActivity extends MyBaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.role_activity_search_info);
		// initView must run after setContentView, because each findViewById in it looks up the
		// inflated layout.
		initView();
	}

	/**
	 * Branches on mQueryType. Each failed check shows a message through ErrorCodeUtil and returns,
	 * so no activity starts on empty input or without a network.
	 */
	private View.OnClickListener mBtnClickListenr=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if ( mQueryType==0) {//车辆查询
				if (!MathUtils.isStringLegal(mEditVehicleNum.getText().toString())) {
					ErrorCodeUtil.ReturnCodeAction(RoleSearchInfoActivity.this, "","请输入车牌号!");
					return;
				}
				if (!NetWorkUtil.isNetworkAvailable()) {
					ErrorCodeUtil.ReturnCodeAction(RoleSearchInfoActivity.this, "","网络未连接，请检查网络!");
					return;
				}
				Intent intent=new Intent(RoleSearchInfoActivity.this,RoleQueryVehicleListActivity.class);
				// The keyword is the spinner entry at mSpinnerIndex followed by the typed text,
				// e.g. entry "X" plus "12345" gives "X12345".
				intent.putExtra("keyWord",mVehNumList.get(mSpinnerIndex)+mEditVehicleNum.getText().toString());
				// The field is cleared before startActivity, which is harmless because the extra
				// already holds the text; coming back shows an empty input.
				mEditVehicleNum.setText("");
				startActivity(intent);
			}else {				
				if (!MathUtils.isStringLegal(mEditQueryInfo.getText().toString())) {
					ErrorCodeUtil.ReturnCodeAction(RoleSearchInfoActivity.this, "","请输入查询信息!");
					return;
				}
				if (!NetWorkUtil.isNetworkAvailable()) {
					ErrorCodeUtil.ReturnCodeAction(RoleSearchInfoActivity.this, "","网络未连接，请检查网络!");
					return;
				}
				Intent intent=new Intent(RoleSearchInfoActivity.this,RoleQueryEnterpriseListActivity.class);
				intent.putExtra("keyWord",mEditQueryInfo.getText().toString());
				mEditQueryInfo.setText("");
				startActivity(intent);
			}
		}
	};

	private void initView() {
		Intent intent=getIntent();
		/* 头部内容 */
		mTitleUtil = new TitleUtil(this);
		mTitleUtil.showCenterText(true);
		mTitleUtil.setLeftIvClickListener(null);
		mSpinner=(Spinner) findViewById(R.id.vehicle_title);
		mSpinner.setOnItemSelectedListener(mSpinnerItemSelectListener);
		mEditVehicleNum=(EditText) findViewById(R.id.et_vehicle_num);
		mEditQueryInfo=(EditText) findViewById(R.id.edit_info);
		mButton=(Button) findViewById(R.id.btn_query);
		mButton.setOnClickListener(mBtnClickListenr);
		// A missing extra gives null and falls to vehicle mode. When present, only "q_veh" selects
		// vehicle mode, and any other value accepted by isStringLegal switches to company mode.
		String info=(String) intent.getCharSequenceExtra("type");
		if (MathUtils.isStringLegal(info)) {
			if (info.equals("q_veh")) {
				mTitleUtil.setCenterTvText("车辆查询");
				mQueryType=0;
			}else {
				mTitleUtil.setCenterTvText("公司查询");
				// Company mode hides the plate input and the spinner and shows the free-text
				// field.
				mEditVehicleNum.setVisibility(View.GONE);
				mSpinner.setVisibility(View.GONE);
				mEditQueryInfo.setVisibility(View.VISIBLE);
				mQueryType=1;
			}
		}else {
			mTitleUtil.setCenterTvText("车辆查询");
			mQueryType=0;
		}
		String[] liseceTitles=getResources().getStringArray(R.array.arr_license_title);
		// Arrays.asList wraps the array as a fixed-size list, which the button listener indexes by
		// spinner position.
		mVehNumList=Arrays.asList(liseceTitles);

		mSpinnerAdapter = new MyBaseAdapter<String>(RoleSearchInfoActivity.this, R.layout.spinner_list_item, mVehNumList) {
			
			@Override
			public void bindView(ContentViewHolder holder, String object, int position) {
				TextView content=(TextView) holder.getChildView(R.id.item_content);
				content.setText(object);
			}
		};
		mSpinner.setAdapter(mSpinnerAdapter);
	}
	
	private AdapterView.OnItemSelectedListener mSpinnerItemSelectListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Starts at 0, so a query made before any selection event uses the first entry.
			mSpinnerIndex=position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Only a default case exists, so mSpinnerIndex keeps its previous value.
			switch (parent.getId()) {

			default:
				break;
			}
		}
	};
	
	
	private Spinner mSpinner;
	private int mSpinnerIndex=0;
	private List<String> mVehNumList;
	private MyBaseAdapter mSpinnerAdapter;
	private EditText mEditVehicleNum,mEditQueryInfo;
	private Button mButton;
	private int mQueryType=0;//0-查车辆 1-查公司
	/** 标题栏util **/
	private TitleUtil mTitleUtil;
}
