/*
 * Lets the user search vehicles, enterprises or drivers from one input box. The three result
 * fragments share one container: initView adds all three with only the vehicle one shown, and the
 * radio group switches which one is visible and sets mSearchType. The query button checks the
 * input, and queryInfoByInput then passes the text to the matching fragment's reFreashList, with
 * the spinner's licence title in front of it for plate searches.
 */
package com.prinenor.trafficlaw;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.prinenor.trafficlaw.fragment.QueryDiverFragment;
import com.prinenor.trafficlaw.fragment.QueryEnterpriseFragment;
import com.prinenor.trafficlaw.fragment.QueryVehicleFragment;
import com.prinenor.trafficlaw.utils.ErrorCodeUtil;
import com.prinenor.trafficlaw.utils.MathUtils;
import com.prinenor.trafficlaw.utils.TitleUtil;

import java.util.Arrays;
import java.util.List;

/**
 * 查询信息
 */
public class QueryInfoActivity extends MyBaseFragmentActivity{

	private Button mButton;
	private Spinner mSpinner;
	private EditText mEditText;
	private FrameLayout mFragmentLayout;
	private RadioGroup mRadioGroup;
	private QueryVehicleFragment mQueryVehicleFragment;
	private QueryEnterpriseFragment mQueryEnterpriseFragment;
	private QueryDiverFragment mQueryDiverFragment;
	private TitleUtil mTitleUtil;
	/**
	 * Starts at 10 to match rbtn_1, which initViewListener checks by default.
	 */
	private int mSearchType = 10;//10:车牌查询  11:企业查询   12:司机查询 默认车牌查询
	private final int SERACH_TYPE_CAR_NUMBER = 10;
	private final int SERACH_TYPE_COMPANY = 11;
	private final int SERACH_TYPE_NAME = 12;
	private List<String> mVehicleNoTitles;
	/**
	 * Position of the spinner item last selected, used to pick the licence prefix; it is 0 until
	 * the spinner reports a selection.
	 */
	private int mSpinnerIndex = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_info);
		initView();
	}
	
	private void initView(){
		mTitleUtil = new TitleUtil(this);
		mTitleUtil.setCenterTvText("信息查询");
		mTitleUtil.setLeftIvClickListener(null);
		// Licence title prefixes from resources, indexed by spinner position.
		String []liseceTitles = this.getResources().getStringArray(R.array.arr_license_title);
		mVehicleNoTitles = Arrays.asList(liseceTitles);
		mButton = (Button)findViewById(R.id.query_btn);
		mSpinner = (Spinner)findViewById(R.id.licence_title);
		mEditText = (EditText)findViewById(R.id.et_info);
		mFragmentLayout = (FrameLayout)findViewById(R.id.frame_content);
		mRadioGroup = (RadioGroup)findViewById(R.id.group_button);
		mQueryDiverFragment = new QueryDiverFragment();
		mQueryEnterpriseFragment = new QueryEnterpriseFragment();
		mQueryVehicleFragment = new QueryVehicleFragment();
		// replace clears the container and shows the vehicle fragment. The other two are added
		// hidden, so a later switch only changes visibility and each fragment keeps its results.
		FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.frame_content, mQueryVehicleFragment);
		transaction.add(R.id.frame_content, mQueryEnterpriseFragment).hide(mQueryEnterpriseFragment);
		transaction.add(R.id.frame_content, mQueryDiverFragment).hide(mQueryDiverFragment);
		transaction.commit();
		initViewListener();
	}
	
	private void initViewListener(){
		// This is checked before the change listener is set, so the default selection does not run
		// groupChangeListener.
		mRadioGroup.check(R.id.rbtn_1);
		mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty or invalid input shows a prompt instead of running a query.
				boolean isLegal = MathUtils.isStringLegal(mEditText.getText().toString());
				if(isLegal){
					queryInfoByInput();
				}else{
					ErrorCodeUtil.ReturnCodeAction(QueryInfoActivity.this, "", "请输入查询内容!");
				}
			}
		});
		mRadioGroup.setOnCheckedChangeListener(groupChangeListener);
		mSpinner.setOnItemSelectedListener(mSpinnerItemSelectListener);
	
	}
	
	/**
	 * 根据输入信息查询内容
	 */
	private void queryInfoByInput(){
		// The input is checked again here, so this method does its own validation whoever calls
		// it.
		boolean isLegal = MathUtils.isStringLegal(mEditText.getText().toString());
		if(isLegal){
			switch (mSearchType) {
			case SERACH_TYPE_CAR_NUMBER:
				// Plate searches join the spinner's prefix and the typed text with no separator;
				// for example, with mSpinnerIndex 1 the query is mVehicleNoTitles.get(1) followed
				// by the typed characters.
				mQueryVehicleFragment.reFreashList(mVehicleNoTitles.get(mSpinnerIndex) + mEditText.getText().toString());
				break;
			case SERACH_TYPE_COMPANY:
				mQueryEnterpriseFragment.reFreashList(mEditText.getText().toString());
				break;
			case SERACH_TYPE_NAME:
				mQueryDiverFragment.reFreashList(mEditText.getText().toString());
				break;
			}
		}else{
			ErrorCodeUtil.ReturnCodeAction(QueryInfoActivity.this, "", "请输入查询内容!");
		}
		
	}
	/**
	 * spinner点击事件
	 */
	private AdapterView.OnItemSelectedListener mSpinnerItemSelectListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// onNothingSelected leaves the previous index in place, so the last chosen prefix
			// still applies.
			mSpinnerIndex = position;

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};
	
	/**
	 * RadioButton选择切换Fragment
	 */
	private RadioGroup.OnCheckedChangeListener groupChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup view, int id) {
			// A new transaction is made for each change. Each case shows its own fragment and
			// hides the other two, and any other id commits nothing. The spinner is shown only for
			// plate search, the one search that uses the prefix.
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			switch (id) {
			case R.id.rbtn_1://车牌查询
				mSearchType = SERACH_TYPE_CAR_NUMBER ;
				mSpinner.setVisibility(View.VISIBLE);
				transaction.show(mQueryVehicleFragment).hide(mQueryEnterpriseFragment).hide(mQueryDiverFragment);
				transaction.commit();
				break;

			case R.id.rbtn_2://企业查询
				mSearchType = SERACH_TYPE_COMPANY ;
				mSpinner.setVisibility(View.GONE);
				transaction.show(mQueryEnterpriseFragment).hide(mQueryVehicleFragment).hide(mQueryDiverFragment);
				transaction.commit();
				break;
			case R.id.rbtn_3://司机查询
				mSearchType = SERACH_TYPE_NAME ;
				mSpinner.setVisibility(View.GONE);
				transaction.show(mQueryDiverFragment).hide(mQueryVehicleFragment).hide(mQueryEnterpriseFragment);
				transaction.commit();
				break;
			default:
				break;
			}
		}
	};

}
