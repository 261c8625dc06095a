/*
 * Builds and submits a traffic-violation report. The user picks a plate prefix from a spinner and
 * types the rest of the plate, fills in vehicle and event fields, and attaches photos or videos
 * shown in a grid. When the plate field loses focus and holds a valid plate, vehicle details are
 * fetched from the server and copied into the form. The title's right button validates the form
 * and posts it as JSON. On success, each attachment is saved as a database row keyed by the
 * returned record id and then handed to a background upload service, either by starting the
 * service or by posting the list on EventBus. Spinner positions are kept as index fields, which
 * sendNewEnforce later uses to pick dictionary ids.
 */
package com.prinenor.trafficlaw;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.prinenor.trafficlaw.Interface.SelfHttpCallBackHandler;
import com.prinenor.trafficlaw.adapter.ImageGrideAdapter;
import com.prinenor.trafficlaw.adapter.MyBaseAdapter;
import com.prinenor.trafficlaw.data.DatabaseEnfroce;
import com.prinenor.trafficlaw.data.ImageGridItemData;
import com.prinenor.trafficlaw.data.detailvehicle.VehicleDetailRealTimeInfo;
import com.prinenor.trafficlaw.data.dict.DictAppData;
import com.prinenor.trafficlaw.data.dict.DictReturnData;
import com.prinenor.trafficlaw.data.enforce.EnforcePostParam;
import com.prinenor.trafficlaw.data.enforce.EnforceSingalJsonData;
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
import com.prinenor.trafficlaw.utils.TitleUtil;
import com.prinenor.trafficlaw.view.MyGridView;
import com.prinenor.trafficlaw.view.MyImageEditText;
import com.prinenor.trafficlaw.view.SVProgressHUD;
import com.prinenor.trafficlaw.view.WaitProgressDialog;
import com.prinenor.trafficlaw.view.ios.ActionSheetDialog;
import com.prinenor.trafficlaw.global.GlobalConstants;
import com.prinenor.trafficlaw.global.GlobalUrl;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Form state lives in fields shared by the view listeners, the HTTP callbacks and
 * onActivityResult, so they must be set up in initView before any of those run.
 */
public class CreateEnforceActivity extends MyBaseFragmentActivity {
	private TitleUtil mTitleUtil;
	private Spinner mSpinnerLicense;

	// 取证图片，储存上报
	private MyImageLoaderListener mImageLoderListener;
	/**
	 * Plate prefixes from the arr_license_title array; every plate check and post prepends the
	 * entry at mLisenceSpinnerIndex to the typed text.
	 */
	private List<String> mLisenceList;
	/**
	 * Selected positions of the five spinners, updated by mSpinnerItemSelectListener; the four
	 * dictionary ones index the matching lists of mDictAppData when the report is built.
	 */
	private int mLisenceSpinnerIndex = 0;
	private int mEventSpinnerIndex = 0;
	private int mPublishSpinnerIndex = 0;
	private int mCloseSpinnerIndex = 0;
	private int mRankSpinnerIndex = 0;
	/**
	 * Output files passed to the camera and video intents; onActivityResult reads them back, so
	 * each is set before its capture activity starts.
	 */
	private File mTmpFile;
	private File mVedioTmpFile;
	private MyBaseAdapter mIllegalAdapter;
	private MyBaseAdapter mPunishAdapter;
	private MyBaseAdapter mCloseStateAdapter;
	private MyBaseAdapter mRankTypeAdapter;
	private DictAppData mDictAppData;
	private MyBaseAdapter mLisenceAdapter;
	private List<ImageGridItemData> mGridList;
	/**
	 * Request codes that onActivityResult uses to tell the four launched activities apart.
	 */
	private static final int REQUEST_CAMERA = 10;
	private static final int REQUEST_IMAGE = 11;
	private static final int REQUEST_VEDIO = 12;
	private static final int REQUEST_ADDRESS = 13;
	private ArrayList<String> mImageSelectList;
	/**
	 * Server id of the record just created; it stays 0 until a report succeeds and is written into
	 * every attachment row and upload entry.
	 */
	private int mEvidenceId = 0;
	private MyImageEditText mEditIllegalTime;
	private MyImageEditText mEditAddress;
	private int mUpLoadFileIndex = 0;
	private WaitProgressDialog dialog = null;
	/**
	 * Set in the post's success and failure callbacks and read in onPostExecute to choose the
	 * message; StringReturnCode and StringMsg carry the server's error for that case.
	 */
	private boolean mDataReturnSucess = false;
	private String StringReturnCode = "";
	private String StringMsg = "";
	/**
	 * District of the chosen location, taken from the cached fix in setLocationString or from the
	 * address picker, and posted as regionName.
	 */
	private String mRegionName = "";
	private EditText mCarNumberEt;// 车牌号
	private EditText mEventPersionEt;// 当事人
	private EditText reason;// 事由
	private EditText vehicle_color;// 颜色
	private EditText vehicle_brand;// 品牌类型
	private EditText the_owner;// 车主
	private EditText company_name;// 企业名
	private EditText law_person;// 执法人
	private EditText load;// 载重
	private MyGridView mMyGridView;
	private ImageGrideAdapter mImageGrideAdapter;
	private TextView mAddressTextView;
	private Spinner mCloseStateSpinner;
	private Spinner mRankTypeSpinner;
	private Spinner mSpinnerIllegalType;
	private Spinner mSpinnerPunishType;
	private TextView mTextDetail;
	/**
	 * Shown while a vehicle lookup is in flight; both lookup callbacks cancel it if it is still
	 * showing.
	 */
	private WaitProgressDialog mGetDetailDialog = null;
	// 车牌输入框失去焦点监听
	private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean foucused) {
			// A lookup runs only when focus is lost and the full plate (prefix plus text) passes
			// isCarnumberNO; invalid text is left alone here and is caught at submit.
			if (!foucused) {
				if (isCarnumberNO(mLisenceList.get(mLisenceSpinnerIndex)
						+ mCarNumberEt.getText().toString())) {
					// 通过接口获取车辆信息
					mGetDetailDialog = new WaitProgressDialog(
							CreateEnforceActivity.this, "获取车辆信息稍候...!");
					// Not cancelable, so the form stays blocked while getModelDetailInfo may
					// overwrite its fields.
					mGetDetailDialog.setCancelable(false);
					mGetDetailDialog.show();
					// 获取当前车牌详细信息
					getModelDetailInfo(mLisenceList.get(mLisenceSpinnerIndex)
							+ mCarNumberEt.getText().toString());
				}
			}
		}

	};
	private View.OnClickListener mTextDetailClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 车牌详情
			if (!MathUtils.isStringLegal(mCarNumberEt.getText().toString())) {
				ErrorCodeUtil.ReturnCodeAction(CreateEnforceActivity.this, "",
						"请输入车牌号!");
			} else if (!isCarnumberNO(mLisenceList.get(mLisenceSpinnerIndex)
					+ mCarNumberEt.getText().toString())) {
				ErrorCodeUtil.ReturnCodeAction(CreateEnforceActivity.this, "",
						"不符合规则的车牌号!");
			} else {
				// The detail screen receives the plate as a JSON object in the "data" extra, keyed
				// by VEHICLE_NO_KEY.
				Gson gson = new Gson();
				Map<String, Object> data = new HashMap<String, Object>();
				data.put(GlobalConstants.VEHICLE_NO_KEY, mLisenceList.get(mLisenceSpinnerIndex)
						+ mCarNumberEt.getText().toString());
				Intent in = new Intent(CreateEnforceActivity.this,
						VehicleDetailActivity.class);
				in.putExtra("data", gson.toJson(data));
				startActivity(in);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_evidence);
		// initView must come first, since it finds the views and builds mLisenceList and the
		// adapters that the listeners read.
		initView();
		initDialog();
	}

	public void initDialog() {
	}

	private View.OnClickListener mTitleRightButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// canSendClick shows its own message and returns false on bad input, so no dialog
			// opens and nothing is sent.
			if (canSendClick()) {
				// 显示正在上报dialog
				dialog = new WaitProgressDialog(CreateEnforceActivity.this,
						"正在上报请稍等...!");
				// The dialog stays up until onPostExecute of the post cancels it, which keeps the
				// button from being pressed again meanwhile.
				dialog.setCancelable(false);
				dialog.show();
				sendNewEnforce();
			}
		}
	};

	private void initView() {
		mTitleUtil = new TitleUtil(this);

		mTitleUtil.setCenterTvText("违章上报");
		mTitleUtil.setLeftIvClickListener(null);
		mTitleUtil.showRightText(true);
		mTitleUtil.setRightTvText("上报");
		mTitleUtil.setRightTvClickListener(mTitleRightButtonClick);

		mImageLoderListener = new MyImageLoaderListener();
		mEditIllegalTime = (MyImageEditText) findViewById(R.id.illegal_time_et);

		mEditAddress = (MyImageEditText) findViewById(R.id.illegal_place_et);
		vehicle_color = (EditText) findViewById(R.id.vehicle_color);
		the_owner = (EditText) findViewById(R.id.the_owner);
		mCarNumberEt = (EditText) findViewById(R.id.et_car_num);
		mCarNumberEt.setOnFocusChangeListener(mFocusChangeListener);
		mEventPersionEt = (EditText) findViewById(R.id.et_litigant);
		vehicle_brand = (EditText) findViewById(R.id.vehicle_brand);
		company_name = (EditText) findViewById(R.id.company_name);
		law_person = (EditText) findViewById(R.id.law_person);
		load = (EditText) findViewById(R.id.load);
		reason = (EditText) findViewById(R.id.reason);
		mAddressTextView = (TextView) findViewById(R.id.location_tv);
		mCloseStateSpinner = (Spinner) findViewById(R.id.closed_state);
		mRankTypeSpinner = (Spinner) findViewById(R.id.case_level);
		mSpinnerLicense = (Spinner) findViewById(R.id.license_title);
		mSpinnerIllegalType = (Spinner) findViewById(R.id.illegal_type_sp);
		mSpinnerPunishType = (Spinner) findViewById(R.id.punish_type_sp);
		mTextDetail = (TextView) findViewById(R.id.take_details);

		mTextDetail.setOnClickListener(mTextDetailClickListener);

		// One shared listener serves all five spinners and tells them apart by view id.
		mCloseStateSpinner.setOnItemSelectedListener(mSpinnerItemSelectListener);
		mSpinnerLicense.setOnItemSelectedListener(mSpinnerItemSelectListener);
		mSpinnerIllegalType
				.setOnItemSelectedListener(mSpinnerItemSelectListener);
		mSpinnerPunishType.setOnItemSelectedListener(mSpinnerItemSelectListener);
		mCloseStateSpinner.setOnItemSelectedListener(mSpinnerItemSelectListener);
		mRankTypeSpinner.setOnItemSelectedListener(mSpinnerItemSelectListener);
		mMyGridView = (MyGridView) findViewById(R.id.image_grid);
		// Keeps the grid from taking focus away from the form's edit fields.
		mMyGridView.setFocusable(false);
		// The dictionary data may be null; in that case initSpinnerAdapter and sendNewEnforce skip
		// the four dictionary spinners.
		mDictAppData = MyApplication.getApp().getDictData();

		// Order matters: viewDataInit creates mGridList and the spinner adapters, and
		// setLocationString then prefills the address only if a cached location has one.
		viewDataInit();
		initViewListener();
		setLocationString();
	}

	/**
	 * 根据车牌号获取车辆信息并填入表单
	 * 
	 * @param vehNo
	 */
	private void getModelDetailInfo(String vehNo) {
		// The plate is appended as-is to the detail URL, and the JSON reply is parsed into
		// VehicleDetailRealTimeInfo.
		HttpUtil.getText(CreateEnforceActivity.this,
				GlobalUrl.GET_VEHICLE_DETAIL_BY_VEHNO + vehNo, null,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						Gson gson = new Gson();
						VehicleDetailRealTimeInfo data = gson.fromJson(
								response, VehicleDetailRealTimeInfo.class);
						// The wait dialog is closed before the reply is inspected, so it closes on
						// both the success and the error branch.
						if (mGetDetailDialog != null
								&& mGetDetailDialog.isShowing()) {
							mGetDetailDialog.cancel();
						}
						// Each nested null check leaves the related fields untouched when that
						// part of the reply is missing.
						if (data.IsSuccess) {
							if (data.ReturnValue != null) {
								if (data.ReturnValue.Vehicle != null) {
									// vehicle信息
									if (data.ReturnValue.Vehicle.VehicleColorType != null)
										vehicle_color
												.setText(StringUtils.getVauleString(
														data.ReturnValue.Vehicle.VehicleColorType.Name,
														""));
									// The owner name fills both the owner field and the party
									// field, while the officer field gets the logged-in user's
									// name rather than anything from the reply.
									the_owner
											.setText(StringUtils.getVauleString(
													data.ReturnValue.Vehicle.VehicleMaster,
													""));
									mEventPersionEt
											.setText(StringUtils.getVauleString(
													data.ReturnValue.Vehicle.VehicleMaster,
													""));
									if (data.ReturnValue.Vehicle.DeviceBrandType != null)
										vehicle_brand
												.setText(StringUtils.getVauleString(
														data.ReturnValue.Vehicle.DeviceBrandType.Name,
														""));
									company_name
											.setText(StringUtils.getVauleString(
													data.ReturnValue.Vehicle.DepartmentName,
													""));
									law_person
											.setText(StringUtils.getVauleString(
													MyApplication.getApp()
															.getLoginUser().ReturnValue.User.Name,
													""));
								}
								// Load is read from Vehicle.ApprovedLoad, when there is a vehicle.
								if (data.ReturnValue != null) {
									// 载重
									if (data.ReturnValue.Vehicle != null)
										load.setText(String
												.valueOf(data.ReturnValue.Vehicle.ApprovedLoad));

								}
							}
						} else {
							// The server answered but reported failure; its return code and
							// message are passed on for display.
							ErrorCodeUtil.ReturnCodeAction(
									CreateEnforceActivity.this,
									data.ReturnCode, data.Msg);
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String errorResponse, Throwable throwable) {
						// Network failure: the dialog is closed and a fixed message is shown, with
						// no fields changed.
						if (mGetDetailDialog != null
								&& mGetDetailDialog.isShowing()) {

							mGetDetailDialog.cancel();
						}
						ErrorCodeUtil.ReturnCodeAction(
								CreateEnforceActivity.this, "",
								"网络连接失败，请检查网络!");
					}
				});
	}

	/**
	 * Spinner 监听
	 */
	private AdapterView.OnItemSelectedListener mSpinnerItemSelectListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Only the index of the changed spinner is stored; nothing is recomputed until submit.
			switch (arg0.getId()) {
			case R.id.license_title:
				mLisenceSpinnerIndex = arg2;
				break;
			case R.id.closed_state:
				mCloseSpinnerIndex = arg2;
				break;
			case R.id.case_level:
				mRankSpinnerIndex = arg2;
				break;
			case R.id.illegal_type_sp:
				mEventSpinnerIndex = arg2;
				break;
			case R.id.punish_type_sp:
				mPublishSpinnerIndex = arg2;
				break;

			default:
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			// Nothing-selected keeps the previous index.
			switch (arg0.getId()) {
			default:
				break;
			}
		}

	};

	/**
	 * 车牌规则
	 * 
	 * @param carnumber
	 */
	private boolean isCarnumberNO(String carnumber) {
		// 判断车牌是否合法
		// 车牌号格式：汉字 + A-Z + 5/4位A-Z、0-9或下划线
		String carnumRegex = "[\u4e00-\u9fa5\uf900-\ufa2d]{1}[A-Z]{1}[A-Z_0-9]{5}";
		// String.matches tests the whole string. It needs one character from the listed ideograph
		// ranges, one capital letter, then exactly five (carnumRegex) or four (carnumRegex1)
		// characters from A-Z, underscore and 0-9. Lowercase fails. Example: an ideograph, "B" and
		// "1234X" make seven characters and pass, while "12345X" makes eight and fails both.
		String carnumRegex1 = "[\u4e00-\u9fa5\uf900-\ufa2d]{1}[A-Z]{1}[A-Z_0-9]{4}";

		if (StringUtils.isEmpty(carnumber)) {
			return false;
		} else {
			if ((carnumber.matches(carnumRegex1))
					|| (carnumber.matches(carnumRegex))) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * 初始化Spinner适配器
	 */
	private void initSpinnerAdapter() {
		// Arrays.asList gives a fixed-size list backed by the array; here it is only read by
		// index.
		String[] liseceTitles = getResources()
				.getStringArray(R.array.arr_license_title);
		mLisenceList = Arrays.asList(liseceTitles);
		mLisenceAdapter = new MyBaseAdapter<String>(CreateEnforceActivity.this,
				R.layout.spinner_list_item, mLisenceList) {
			@Override
			public void bindView(ContentViewHolder holder, String object,
					int position) {
				TextView content = (TextView) holder
						.getChildView(R.id.item_content);
				content.setText(object);
			}

		};
		mSpinnerLicense.setAdapter(mLisenceAdapter);

		// Without dictionary data the four dictionary spinners get no adapter, so their indices
		// stay 0 and sendNewEnforce skips them.
		if (mDictAppData != null) {
			// Each dictionary adapter shows DataValue, while the DID of the same entry is what
			// gets posted.
			mIllegalAdapter = new MyBaseAdapter<DictReturnData>(
					CreateEnforceActivity.this, R.layout.spinner_list_item,
					mDictAppData.mSiteIllegalTypeList) {
				@Override
				public void bindView(ContentViewHolder holder,
						DictReturnData object, int position) {
					TextView content = (TextView) holder
							.getChildView(R.id.item_content);
					content.setText(object.DataValue);
				}

			};
			mSpinnerIllegalType.setAdapter(mIllegalAdapter);

			mPunishAdapter = new MyBaseAdapter<DictReturnData>(
					CreateEnforceActivity.this, R.layout.spinner_list_item,
					mDictAppData.mPunishmentTypeList) {
				@Override
				public void bindView(ContentViewHolder holder,
						DictReturnData object, int position) {
					TextView content = (TextView) holder
							.getChildView(R.id.item_content);
					content.setText(object.DataValue);
				}

			};
			mSpinnerPunishType.setAdapter(mPunishAdapter);

			mCloseStateAdapter = new MyBaseAdapter<DictReturnData>(
					CreateEnforceActivity.this, R.layout.spinner_list_item,
					mDictAppData.mUnclosedTypeList) {
				@Override
				public void bindView(ContentViewHolder holder,
						DictReturnData object, int position) {
					TextView content = (TextView) holder
							.getChildView(R.id.item_content);
					content.setText(object.DataValue);
				}

			};
			mCloseStateSpinner.setAdapter(mCloseStateAdapter);

			mRankTypeAdapter = new MyBaseAdapter<DictReturnData>(
					CreateEnforceActivity.this, R.layout.spinner_list_item,
					mDictAppData.mEventRankList) {
				@Override
				public void bindView(ContentViewHolder holder,
						DictReturnData object, int position) {
					TextView content = (TextView) holder
							.getChildView(R.id.item_content);
					content.setText(object.DataValue);
				}
			};
			mRankTypeSpinner.setAdapter(mRankTypeAdapter);
		}

	}

	/**
	 * 校验上报所需的输入
	 * 
	 * @return
	 */
	private boolean canSendClick() {
		// Checks stop at the first failure and show one message at a time. Color, brand, company,
		// load and officer are not required, and the officer name has a fallback in
		// sendNewEnforce.
		if (!MathUtils.isStringLegal(mCarNumberEt.getText().toString())) {
			ErrorCodeUtil.ReturnCodeAction(CreateEnforceActivity.this, "",
					"车牌号不能为空!");
		} else if (!isCarnumberNO(mLisenceList.get(mLisenceSpinnerIndex)
				+ mCarNumberEt.getText().toString())) {
			ErrorCodeUtil.ReturnCodeAction(CreateEnforceActivity.this, "",
					"不符合规则的车牌号!");
		} else if (!MathUtils.isStringLegal(the_owner.getText().toString())) {
			ErrorCodeUtil
					.ReturnCodeAction(CreateEnforceActivity.this, "", "车主不能为空!");
		} else if (!MathUtils.isStringLegal(mEventPersionEt.getText()
				.toString())) {
			ErrorCodeUtil.ReturnCodeAction(CreateEnforceActivity.this, "",
					"当事人不能为空!");
		} else if (!MathUtils.isStringLegal(reason.getText().toString())) {
			ErrorCodeUtil
					.ReturnCodeAction(CreateEnforceActivity.this, "", "事由不能为空!");
		} else if (!MathUtils.isStringLegal(mEditAddress.getText().toString())) {
			ErrorCodeUtil.ReturnCodeAction(CreateEnforceActivity.this, "",
					"违法地点不能为空!");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Clears the text fields after a successful report. Time, address, spinners and the grid are
	 * left as they are; grid entries are removed by the upload path instead.
	 */
	private void cancelText() {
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

	/**
	 * 存储文件信息到数据库,用以上传
	 * 
	 * @param index
	 * @return
	 */
	private boolean saveFileInfoToDatabase(int index) {
		// Queues one grid entry as an upload row. It starts unsent, with an empty attachment URL
		// and a send count of 0. Its position is the grid index plus one, so item 0 becomes
		// position 1.
		ContentValues cValue = new ContentValues();
		cValue.put("enfroceId", this.mEvidenceId);
		cValue.put("fileName",
				mGridList.get(index).fileName);
		cValue.put("fileType",
				mGridList.get(index).imageType);
		cValue.put("attachmentUrl", "");
		cValue.put("sendCounts", 0);
		cValue.put("sendSuccess", 0);
		cValue.put("position", index + 1);
		cValue.put("extra", "data");
		// getInstance is called first, with its return value unused, before the static insert, and
		// the insert's result is returned so callers can mark the entry.
		FileDatabaseHelper.getInstance(getApplicationContext());
		return FileDatabaseHelper.insertParamFromDatabase(cValue);
	}

	/**
	 * 服务器上报违法取证
	 */
	private void sendNewEnforce() {
		Gson postgson = new Gson();
		EnforcePostParam params = new EnforcePostParam();
		// The plate is again prefix plus typed text, the same string canSendClick validated.
		params.Enterprise = company_name.getText().toString();
		params.vehicleNo = mLisenceList.get(mLisenceSpinnerIndex)
				+ mCarNumberEt.getText().toString();
		params.vehicleColor = vehicle_color.getText().toString();
		params.vehicleOwner = the_owner.getText().toString();
		params.vehicleType = vehicle_brand.getText().toString();
		// Spinner indices pick the dictionary entries; for example, a punishment spinner at
		// position 2 posts mPunishmentTypeList.get(2).DID.
		if (mDictAppData != null) {
			params.eventType = mDictAppData.mSiteIllegalTypeList
					.get(mEventSpinnerIndex).DID;
			params.pulishType = mDictAppData.mPunishmentTypeList
					.get(mPublishSpinnerIndex).DID;
			params.unclosedType = mDictAppData.mUnclosedTypeList
					.get(mCloseSpinnerIndex).DID;
			params.eventRank = mDictAppData.mEventRankList
					.get(mRankSpinnerIndex).DID;
		}

		// The event-time text is also sent as resolvedTime and modifyTime, and the address text as
		// both address and GPS address.
		params.eventTime = mEditIllegalTime.getText().toString();
		params.eventAddr = mEditAddress.getText().toString();
		params.eventAddrGps = mEditAddress.getText().toString();
		params.eventPerson = mEventPersionEt.getText().toString();
		params.eventDesc = reason.getText().toString();
		params.regionName = mRegionName;
		// The same fallback is used twice: the entered officer name if there is one,
		// otherwise the logged-in user's name.
		if (MathUtils.isStringLegal(law_person.getText().toString())) {
			params.enforcePerson = law_person.getText().toString();
		} else {
			params.enforcePerson = MyApplication.getApp().getLoginUser().ReturnValue.User.Name;
		}

		params.remark = reason.getText().toString();
		params.resolvedTime = mEditIllegalTime.getText().toString();

		if (MathUtils.isStringLegal(law_person.getText().toString())) {
			params.modifyUser = law_person.getText().toString();
		} else {
			params.modifyUser = MyApplication.getApp().getLoginUser().ReturnValue.User.Name;
		}
		params.modifyTime = mEditIllegalTime.getText().toString();
		// CreateUser always takes the login username, while the officer fields use the display
		// name.
		params.CreateUser = MyApplication.getApp().getLoginUser().ReturnValue.User.Username;
		HttpUtil.httpSelfPostSend(GlobalUrl.ENFORCE_ADD_URL,
				postgson.toJson(params),
				new SelfHttpCallBackHandler() {
					@Override
					public void onSuccessBackGround(String json) {
						// Records the outcome in fields that onPostExecute reads; on success the
						// new id is stored first, because every saved row carries it.
						Gson gson = new Gson();
						EnforceSingalJsonData returnData = gson.fromJson(json,
								EnforceSingalJsonData.class);
						if (returnData.IsSuccess) {// 上报成功，存储数据库，准备上传
							mDataReturnSucess = true;
							mEvidenceId = returnData.ReturnValue.id;
							// 存储数据库，准备上传
							for (int i = 0; i < mGridList.size(); i++) {
								if (saveFileInfoToDatabase(i)) {
									// “重新上传” 标志清除
									mGridList.get(i).isNeedReload = false;
								} else {
									// “重新上传” 标志置位true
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
						if (dialog != null) {

							dialog.cancel();
						}
						// Status 0 is taken as a reply from the server; any other code shows the
						// network message and returns before any attachment is touched.
						if (statusCode == 0) {
							if (!mDataReturnSucess) {
								ErrorCodeUtil.ReturnCodeAction(
										CreateEnforceActivity.this,
										StringReturnCode, StringMsg);
								// On server rejection the form and grid stay intact so the report
								// can be corrected and sent again.
								return;
							} else {
								SVProgressHUD.showSuccessWithStatus(
										CreateEnforceActivity.this, "上报成功!",
										SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
								cancelText();
							}

						} else {
							ErrorCodeUtil.ReturnCodeAction(
									CreateEnforceActivity.this, "",
									"网络连接失败，请检查网络!");
							return;
						}
						// 发送图片
						List<DatabaseEnfroce> list = new ArrayList<DatabaseEnfroce>();
						int index = 0;
						// index advances only past kept entries, because remove(index) shifts the
						// next entry into the same slot.
						while (index < mGridList.size()) {
							// 数据库存储失败 ，不上传
							if (mGridList.get(index).isNeedReload) {
								index++;
								continue;
							}

							DatabaseEnfroce data = new DatabaseEnfroce();
							data.enfroceId = mEvidenceId;
							data.fileName = mGridList.get(index).fileName;
							data.fileType = mGridList.get(index).imageType;
							data.attachmentUrl = "";
							data.sendCounts = 0;
							data.sendSuccess = 0;
							// Every entry queued so far stood before this one when the rows were saved.
							data.position = index + list.size() + 1;
							list.add(data);
							mGridList.remove(index);
						}

						// 刷新上传图片
						if (mImageGrideAdapter != null) {
							mImageGrideAdapter.notifyDataSetChanged();
						}

						// The list is posted on EventBus only when the service is already running;
						// a freshly started service is given just the Intent.
						if (!ServiceUtil
								.checkServiceRunning(
										CreateEnforceActivity.this,
										"com.prinenor.trafficlaw.service.EnforceFileUploadService")) {
							Intent intent = new Intent(
									CreateEnforceActivity.this,
									EnforceFileUploadService.class);
							startService(intent);
						} else {
							if (list.size() > 0) {
								EventBus.getDefault().post(list);
							}
						}
					}
				});

	}

	/**
	 * 设置地理位置
	 */
	private void setLocationString() {
		// Uses the cached location. When it is null or has no legal address, both address views
		// keep their text and mRegionName stays empty.
		AMapLocation bdL = MyApplication.getApp().getAppDBLocation();
		if (bdL != null && MathUtils.isStringLegal(bdL.getAddress())) {
			mAddressTextView.setText(bdL.getAddress());
			mEditAddress.setText(bdL.getAddress());
			mRegionName = bdL.getDistrict();
		}
	}

	// 违章初始化信息
	private void viewDataInit() {
		// 当前时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String dataTimeStr = formatter.format(curDate);
		mEditIllegalTime.setText(dataTimeStr);

		// The adapter shares this same list, so each add or remove on mGridList is followed by
		// notifyDataSetChanged.
		mGridList = new ArrayList<>();
		mImageGrideAdapter = new ImageGrideAdapter(
				CreateEnforceActivity.this, mGridList);
		mImageGrideAdapter.setGridItemClickListener(mGridListener);
		mImageGrideAdapter.setImageLoaderListener(mImageLoderListener);

		mMyGridView.setAdapter(mImageGrideAdapter);

		initSpinnerAdapter();

	}

	private void initViewListener() {
		mEditIllegalTime
				.setEditImageClickLisenter(new MyImageEditText.OnEditImageClickLisenter() {
					@Override
					public void onClick(Drawable dw) {
						// The picker is seeded with the current time and writes the chosen value
						// into mEditIllegalTime.
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy年MM月dd日    HH:mm");
						Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
						String dataTimeStr = formatter.format(curDate);
						DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
								CreateEnforceActivity.this, dataTimeStr);
						dateTimePicKDialog
								.dateTimePicKDialog(mEditIllegalTime);
					}
				});

		mEditAddress
				.setEditImageClickLisenter(new MyImageEditText.OnEditImageClickLisenter() {
					@Override
					public void onClick(Drawable dw) {
						// The address picker opens only when a cached location with a non-null
						// address exists; otherwise the tap does nothing.
						if (MyApplication.getApp().getAppDBLocation() != null
								&& MyApplication.getApp().getAppDBLocation()
										.getAddress() != null) {
							Intent addressIntent = new Intent(
									CreateEnforceActivity.this,
									MapPoiListActivity.class);
							startActivityForResult(addressIntent,
									REQUEST_ADDRESS);
						}
					}
				});
	}

	private ImageGrideAdapter.GridItemClickListener mGridListener = new ImageGrideAdapter.GridItemClickListener() {

		@Override
		public void onClick(View v, int postion, int action) {
			// Action codes from the grid adapter: 0 opens the capture sheet, 1 deletes, and any
			// other value re-queues the entry at that position.
			if (action == 0) {
				gridClickSelectPop();
			} else if (action == 1) {
				gridDeleteClick(postion);
			} else {
				gridReloadClick(postion);
			}
		}
	};

	private void gridDeleteClick(int pos) {
		// Types 0 (camera) and 2 (video) are temp files made by this screen, so the file is
		// deleted too; type 1 gallery picks stay on disk.
		if (mGridList.get(pos).imageType == 0
				|| mGridList.get(pos).imageType == 2) {
			if (mGridList.get(pos).imageFile != null) {
				mGridList.get(pos).imageFile.delete();
			}
		}
		mGridList.remove(pos);
		mImageGrideAdapter.notifyDataSetChanged();
	}

	private void gridReloadClick(int pos) {
		final int mindex = pos;
		// 重新上传
		AsyncTask<String, Integer, String> dataTask = new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				// 存储数据库
				List<DatabaseEnfroce> list = new ArrayList<DatabaseEnfroce>();
				// Reload saves a new row for this one entry with the current mEvidenceId, then
				// hands it to the upload service the same way as after a report.
				if (saveFileInfoToDatabase(mindex)) {
					DatabaseEnfroce data = new DatabaseEnfroce();
					data.enfroceId = mEvidenceId;
					data.fileName = mGridList.get(mindex).fileName;
					data.fileType = mGridList.get(mindex).imageType;
					data.attachmentUrl = "";
					data.sendCounts = 0;
					data.sendSuccess = 0;
					// The position here is the current grid index plus one, not the index the
					// entry had when the report was sent.
					data.position = mindex + 1;
					list.add(data);
				}

				if (!ServiceUtil
						.checkServiceRunning(
								CreateEnforceActivity.this,
								"com.prinenor.trafficlaw.service.EnforceFileUploadService")) {
					Intent intent = new Intent(CreateEnforceActivity.this,
							EnforceFileUploadService.class);
					startService(intent);
				} else {
					if (list.size() > 0) {
						EventBus.getDefault().post(list);
					}
				}
				// Returns "true" only when the row was saved, which is what onPostExecute checks.
				return list.size() > 0 ? "true" : "false";
			}

			@Override
			protected void onPostExecute(String result) {
				// The entry is removed, on the main thread that shows the grid, only when the insert
				// succeeded. On failure it stays in the grid and can be reloaded again.
				if ("true".equals(result)) {
					mGridList.remove(mindex);
				}
				if (mImageGrideAdapter != null) {
					mImageGrideAdapter.notifyDataSetChanged();
				}
			}
		};
		dataTask.execute("reload");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_IMAGE) {

			if (resultCode == RESULT_OK) {
				// Gallery picks come back as path strings under "select_result", and each becomes
				// a type-1 entry.
				mImageSelectList = data
						.getStringArrayListExtra("select_result");
				for (int i = 0; i < mImageSelectList.size(); i++) {
					ImageGridItemData item = new ImageGridItemData();
					item.fileName = mImageSelectList.get(i);
					item.imageType = 1;
					item.imageFile = new File(item.fileName);
					mGridList.add(item);
				}
				// Emptied after copying, so the next gallery pick starts from an empty list.
				mImageSelectList.clear();
				mImageGrideAdapter.notifyDataSetChanged();

			}
		} else if (requestCode == REQUEST_CAMERA) {

			// mTmpFile is the file passed as EXTRA_OUTPUT; on cancel nothing is added.
			if (resultCode == RESULT_OK && mTmpFile != null) {

				ImageGridItemData item = new ImageGridItemData();
				item.fileName = mTmpFile.getAbsolutePath();
				item.imageType = 0;
				item.imageFile = mTmpFile;

				mGridList.add(item);
				mImageGrideAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == REQUEST_VEDIO) {
			if (resultCode == RESULT_OK && mVedioTmpFile != null) {
				ImageGridItemData item = new ImageGridItemData();
				item.imageType = 2;
				item.imageFile = mVedioTmpFile;
				item.fileName = mVedioTmpFile.getAbsolutePath();
				mGridList.add(item);
				mImageGrideAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == REQUEST_ADDRESS) {// 选择地点
			if (resultCode == RESULT_OK) {
				// The picker returns "poi_address" and "district", and both replace the current
				// values.
				Bundle extras = data.getExtras();
				if (extras != null) {
					mEditAddress.setText(extras.getString("poi_address"));
					mRegionName = extras.getString("district");
				}
			}
		}
	}

	// 选择相册中的图片
	private void gridItemGetImage() {
		Intent intent = new Intent(CreateEnforceActivity.this,
				ImageSelectUtilActivity.class);
		intent.putExtra("show_camera", false);
		// Caps the grid at eight entries in total; with three entries already present, the picker
		// allows five more.
		intent.putExtra("max_select_count", 8 - mGridList.size());
		intent.putExtra("select_count_mode", 1);
		if (mImageSelectList != null && mImageSelectList.size() > 0) {
			mImageSelectList.clear();
		}

		startActivityForResult(intent, REQUEST_IMAGE);
	}

	// 拍照
	private void gridItemGetCamra() {
		// The temp file is made before checking for a camera app and kept in mTmpFile for
		// onActivityResult.
		mTmpFile = FileUtils.createTmpFile(CreateEnforceActivity.this);
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (cameraIntent.resolveActivity(getPackageManager()) != null) {
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mTmpFile));
			startActivityForResult(cameraIntent, REQUEST_CAMERA);
		} else {
			Toast.makeText(CreateEnforceActivity.this, "打开相机失败!",
					Toast.LENGTH_SHORT).show();
		}
	}

	// 录像
	private void gridItemGetVedio() {
		mVedioTmpFile = FileUtils.createVTmpFile(CreateEnforceActivity.this);
		Intent vedioIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// A quality of 0 asks the recorder for low quality.
		vedioIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		vedioIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);// 设置视频时长 秒，默认最长60秒
		if (vedioIntent.resolveActivity(getPackageManager()) != null) {
			vedioIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mVedioTmpFile));
			startActivityForResult(vedioIntent, REQUEST_VEDIO);
		} else {
			Toast.makeText(CreateEnforceActivity.this, "录制视频失败!",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 上报违法实例照对话框
	 */
	private void gridClickSelectPop() {
		// The sheet cannot be dismissed by tapping outside; its three items lead to camera,
		// gallery and video.
		new ActionSheetDialog(CreateEnforceActivity.this).builder()
				.setCancelable(false).setCanceledOnTouchOutside(false)
				.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						gridItemGetCamra();
					}
				}).addSheetItem("打开相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						gridItemGetImage();
					}
				}).addSheetItem("录像", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						gridItemGetVedio();
					}
				}).show();
	}

	@Override
	protected void onDestroy() {
		// Frees the grid's thumbnail bitmaps held by the loader listener before the activity is
		// destroyed.
		if (mImageLoderListener != null) {
			mImageLoderListener.clearBitmaps();
		}
		super.onDestroy();
	}

	/**
	 * 车牌输入框监听
	 */
	private class EditChangedListener implements TextWatcher {
		private CharSequence temp;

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
			/*
			 * 输入车牌，获取车辆信息
			 */
			if (isCarnumberNO(mLisenceList.get(mLisenceSpinnerIndex)
					+ s.toString())) {
				// A lookup runs here only when mGetDetailDialog already exists, and that dialog is
				// reused.
				if (mGetDetailDialog != null) {
					mGetDetailDialog.show();
					// 通过接口获取车辆信息
					getModelDetailInfo(mLisenceList.get(mLisenceSpinnerIndex)
							+ s.toString());
				}
			}
		}
	}

}
