/*
 * Runs a roadside enforcement report screen where the officer enters a plate, can look up vehicle
 * details from the server to fill the owner, brand, colour, company, load and seal fields, picks
 * dictionary values in spinners, attaches camera photos, album pictures or videos, and submits.
 * Submitting checks the plate, reason and address, posts the form as JSON, and on success writes
 * each attachment to the local file database under the record id the server returns. Attachments
 * written there leave the grid and go to EnforceFileUploadService, which is either started or sent
 * the list over EventBus. Attachments that fail stay in the grid, flagged for a reload that
 * repeats those steps for one item. Spinner choices are kept as index fields that the submit step
 * reads, and the submit callbacks pass their outcome to each other through shared fields.
 */
package com.prinenor.trafficlaw.fragment.role;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.prinenor.trafficlaw.Interface.SelfHttpCallBackHandler;
import com.prinenor.trafficlaw.MapPoiListActivity;
import com.prinenor.trafficlaw.MyApplication;
import com.prinenor.trafficlaw.R;
import com.prinenor.trafficlaw.adapter.ImageGrideAdapter;
import com.prinenor.trafficlaw.adapter.MyBaseAdapter;
import com.prinenor.trafficlaw.data.DatabaseEnfroce;
import com.prinenor.trafficlaw.data.ImageGridItemData;
import com.prinenor.trafficlaw.data.detailvehicle.VehicleDetailRealTimeInfo;
import com.prinenor.trafficlaw.data.dict.DictAppData;
import com.prinenor.trafficlaw.data.dict.DictReturnData;
import com.prinenor.trafficlaw.data.enforce.EnforcePostParam;
import com.prinenor.trafficlaw.data.enforce.EnforceSingalJsonData;
import com.prinenor.trafficlaw.data.user.UserDistrict;
import com.prinenor.trafficlaw.global.FileDatabaseHelper;
import com.prinenor.trafficlaw.imageselect.FileUtils;
import com.prinenor.trafficlaw.imageselect.ImageSelectUtilActivity;
import com.prinenor.trafficlaw.service.EnforceFileUploadService;
import com.prinenor.trafficlaw.utils.DateTimePickDialogUtil;
import com.prinenor.trafficlaw.utils.ErrorCodeUtil;
import com.prinenor.trafficlaw.utils.HttpUtil;
import com.prinenor.trafficlaw.utils.MathUtils;
import com.prinenor.trafficlaw.utils.MyImageLoaderListener;
import com.prinenor.trafficlaw.utils.ServiceUtil;
import com.prinenor.trafficlaw.utils.StringUtils;
import com.prinenor.trafficlaw.view.MyGridView;
import com.prinenor.trafficlaw.view.MyImageEditText;
import com.prinenor.trafficlaw.view.MyImageEditText.OnEditImageClickLisenter;
import com.prinenor.trafficlaw.view.SVProgressHUD;
import com.prinenor.trafficlaw.view.SVProgressHUD.SVProgressHUDMaskType;
import com.prinenor.trafficlaw.view.WaitProgressDialog;
import com.prinenor.trafficlaw.view.ios.ActionSheetDialog;
import com.prinenor.trafficlaw.view.ios.ActionSheetDialog.OnSheetItemClickListener;
import com.prinenor.trafficlaw.view.ios.ActionSheetDialog.SheetItemColor;
import com.prinenor.trafficlaw.global.GlobalUrl;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * 角色上报.
 */
public class RoleMainReportFragment extends Fragment {

	/**
	 * Dictionary lists fetched from MyApplication in initView; when it is null, the event,
	 * punishment and rank spinners get no adapter and sendNewEnforce leaves those three parameters
	 * unset.
	 */
	private DictAppData mDictAppData;
	private Handler mHandler;
	private MyImageEditText mEditIllegalTime;
	private LinearLayout linear_owner,linear_brand,linear_color,linear_company,linrear_load,linear_state,linear_litigant;
	private MyImageEditText mEditAddress;// 违法地点
	private EditText reason,mCarNumberEt;//事由,车牌号码
	private TextView mAddressTextView,mCloseStateTv,mTitleRightTv,mTextDetail;//地点文本，是否密封
	private ScrollView mScrollView;// 用于滚动到指定位置

	private TextView mEventPersionEt,the_owner,vehicle_color,vehicle_brand,company_name,load;// 当事人，车主，颜色，车型，企业名字，核定载客
	private TextView law_person;//执法经办人
	private Spinner mDistrictSpinner,mSpinnerLicense,mSpinnerIllegalType,mSpinnerPunishType,mRankTypeSpinner;//行政区域选择,车牌,事件，处罚，等级，
	private List<String> mLisenceList;// 省简称集合
	private List<UserDistrict> mDistrictList;//用户区域
	private MyBaseAdapter mLisenceAdapter, mIllegalAdapter, mPunishAdapter,
			mCloseStateAdapter,mDistrictAdapter,mRankTypeAdapter;
	/**
	 * Positions last reported by the shared spinner listener; each stays 0 (the first entry) until
	 * that spinner reports a selection, and sendNewEnforce reads them as list indexes.
	 */
	private int mLisenceSpinnerIndex = 0,
			mEventSpinnerIndex = 0, mPublishSpinnerIndex = 0,
			mCloseSpinnerIndex = 0,mRankSpinnerIndex=0,mDistrictSpinnerIndex;// mDistrictSpinnerIndex行政区域
	/**
	 * Record id returned by a successful report; every database row and upload entry for the
	 * attachments carries it, including later reloads of single items.
	 */
	private int mEvidenceId = 0;

	private WaitProgressDialog dialog = null;// 提示框
	/**
	 * Set by the submit success or failure callback and read afterwards in onPostExecute, so the
	 * final step knows whether to show success or the stored code and message.
	 */
	private boolean mDataReturnSucess = false;// 访问网络之后是否成功
	private String StringReturnCode = "";// 返回的错误码
	private String StringMsg = "";// 返回的错误信息

	private MyGridView mMyGridView;// 存放图片用的gridView
	/**
	 * Same list instance as the one the grid adapter shows, so any add or remove followed by
	 * notifyDataSetChanged updates the grid.
	 */
	private List<ImageGridItemData> mGridList;
	private ImageGrideAdapter mImageGrideAdapter;
	private MyImageLoaderListener mImageLoderListener;
	private ArrayList<String> mImageSelectList;
	/**
	 * Created just before the camera or video app is launched, and read back in onActivityResult
	 * to build the grid item for the captured file.
	 */
	private File mTmpFile;// 临时文件变量
	private File mVedioTmpFile;// 临时录像文件变量
	/**
	 * The request codes tell the four results apart in onActivityResult: camera photo, album
	 * pictures, video and the map address.
	 */
	private static final int REQUEST_CAMERA = 10;// 获取拍照之后的数据
	private static final int REQUEST_IMAGE = 11;// 获取相册之后的图片
	private static final int REQUEST_VEDIO = 12;// 获取录像之后的视频

	private static final int REQUEST_ADDRESS = 13;//获取取过来地址坐标
	/**
	 * Name and key of the chosen district, copied by the spinner listener and sent as regionName
	 * and regionId; they stay "" and 0 until the district spinner reports a selection.
	 */
	private String mRegionName="";//区域名称
	private int  mRegionId=0;//区域id


	/**
	 * Inflates the report layout and wires everything through initView; the Handler is created
	 * afterwards because only the detail click listener uses it, later on.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_role_main_report,
				container, false);

		initView(view);// 初始化视图

		mHandler = new Handler();

		return view;
	}

	/**
	 * Binds every view and listener, then fills default data; the order matters because
	 * viewDataInit sets the grid adapter and reads mDictAppData, so both must already be assigned.
	 */
	private void initView(View v) {

		mImageLoderListener = new MyImageLoaderListener();

		mEditIllegalTime = (MyImageEditText) v
				.findViewById(R.id.illegal_time_et);
		mScrollView = (ScrollView) v.findViewById(R.id.mScrollView);
		mTitleRightTv = (TextView) v.findViewById(R.id.title_right_text);// 提交操作
		mTitleRightTv.setOnClickListener(mTitleRightButtonClick);

		// 违法地点
		mEditAddress = (MyImageEditText) v.findViewById(R.id.illegal_place_et);
		vehicle_color = (TextView) v.findViewById(R.id.vehicle_color);
		the_owner = (TextView) v.findViewById(R.id.the_owner);

		mCarNumberEt = (EditText) v.findViewById(R.id.et_car_num);
		mEventPersionEt = (TextView) v.findViewById(R.id.et_litigant);
		vehicle_brand = (TextView) v.findViewById(R.id.vehicle_brand);
		company_name = (TextView) v.findViewById(R.id.company_name);
		law_person = (TextView) v.findViewById(R.id.law_person);//执法经办人
		load = (TextView) v.findViewById(R.id.load);
		reason = (EditText) v.findViewById(R.id.reason);// 事由

		mAddressTextView = (TextView) v.findViewById(R.id.location_tv);
		mCloseStateTv = (TextView) v.findViewById(R.id.closed_state);
		mRankTypeSpinner = (Spinner) v.findViewById(R.id.case_level);

		mSpinnerLicense = (Spinner) v.findViewById(R.id.license_title);
		mSpinnerIllegalType = (Spinner) v.findViewById(R.id.illegal_type_sp);
		mSpinnerPunishType = (Spinner) v.findViewById(R.id.punish_type_sp);
		mDistrictSpinner = (Spinner) v.findViewById(R.id.district_id);
		mTextDetail = (TextView) v.findViewById(R.id.take_details);

		linear_litigant=(LinearLayout) v.findViewById(R.id.linear_litigant);
		linear_owner=(LinearLayout)v.findViewById(R.id.linear_owner);
		linear_brand=(LinearLayout)v.findViewById(R.id.linear_brand);
		linear_color=(LinearLayout)v.findViewById(R.id.linear_color);
		linear_company=(LinearLayout)v.findViewById(R.id.linear_company);
		linrear_load=(LinearLayout) v.findViewById(R.id.linrear_load);
		linear_state=(LinearLayout)v.findViewById(R.id.linear_state);

		mTextDetail.setOnClickListener(mTextDetailClickListener);
		mSpinnerLicense.setOnItemSelectedListener(mSpinnerItemSelectListener);
		mSpinnerIllegalType
				.setOnItemSelectedListener(mSpinnerItemSelectListener);
		mSpinnerPunishType
				.setOnItemSelectedListener(mSpinnerItemSelectListener);
		mDistrictSpinner.setOnItemSelectedListener(mSpinnerItemSelectListener);
		mRankTypeSpinner.setOnItemSelectedListener(mSpinnerItemSelectListener);

		mMyGridView = (MyGridView) v.findViewById(R.id.image_grid);
		mMyGridView.setFocusable(false);// 去掉焦点
		mDictAppData=MyApplication.getApp().getDictData();

		// Listeners go on after the data is in place, and the location text is filled last from
		// the cached map fix.
		viewDataInit();// 初始化数据
		initViewListener();// 初始化监听事件

		setLocationString();// 设置初始地点
	}

	//获取车辆详情
	private WaitProgressDialog mGetDetailDialog=null;//获取车辆详情弹出框

	private OnFocusChangeListener mFocusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean foucused) {
		}
	};

	//车辆详情监听
	private OnClickListener mTextDetailClickListener = new OnClickListener() {
		// Detail lookup: an entry rejected by MathUtils.isStringLegal stops with a prompt.
		// Otherwise the spinner prefix plus the upper-cased text must pass isCarnumberNO before
		// the dialog shows and the request starts.
		@Override
		public void onClick(View v) {
			
			if(!MathUtils.isStringLegal(mCarNumberEt.getText().toString())){
				ErrorCodeUtil.ReturnCodeAction(getActivity(), "", "请输入车牌号!");
				return;
			}
			// Upper-casing lets lower-case input pass the [A-Z] classes of the pattern; for
			// example, typed "a12345" after a one-character prefix checks as prefix + "A12345".
			String carNumberString =mLisenceList.get(mLisenceSpinnerIndex) +mCarNumberEt.getText().toString().toUpperCase();
	       if(isCarnumberNO(carNumberString)){
				mGetDetailDialog=new WaitProgressDialog(getActivity(), "获取车辆信息稍候...");
				mGetDetailDialog.setCancelable(false);
				mGetDetailDialog.show();
				getModelDetailInfo(mLisenceList.get(mLisenceSpinnerIndex) + mCarNumberEt.getText().toString());
				
				// The seven detail rows are shown as soon as the plate passes, without waiting for
				// the lookup to return; they then fill in when onSuccess runs.
				linear_litigant.setVisibility(View.VISIBLE);
				linear_owner.setVisibility(View.VISIBLE);
				linear_brand.setVisibility(View.VISIBLE);
				linear_color.setVisibility(View.VISIBLE);
				linear_company.setVisibility(View.VISIBLE);
				linrear_load.setVisibility(View.VISIBLE);
				linear_state.setVisibility(View.VISIBLE);
	       }
			// Posted rather than called inline so the scroll runs after this click has been
			// handled, when the rows just made visible can take part in the scroll to the bottom.
			mHandler.post(new Runnable() {
				public void run() {
					mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
		}
	};

	// 获取车辆详情
	private void getModelDetailInfo(String vehNo) {


		// GET with the plate appended to the detail URL. Both callbacks close the wait dialog
		// first, so it never outlives the request.
		HttpUtil.getText(getActivity(), GlobalUrl.GET_VEHICLE_DETAIL_BY_VEHNO+vehNo, null,new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Gson gson=new Gson();
				VehicleDetailRealTimeInfo data=gson.fromJson(response, VehicleDetailRealTimeInfo.class);
				if(mGetDetailDialog!=null&&mGetDetailDialog.isShowing()){
					mGetDetailDialog.cancel();
				}
				// Only a successful reply fills fields, each guarded against a null branch; an
				// unsuccessful one shows the server's code and message through ErrorCodeUtil.
				if(data.IsSuccess){
				if(data.ReturnValue!=null){
					if(data.ReturnValue.Vehicle!=null){
						if(data.ReturnValue.Vehicle.VehicleColorType!=null){
							vehicle_color.setText(StringUtils.getVauleString(data.ReturnValue.Vehicle.VehicleColorType.Name, ""));
						}

						the_owner.setText(StringUtils.getVauleString(data.ReturnValue.Vehicle.VehicleMaster, ""));
						// The vehicle master fills both the owner and the party field, so the
						// party defaults to the owner but can be edited before submitting.
						mEventPersionEt.setText(StringUtils.getVauleString(data.ReturnValue.Vehicle.VehicleMaster, ""));
						if(data.ReturnValue.Vehicle.DeviceBrandType!=null){
						vehicle_brand.setText(StringUtils.getVauleString(data.ReturnValue.Vehicle.DeviceBrandType.Name, ""));
						}
						if(data.ReturnValue.RealTimeStatus!=null&&data.ReturnValue.RealTimeStatus.Status!=null){
							// A true FrontDoor shows "未密闭" and false shows "密闭"; sendNewEnforce
							// later turns exactly this text into unclosedType.
							boolean frontDoor=data.ReturnValue.RealTimeStatus.Status.FrontDoor;
						    if(frontDoor){
						    	mCloseStateTv.setText("未密闭");
						    }else{
						    	mCloseStateTv.setText("密闭");
						    }
						}
						// 企业名称
						company_name.setText(StringUtils.getVauleString(data.ReturnValue.Vehicle.DepartmentName,""));
						// The officer field is filled from the logged-in user's display name on
						// each lookup, which also lets sendNewEnforce send it directly.
						law_person.setText(StringUtils.getVauleString(MyApplication.getApp().getLoginUser().ReturnValue.User.Name, ""));

					}
					// 核定载客
					if(data.ReturnValue != null){
						if(data.ReturnValue.Vehicle  != null){
							// ApprovedLoad is written with String.valueOf, so a numeric value
							// shows as its decimal text.
							load.setText(String.valueOf(data.ReturnValue.Vehicle.ApprovedLoad));
						}
					}

				}}else{

					ErrorCodeUtil.ReturnCodeAction(getActivity(),data.ReturnCode, data.Msg);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse,
					Throwable throwable) {
				if(mGetDetailDialog!=null&&mGetDetailDialog.isShowing()){
					mGetDetailDialog.cancel();
				}
				
				ErrorCodeUtil.ReturnCodeAction(getActivity(), "", "网络连接失败，请检查网络!");
			}
		});
	
	}

	/**
	 * Accepts one CJK ideograph followed by one capital letter and then four or five characters
	 * from capitals, digits or underscore. For example, a 7-character "X" + "A12345" with a CJK X
	 * matches the second pattern, a 6-character form matches the first, and empty input returns
	 * false before any match.
	 */
	private boolean isCarnumberNO(String carnumber) {
		String carnumRegex = "[\u4e00-\u9fa5\uf900-\ufa2d]{1}[A-Z]{1}[A-Z_0-9]{5}";
		String carnumRegex1 = "[\u4e00-\u9fa5\uf900-\ufa2d]{1}[A-Z]{1}[A-Z_0-9]{4}";
		if (StringUtils.isEmpty(carnumber))
			return false;
		else
			return (carnumber.matches(carnumRegex1) || carnumber
					.matches(carnumRegex));
	}

	// 初始化布局
	private void initSpinnerAdapter() {
		// License prefixes come from a string array resource, so mLisenceList has a fixed size and
		// its spinner works even without dictionary data.
		String[] liseceTitles = getResources().getStringArray(
				R.array.arr_license_title);
		mLisenceList = Arrays.asList(liseceTitles);
		mLisenceAdapter = new MyBaseAdapter<String>(getActivity(),
				R.layout.spinner_list_item, mLisenceList) {
			@Override
			public void bindView(ContentViewHolder holder, String object,
					int position) {
				TextView content = (TextView) holder.getChildView(R.id.item_content);
				content.setText(object);
			}
		};
		mSpinnerLicense.setAdapter(mLisenceAdapter);
        // The four dictionary adapters are built only when dictionary data exists; every adapter
        // binds the entry's DataValue into the shared spinner row layout.
        if(mDictAppData!=null){
		mIllegalAdapter = new MyBaseAdapter<DictReturnData>(getActivity(),
				R.layout.spinner_list_item, mDictAppData.mSiteIllegalTypeList) {
			@Override
			public void bindView(ContentViewHolder holder, DictReturnData object,
					int position) {
				TextView content = (TextView) holder.getChildView(R.id.item_content);
				content.setText(object.DataValue);
			}
		};
		mSpinnerIllegalType.setAdapter(mIllegalAdapter);

		mPunishAdapter = new MyBaseAdapter<DictReturnData>(getActivity(),
				R.layout.spinner_list_item, mDictAppData.mPunishmentTypeList) {
			@Override
			public void bindView(ContentViewHolder holder, DictReturnData object,
					int position) {
				TextView content = (TextView) holder.getChildView(R.id.item_content);
				content.setText(object.DataValue);
			}
		};
		mSpinnerPunishType.setAdapter(mPunishAdapter);

		// This adapter is built but attached to no view here; the seal state is shown as text in
		// mCloseStateTv instead.
		mCloseStateAdapter = new MyBaseAdapter<DictReturnData>(getActivity(),
				R.layout.spinner_list_item, mDictAppData.mUnclosedTypeList) {
			@Override
			public void bindView(ContentViewHolder holder, DictReturnData object,
					int position) {
				TextView content = (TextView) holder.getChildView(R.id.item_content);
				content.setText(object.DataValue);
			}
		};

		mRankTypeAdapter=new MyBaseAdapter<DictReturnData>(getActivity(), R.layout.spinner_list_item, mDictAppData.mEventRankList) {
			@Override
			public void bindView(ContentViewHolder holder, DictReturnData object, int position) {
				TextView content = (TextView) holder.getChildView(R.id.item_content);
				content.setText(object.DataValue);
			}
		};
		mRankTypeSpinner.setAdapter(mRankTypeAdapter);}



		// The district spinner is filled only when the whole login chain down to Districts is
		// non-null. Entries that are null or have no Value show "数据异常" instead of failing to bind.
		if(MyApplication.getApp().getLoginUser()!=null){
			if(MyApplication.getApp().getLoginUser().ReturnValue!=null){
				if(MyApplication.getApp().getLoginUser().ReturnValue.Districts!=null){
					mDistrictList=Arrays.asList(MyApplication.getApp().getLoginUser().ReturnValue.Districts);
					mDistrictAdapter=new MyBaseAdapter<UserDistrict>(getActivity(), R.layout.spinner_list_item, mDistrictList) {
						@Override
						public void bindView(ContentViewHolder holder, UserDistrict object, int position) {
							TextView content=(TextView) holder.getChildView(R.id.item_content);
							if (object!=null&&object.Value!=null){
								content.setText(object.Value);
							}else{
								content.setText("数据异常");
							}
						}
					};
					mDistrictSpinner.setAdapter(mDistrictAdapter);
				}
			}
		}
	}

	// 提交数据，提交照片，提交视频操作
	private OnClickListener mTitleRightButtonClick = new OnClickListener() {
		// The submit tap shows a non-cancelable wait dialog only after validation passes;
		// sendNewEnforce's onPostExecute is what dismisses it.
		@Override
		public void onClick(View v) {
			if (canSendClick()) {
				dialog = new WaitProgressDialog(getActivity(), "正在上报请稍等...!");
				dialog.setCancelable(false);
				dialog.show();

				RoleMainReportFragment.this.sendNewEnforce();
			}
		}
	};

	// 是否能够能够发送
	private boolean canSendClick() {
		// Checks run in a fixed order (plate present, plate format, reason, address), and the
		// first failure shows its own message and returns false. The event time and the spinners
		// are not checked.
		if(!MathUtils.isStringLegal(mCarNumberEt.getText().toString())){
			ErrorCodeUtil.ReturnCodeAction(getActivity(), "",
					"车牌号不能为空!");
			return false;
		}
	       String carNumberString =mLisenceList.get(mLisenceSpinnerIndex) +mCarNumberEt.getText().toString().toUpperCase();
	       if(!isCarnumberNO(carNumberString)){
	    	   ErrorCodeUtil.ReturnCodeAction(getActivity(), "", "不符合规则的车牌号!");
	    	   return false;
	       }
		if(!MathUtils.isStringLegal(reason.getText().toString())){
			ErrorCodeUtil.ReturnCodeAction(getActivity(), "",
					"事由不能为空!");
			return false;
		}
		if(!MathUtils.isStringLegal(mEditAddress.getText().toString())){
			ErrorCodeUtil.ReturnCodeAction(getActivity(), "",
					"违法地点不能为空!");
			return false;
		}
		return true;
	}
	//取消文本
	private void cancelText() {
		// Clears the typed and looked-up text after a successful report; the time, address,
		// spinners and seal text keep their values for the next report.
		mCarNumberEt.setText("");
		vehicle_color.setText("");
		vehicle_brand.setText("");
		the_owner.setText("");
		mEventPersionEt.setText("");
		company_name.setText("");
		load.setText("");
		reason.setText("");
		law_person.setText("");
	}


	// 上报数据
	private void sendNewEnforce() {
		// Gson
		Gson postgson = new Gson();
		// The parameters are copied straight from the view texts, so anything filled by the detail
		// lookup or edited by hand is sent as shown.
		EnforcePostParam params = new EnforcePostParam();

		// 封装数据
		params.Enterprise = company_name.getText().toString();
		params.vehicleNo = mLisenceList.get(mLisenceSpinnerIndex)+ mCarNumberEt.getText().toString();// 车牌号码
		params.vehicleColor = vehicle_color.getText().toString();// 车辆颜色
		params.vehicleOwner = the_owner.getText().toString();// 车辆所有人
		params.vehicleType = vehicle_brand.getText().toString();// 车辆类型
		if(mDictAppData!=null){
			params.eventType = mDictAppData.mSiteIllegalTypeList.get(mEventSpinnerIndex).DID;// 事件类型
		params.pulishType = mDictAppData.mPunishmentTypeList.get(mPublishSpinnerIndex).DID;// 处罚结果
		params.eventRank=mDictAppData.mEventRankList.get(mRankSpinnerIndex).DID;//事件等级
		 }
		// Only the exact text "密闭" counts as sealed (2); an empty field, as before any lookup, is
		// sent as not sealed (1).
		if ("密闭".equals(mCloseStateTv.getText().toString())) {
			params.unclosedType = 2;
		} else {
			params.unclosedType = 1;
		}
		params.eventTime = mEditIllegalTime.getText().toString();
		params.eventAddr = mEditAddress.getText().toString();
		// Both address fields get the same typed text; no coordinates are taken from the location
		// here.
		params.eventAddrGps = mEditAddress.getText().toString();
		params.eventPerson=mEventPersionEt.getText().toString();//当事人
		params.eventDesc = reason.getText().toString();//事由
		params.regionName=mRegionName;//区域名称
		params.regionId=mRegionId;//区域ID

		// The officer name falls back to the logged-in user when the field is empty; the same rule
		// is repeated for the modify user below.
		if(MathUtils.isStringLegal(law_person.getText().toString())){
			params.enforcePerson = law_person.getText().toString();//执法经办人
		}else{
			params.enforcePerson=MyApplication.getApp().getLoginUser().ReturnValue.User.Name;
		}

		params.remark = reason.getText().toString();//事由
        //设置修改用户
		if(MathUtils.isStringLegal(law_person.getText().toString())){
			params.modifyUser = law_person.getText().toString();//执法经办人
		}else{
			params.modifyUser=MyApplication.getApp().getLoginUser().ReturnValue.User.Name;
		}
		//设置创建用户
		params.CreateUser=MyApplication.getApp().getLoginUser().ReturnValue.User.Username;

		// 发送返回
		HttpUtil.httpSelfPostSend(GlobalUrl.ENFORCE_ADD_URL, postgson.toJson(params),
				new SelfHttpCallBackHandler() {

					@Override
					public void onSuccessBackGround(String json) {
						// 获取数据,成功
						Gson gson = new Gson();
						EnforceSingalJsonData returnData = gson.fromJson(json,EnforceSingalJsonData.class);
						if (returnData.IsSuccess) {
							mDataReturnSucess = true;

							// Each grid item gets a database row under the new id in turn; a
							// failed insert flags the item with isNeedReload so the grid can offer
							// a retry for it.
							mEvidenceId = returnData.ReturnValue.id;

							// 写入数据库
							for (int i = 0; i < mGridList.size(); i++) {
								if (saveFileInfoToDatabase(i)) {
									mGridList.get(i).isNeedReload = false;
								} else {
									mGridList.get(i).isNeedReload = true;
								}
							}
						} else {
							mDataReturnSucess = false;
							StringReturnCode = returnData.ReturnCode;
							StringMsg = returnData.Msg;
						}
					}

					@Override
					public void onFailBackGround(int statusCode, String cause) {
						mDataReturnSucess = false;
					}

					@Override
					public void onPostExecute(int statusCode, String cause) {

						// 取消dialog
						if (dialog != null)
							dialog.cancel();
						// Status 0 with a successful reply counts as reported. A failed reply
						// shows the stored code and message, any other status shows the network
						// message, and both stop before the upload step.
						if (statusCode == 0) {
							if (mDataReturnSucess) {
								// 成功
								SVProgressHUD.showSuccessWithStatus(
										getActivity(), "上报成功!",
										SVProgressHUDMaskType.GradientCancel);
								cancelText();
							} else {
								ErrorCodeUtil.ReturnCodeAction(getActivity(),
										StringReturnCode, StringMsg);
								return;
							}
						} else {
							ErrorCodeUtil.ReturnCodeAction(getActivity(), "",
									"网络连接失败，请检查网络!");
							return;
						}

						// 发送消息开启服务上传数据
						List<DatabaseEnfroce> list = new ArrayList<DatabaseEnfroce>();
						int i = 0;
						while (i < mGridList.size()) {
							if (mGridList.get(i).isNeedReload) {
								i++;
								continue;
							}else{
								DatabaseEnfroce data = new DatabaseEnfroce();
								data.enfroceId = mEvidenceId;
								data.fileName = mGridList.get(i).fileName;
								data.fileType = mGridList.get(i).imageType;
								data.attachmentUrl = "";
								data.sendCounts = 0;
								data.sendSuccess = 0;
								// Position is one-based on the item's index when it was saved,
								// before the removals above.
								data.position = i + list.size() + 1;
								list.add(data);
								// 移除后下一项移到当前下标
								mGridList.remove(i);
							}
						}
						if (mImageGrideAdapter != null) {
							mImageGrideAdapter.notifyDataSetChanged();
						}


						// When the upload service is not running it is started with no extras.
						// When it is already running, a non-empty list is posted on EventBus to
						// it.
						if (!ServiceUtil.checkServiceRunning(getActivity(),
								"com.prinenor.trafficlaw.service.EnforceFileUploadService")) {
							Intent intent = new Intent(getActivity(),
									EnforceFileUploadService.class);
							getActivity().startService(intent);
						} else {
							if (list.size() > 0) {
								EventBus.getDefault().post(list);
							}
						}

					}
				});
	}

	// 保存数据到本地数据库
	private boolean saveFileInfoToDatabase(int index) {
		// Builds one row for the item at index with zeroed counters, an empty attachment URL and
		// the one-based position index+1, and returns whether the static insert succeeded.
		ContentValues cValue = new ContentValues();
		cValue.put("enfroceId", mEvidenceId);
		cValue.put("fileName", mGridList.get(index).fileName);
		cValue.put("fileType", mGridList.get(index).imageType);
		cValue.put("attachmentUrl", "");
		cValue.put("sendCounts", 0);
		cValue.put("sendSuccess", 0);
		cValue.put("position", index + 1);
		cValue.put("extra", "data");
		// The instance is requested before the static insert and its return value is not kept.
		FileDatabaseHelper.getInstance(getActivity());
		return FileDatabaseHelper.insertParamFromDatabase(cValue);
	}
    //设置当前地点
	private void setLocationString() {
		// Uses the cached map fix only when its address passes isStringLegal, and then fills both
		// the location label and the editable address.
		AMapLocation bdL = MyApplication.getApp().getAppDBLocation();
		if (bdL != null && MathUtils.isStringLegal(bdL.getAddress())) {
			mAddressTextView.setText(bdL.getAddress());
			mEditAddress.setText(bdL.getAddress());
		}
	}

	// 初始化数据
	private void viewDataInit() {
		// Defaults the event time to now at minute precision in the yyyy-MM-dd HH:mm form that is
		// sent with the report.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		String dataTimeStr = formatter.format(curDate);
		mEditIllegalTime.setText(dataTimeStr);

		// The grid starts empty and gets its item listener and image loader before being attached,
		// and the spinner adapters are built last.
		mGridList = new ArrayList<ImageGridItemData>();
		mImageGrideAdapter = new ImageGrideAdapter(getActivity(), mGridList);
		mImageGrideAdapter.setGridItemClickListener(mGridListener);
		mImageGrideAdapter.setImageLoaderListener(mImageLoderListener);
		mMyGridView.setAdapter(mImageGrideAdapter);

		initSpinnerAdapter();
	}

	// 初始化监听器
	private void initViewListener() {
		// The time icon opens a picker seeded with the current time in a second, longer format;
		// the picker writes its choice back into mEditIllegalTime.
		mEditIllegalTime.setEditImageClickLisenter(new OnEditImageClickLisenter() {
					@Override
					public void onClick(Drawable drawable) {
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy年MM月dd日    HH:mm");
						Date curDate = new Date(System.currentTimeMillis());
						String dataTimeStr = formatter.format(curDate);
						DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
								getActivity(), dataTimeStr);
						dateTimePicKDialog.dateTimePicKDialog(mEditIllegalTime);
					}
				});

		mEditAddress.setEditImageClickLisenter(new OnEditImageClickLisenter() {
			@Override
			public void onClick(Drawable drawable) {
				// The map address picker opens only when a cached location with an address exists;
				// otherwise the tap does nothing, and its result arrives under REQUEST_ADDRESS.
				if (MyApplication.getApp().getAppDBLocation() != null
						&& MyApplication.getApp().getAppDBLocation().getAddress() != null) {
					Intent addressIntent = new Intent(getActivity(),MapPoiListActivity.class);
					startActivityForResult(addressIntent, REQUEST_ADDRESS);
				}

			}
		});
	}

	/**
	 * One listener serves the spinners and dispatches on the view id. The district case also
	 * copies the entry's Value and Key into the region fields that sendNewEnforce sends.
	 */
	private AdapterView.OnItemSelectedListener mSpinnerItemSelectListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			switch (parent.getId()) {
			case R.id.license_title:
				mLisenceSpinnerIndex = position;
				break;
			case R.id.closed_state:
				mCloseSpinnerIndex = position;
				break;
			case R.id.case_level:
				mRankSpinnerIndex=position;
				break;
			case R.id.illegal_type_sp:
				mEventSpinnerIndex = position;
				break;
			case R.id.punish_type_sp:
				mPublishSpinnerIndex = position;
				break;
			case R.id.district_id:
				mDistrictSpinnerIndex = position;
				mRegionName=mDistrictList.get(mDistrictSpinnerIndex).Value;
				mRegionId=mDistrictList.get(mDistrictSpinnerIndex).Key;
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			parent.getId();
		}
	};

	// 删除图片
	private void gridDeleteClick(int pos) {
		// Types 0 (camera) and 2 (video) are files the fragment created, so their files are
		// deleted. Type 1 album pictures are only taken out of the grid.
		if (mGridList.get(pos).imageType == 0
				|| mGridList.get(pos).imageType == 2) {
			if (mGridList.get(pos).imageFile != null) {
				mGridList.get(pos).imageFile.delete();
			}
		}
		mGridList.remove(pos);
		mImageGrideAdapter.notifyDataSetChanged();
	}

	// 重新上传
	private void gridReloadClick(int pos) {
		// Retries a single item: doInBackground runs the insert and the service hand-off off the
		// main thread and returns "true" only when a row was saved.
		final int mindex = pos;
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {

				List<DatabaseEnfroce> list = new ArrayList<DatabaseEnfroce>();
				if (saveFileInfoToDatabase(mindex)) {
					DatabaseEnfroce data = new DatabaseEnfroce();
					data.enfroceId = mEvidenceId;
					data.fileName = mGridList.get(mindex).fileName;
					data.fileType = mGridList.get(mindex).imageType;
					data.attachmentUrl = "";
					data.sendCounts = 0;
					data.sendSuccess = 0;
					// Position is index+1 at the time of the retry, which is the same value
					// saveFileInfoToDatabase has just stored.
					data.position = mindex + 1;
					list.add(data);
				}

				if (!ServiceUtil.checkServiceRunning(getActivity(),"com.prinenor.trafficlaw.service.EnforceFileUploadService")) {
					Intent intent = new Intent(getActivity(),EnforceFileUploadService.class);
					getActivity().startService(intent);
				} else {
					if (list.size() > 0) {
						EventBus.getDefault().post(list);
					}
				}
				return list.size() > 0 ? "true" : "false";
			}

			@Override
			protected void onPostExecute(String result) {
				// The grid's list changes on the main thread that shows it.
				if ("true".equals(result)) {
					mGridList.remove(mindex);
				}
				if (mImageGrideAdapter != null) {
					mImageGrideAdapter.notifyDataSetChanged();
				}
			}
		}.execute("reload");
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Album results add one type 1 item for each returned path. The selection list is cleared
		// afterwards, and gridItemGetImage clears it again before the next pick.
		if (requestCode == REQUEST_IMAGE) {
			if (resultCode == Activity.RESULT_OK) {
				mImageSelectList = data.getStringArrayListExtra("select_result");
				for (int i = 0; i < mImageSelectList.size(); i++) {
					ImageGridItemData item = new ImageGridItemData();
					item.fileName = mImageSelectList.get(i);
					item.imageType = 1;
					item.imageFile = new File(item.fileName);

					mGridList.add(item);
				}
				mImageSelectList.clear();
				mImageGrideAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == REQUEST_CAMERA) {
			// Camera and video results are added only when the temp file created before launch
			// still exists in its field, with types 0 and 2 respectively.
			if ((resultCode == Activity.RESULT_OK) && (mTmpFile != null)) {
				ImageGridItemData item = new ImageGridItemData();
				item.fileName = mTmpFile.getAbsolutePath();
				item.imageType = 0;
				item.imageFile = mTmpFile;
				mGridList.add(item);
				mImageGrideAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == REQUEST_VEDIO) {
			if ((resultCode == Activity.RESULT_OK) && (mVedioTmpFile != null)) {
				ImageGridItemData item = new ImageGridItemData();
				item.imageType = 2;
				item.imageFile = mVedioTmpFile;
				item.fileName = mVedioTmpFile.getAbsolutePath();

				mGridList.add(item);
				mImageGrideAdapter.notifyDataSetChanged();
			}
		}else if(requestCode==REQUEST_ADDRESS){
			if(resultCode==Activity.RESULT_OK){

				// The map result's poi_address extra replaces the address text; a missing extras
				// bundle leaves the address unchanged.
				Bundle extras=data.getExtras();
				if(extras!=null){

					mEditAddress.setText(extras.getString("poi_address"));
				}
			}
		}
	}

	// 获取相册里面的图片
	private void gridItemGetImage() {
		Intent intent = new Intent(getActivity(), ImageSelectUtilActivity.class);
		intent.putExtra("show_camera", false);
		// Caps the album pick so the grid totals at most 8; for example, 3 attached items allow 5
		// more, and 8 or more give a cap of 0 or less. The camera is hidden because the sheet
		// offers it separately.
		intent.putExtra("max_select_count", 8 - mGridList.size());
		intent.putExtra("select_count_mode", 1);

		if (mImageSelectList != null && mImageSelectList.size() > 0)
			mImageSelectList.clear();
		startActivityForResult(intent, REQUEST_IMAGE);
	}

	// 拍照
	private void gridItemGetCamra() {
		// The temp file is created before the intent so that onActivityResult can find it in
		// mTmpFile. When no camera app resolves, only a toast is shown.
		mTmpFile = FileUtils.createTmpFile(getActivity());
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (cameraIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(mTmpFile));
			startActivityForResult(cameraIntent, REQUEST_CAMERA);
		} else {
			Toast.makeText(getActivity(), "打开相机失败!", Toast.LENGTH_SHORT).show();
		}
	}

	// 录像
	private void gridItemGetVedio() {
		mVedioTmpFile = FileUtils.createVTmpFile(getActivity());

		Intent vedioIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// Quality 0 is the low-quality setting and EXTRA_DURATION_LIMIT is in seconds, so
		// recording stops at 60 seconds.
		vedioIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		vedioIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
		if (vedioIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			vedioIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mVedioTmpFile));
			startActivityForResult(vedioIntent, REQUEST_VEDIO);
		} else {
			Toast.makeText(getActivity(),"录制视频失败!",Toast.LENGTH_SHORT).show();
		}
	}

	// 选择框
	private void gridClickSelectPop() {
		// The sheet cannot be dismissed by back or outside taps; its three items lead to camera,
		// album and video in that order.
		new ActionSheetDialog(getActivity()).builder().setCancelable(false).setCanceledOnTouchOutside(false)
				.addSheetItem("拍照", SheetItemColor.Blue,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								gridItemGetCamra();
							}
						})
				.addSheetItem("打开相册", SheetItemColor.Blue,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								gridItemGetImage();
							}
						})
				.addSheetItem("录像", SheetItemColor.Blue,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								gridItemGetVedio();
							}
						}).show();
	}
	
	//图片选择监听
		private ImageGrideAdapter.GridItemClickListener mGridListener = new ImageGrideAdapter.GridItemClickListener() {
			@Override
			public void onClick(View v, int postion, int action) {
				// Action 0 adds media, 1 deletes the item at the position, and any other value
				// retries its upload.
				if (action == 0) {
					// 添加照片
					gridClickSelectPop();
				} else if (action == 1) {
					// 删除照片
					gridDeleteClick(postion);
				} else {
					// 重新加载
					gridReloadClick(postion);
				}
			}
		};
	
		@Override
		public void onDestroy() {
			// Bitmaps held by the image loader listener are released before the fragment's own
			// teardown.
			if (mImageLoderListener != null) {
				mImageLoderListener.clearBitmaps();
			}
			super.onDestroy();
		}

	// EditText监听器
	private class EditChangedListener implements TextWatcher {
		/**
		 * Keeps the text passed to beforeTextChanged before each edit; the other two callbacks
		 * take no action.
		 */
		private CharSequence temp;// 监听前的文本

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

}
