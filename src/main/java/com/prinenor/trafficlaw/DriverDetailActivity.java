/*
 * Shows one driver's profile, parsed by initData from a JSON DriverData in the "data" extra and
 * written into six text views by setDriverInfo. If there are no extras, nothing is written and the
 * layout's own text stays.
 */
package com.prinenor.trafficlaw;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.prinenor.trafficlaw.data.driver.DriverData;
import com.prinenor.trafficlaw.utils.StringUtils;
import com.prinenor.trafficlaw.utils.TitleUtil;
import com.google.gson.Gson;

public class DriverDetailActivity extends MyBaseFragmentActivity {
	private TitleUtil mTitleUtil;
	private DriverData mDriverData;
	private TextView mRTextView1, mRTextView2, mRTextView3, mRTextView4,
			mRTextView5, mRTextView6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_detail_content);
		// initData must come first, because setDriverInfo, called from initView, reads
		// mDriverData.
		initData();
		initView();
	}

	private void initData() {
		Intent in = this.getIntent();
		Bundle inExtra = in.getExtras();
		if (inExtra != null) {
			Gson gson = new Gson();
			mDriverData = gson.fromJson(inExtra.getString("data"),
					DriverData.class);
		}
	}

	private void initView() {
		mTitleUtil = new TitleUtil(this);
		mTitleUtil.setCenterTvText("驾驶员信息");
		mTitleUtil.setLeftIvClickListener(null);
		mRTextView1 = (TextView) findViewById(R.id.right_tv1);
		mRTextView2 = (TextView) findViewById(R.id.right_tv2);
		mRTextView3 = (TextView) findViewById(R.id.right_tv3);
		mRTextView4 = (TextView) findViewById(R.id.right_tv4);
		mRTextView5 = (TextView) findViewById(R.id.right_tv5);
		mRTextView6 = (TextView) findViewById(R.id.right_tv6);
		setDriverInfo();
	}

	private void setDriverInfo() {
		// Without parsed data, no view is changed.
		if (mDriverData != null) {
			// Each text field shows 未录入 as its fallback, through StringUtils.getVauleString.
			mRTextView1.setText(StringUtils
					.getVauleString(mDriverData.Name, "未录入"));
			// Sex 0 shows 男, and every other value, including any unexpected code, shows 女.
			if (mDriverData.Sex == 0) {
				mRTextView2.setText("男");
			} else {
				mRTextView2.setText("女");
			}
			mRTextView3.setText(StringUtils.getVauleString(mDriverData
					.PhoneNum, "未录入"));
			mRTextView4.setText(StringUtils.getVauleString(mDriverData.CardNumber,
					"未录入"));
			mRTextView5.setText(StringUtils.getVauleString(mDriverData.DepartmentName,
					"未录入"));
			mRTextView6.setText(StringUtils.getVauleString(mDriverData.Remark,
					"未录入"));

		}
	}
}
