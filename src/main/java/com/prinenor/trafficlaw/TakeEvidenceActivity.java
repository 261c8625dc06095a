/*
 * Collects a traffic-violation report on one screen and posts it, with photo and video
 * attachments, to the server. Text fields, spinners and the cached dictionary data supply the form
 * values, and a grid holds attachments taken by camera, chosen from the gallery or recorded as
 * video. On submit, attachments are uploaded one at a time, each returned URL is added to an
 * attachment list, and only after the last upload attempt is the report posted with that list
 * serialized as JSON. Attachments whose upload failed stay in the grid flagged for reload and can
 * be re-sent one by one against the id the server returned for the report.
 */
package com.prinenor.trafficlaw;

import com.prinenor.trafficlaw.global.GlobalUrl;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.prinenor.trafficlaw.adapter.ImageGrideAdapter;
import com.prinenor.trafficlaw.adapter.MyBaseAdapter;
import com.prinenor.trafficlaw.data.FileUploadData;
import com.prinenor.trafficlaw.data.ImageGridItemData;
import com.prinenor.trafficlaw.data.dict.DictAppData;
import com.prinenor.trafficlaw.data.dict.DictReturnData;
import com.prinenor.trafficlaw.data.enforce.EnforcePostEnfatt;
import com.prinenor.trafficlaw.data.enforce.EnforceSingalJsonData;
import com.prinenor.trafficlaw.imageselect.FileUtils;
import com.prinenor.trafficlaw.imageselect.ImageSelectUtilActivity;
import com.prinenor.trafficlaw.utils.DateTimePickDialogUtil;
import com.prinenor.trafficlaw.utils.ErrorCodeUtil;
import com.prinenor.trafficlaw.utils.MathUtils;
import com.prinenor.trafficlaw.utils.StringUtils;
import com.prinenor.trafficlaw.utils.TitleUtil;
import com.prinenor.trafficlaw.view.MyGridView;
import com.prinenor.trafficlaw.view.MyImageEditText;
import com.prinenor.trafficlaw.view.MyProgressDialog;
import com.prinenor.trafficlaw.view.SVProgressHUD;
import com.prinenor.trafficlaw.view.WaitProgressDialog;
import com.prinenor.trafficlaw.view.ios.ActionSheetDialog;
import com.prinenor.trafficlaw.global.GlobalConstants;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Field indices mirror spinner selections and upload progress, so the order of callbacks decides
 * which values get posted.
 */
public class TakeEvidenceActivity extends MyBaseFragmentActivity {

    private MyImageEditText mEditIllegalTime;
    //添加时间
    private MyImageEditText mEditAddress;
    //照散地点
    private EditText vehicle_color;
    //车牌颜色
    private EditText the_owner;
    //车主
    private EditText mCarNumberEt;
    //车牌号
    private EditText mEventPersionEt;
    //当事人姓名
    private EditText vehicle_brand;
    //车辆品牌
    private EditText company_name;
    //公司名称

    private EditText law_person;
    //法人姓名

    private EditText load;
    //载重

    private EditText reason;


    /**
     * Adapters stay null when the dictionary data is missing, and the matching spinners then have
     * no adapter.
     */
    private MyBaseAdapter mIllegalAdapter;
    //事件类型
    private MyBaseAdapter  mPunishAdapter;
    //处罚类别
    private MyBaseAdapter mLisenceAdapter;
    // 车牌头的适配器
    private TextView mTextDetail;
    private TextView mAddressTextView;

    /**
     * The selected position of this spinner is used as an index into the event-rank dictionary
     * list when the report is posted.
     */
    private Spinner closed_state;
    private Spinner mSpinnerLicense;
    //车牌
    private Spinner mSpinnerIllegalType;
    //事件类型
    private Spinner mSpinnerPunishType;
    //处罚类别
    private Spinner case_level;

    /**
     * Spinner indices start at 0 to match each spinner's first entry before any selection callback
     * arrives.
     */
    private int mLisenceSpinnerIndex = 0;
    private int mEventSpinnerIndex = 0;
    private int mPublishSpinnerIndex = 0;
    /**
     * The state index is written by the spinner listener; the request code identifies the map
     * address picker result.
     */
    private int closedState = 0;  private static final int REQUEST_ADDRESS = 13;
    //结案状态
    //申报成功并返回id
    private int mEvidenceId = 0;
    /**
     * Position in the grid of the next file to upload; it only advances when an upload fails,
     * because a successful upload removes its item and shifts the next one into the same slot.
     */
    private int mUpLoadFileIndex = 0;
    /**
     * Counts upload attempts for the progress title, starting at 1 and rising once per finished
     * request.
     */
    private int mActantionIndex = 1;
    /**
     * Output file handed to the camera app; onActivityResult reads it back from this field because
     * the result intent carries no path.
     */
    private File mTmpFile;
    private File mVedioTmpFile;
    private final static int REQUEST_CAMERA = 10;
    //打开相机
    private final static int REQUEST_IMAGE = 11;
    //选择图片
    private final static int REQUEST_VEDIO = 12;
    //视频
    private DictAppData mDictAppData;
    /**
     * URLs returned for uploaded files, sent as the attachment list of the report; it is cleared
     * only after the report is accepted, so a failed report keeps the URLs gathered so far.
     */
    private List<EnforcePostEnfatt> mUploadFiles;

    /**
     * Wait dialog for submits without attachments; the attachment path uses the progress dialog
     * instead, and the report callbacks close both.
     */
    private WaitProgressDialog dialog = null;



    // 车牌头的列表
    private List<String> mLisenceList;
    /**
     * Grid items carry an image type: 0 for camera photos, 1 for gallery picks and 2 for recorded
     * video.
     */
    private ImageGrideAdapter mImageGrideAdapter;
    private List<ImageGridItemData> mGridList;
    //图片集合

    private ArrayList<String> mImageSelectList;
    private MyProgressDialog mMyProgressDialog;
    private TitleUtil mTitleUtil;
    private MyGridView mMyGridView;





    /**
     * Shows vehicle details for the full plate, built from the selected prefix plus the typed
     * number, after checking it is non-empty and matches the plate pattern.
     */
    private View.OnClickListener mTextDetailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!MathUtils.isStringLegal(mCarNumberEt.getText().toString())) {
                ErrorCodeUtil.ReturnCodeAction(TakeEvidenceActivity.this, "", "请输入车牌号!");
            }
            else if(!isCarnumberNO(mLisenceList.get(mLisenceSpinnerIndex)+mCarNumberEt.getText().toString())){
                ErrorCodeUtil.ReturnCodeAction(TakeEvidenceActivity.this, "", "不符合规则的车牌号!");
            }
            else {
                Gson gson = new Gson();
                Map<String, Object> data = new HashMap<String, Object>();
                // The plate is wrapped in a one-entry JSON map and passed as the data extra.
                data.put(GlobalConstants.VEHICLE_NO_KEY, mLisenceList.get(mLisenceSpinnerIndex)+mCarNumberEt.getText().toString());
                Intent in = new Intent(TakeEvidenceActivity.this, VehicleDetailActivity.class);
                in.putExtra("data", gson.toJson(data));
                startActivity(in);
            }
        }
    };

    /**
     * Submit handler: resets the upload counters, then either starts the chained file uploads or,
     * with an empty grid, posts the report directly; both paths require the required fields to
     * pass first.
     */
    private View.OnClickListener mTitleRightButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mActantionIndex = 1;
            mUpLoadFileIndex = 0;
            // Any grid item, even one already flagged for reload, sends the flow through file
            // upload first.
            if (mGridList.size() > 0) {
                if (canSendClick()) {
                    mMyProgressDialog = new MyProgressDialog(TakeEvidenceActivity.this);
                    mMyProgressDialog.show();
                    upLoadEvidenceFile();
                }
            } else {
                if(canSendClick())
                {   dialog.show();
                    upLoadEvidenceData();
                }

            }
        }
    };

    /**
     * One listener serves all four spinners and tells them apart by view id, storing each selected
     * position for later lookups.
     */
    private AdapterView.OnItemSelectedListener mSpinnerItemSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            switch (arg0.getId()) {
                case R.id.license_title:
                    mLisenceSpinnerIndex = arg2;
                    break;
                case R.id.closed_state:
                    closedState = arg2;
                    break;
                case R.id.illegal_type_sp:
                    mEventSpinnerIndex = arg2;
                    break;
                case R.id.punish_type_sp:
                    mPublishSpinnerIndex = arg2;
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
            switch (arg0.getId()) {
                case R.id.closed_state:
                    break;
            }
        }
    };

    /**
     * Action codes from the grid adapter: 0 opens the source chooser, 1 deletes the item at the
     * position, 2 re-sends it.
     */
    private ImageGrideAdapter.GridItemClickListener mGridListener = new ImageGrideAdapter.GridItemClickListener() {
        @Override
        public void onClick(View v, int postion, int action) {
            if (action == 0) {
                gridClickSelectPop();
            } else if (action == 1) {
                gridDeleteClick(postion);
            } else if (action == 2) {
                gridReloadClick(postion);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_take_evidence);
        // Views must be bound and the adapters built before the wait dialog exists; the dialog is
        // only needed once the user submits.
        initView();
        initDialog();

    }
    public void initDialog() {
        dialog = new WaitProgressDialog(this, "正在上报请稍等...!");
        dialog.setCancelable(false);
    }

    /**
     * Binds views and listeners; the dictionary data is read before viewDataInit because the
     * spinner adapters built there depend on it.
     */
    private void initView() {
        mTitleUtil = new TitleUtil(this);
        mTitleUtil.setCenterTvText("违章上报");
        // Passing null to the left title listener is left to the title helper to handle.
        mTitleUtil.setLeftIvClickListener(null);
        mTitleUtil.showRightText(true);
        mTitleUtil.setRightTvText("上报");
        mTitleUtil.setRightTvClickListener(mTitleRightButtonClick);

        mEditIllegalTime = (MyImageEditText) findViewById(R.id.illegal_time_et);
        mEditAddress = (MyImageEditText) findViewById(R.id.illegal_place_et);

        vehicle_color = (EditText) findViewById(R.id.vehicle_color);
        the_owner = (EditText) findViewById(R.id.the_owner);
        mCarNumberEt = (EditText) findViewById(R.id.et_car_num);
        mEventPersionEt = (EditText) findViewById(R.id.et_litigant);
        vehicle_brand = (EditText) findViewById(R.id.vehicle_brand);
        company_name = (EditText) findViewById(R.id.company_name);

        law_person= (EditText) findViewById(R.id.law_person);
        load= (EditText) findViewById(R.id.load);
        reason= (EditText) findViewById(R.id.reason);

        mAddressTextView = (TextView) findViewById(R.id.location_tv);
        closed_state = (Spinner) findViewById(R.id.closed_state);
        mSpinnerLicense = (Spinner) findViewById(R.id.license_title);
        mSpinnerIllegalType = (Spinner) findViewById(R.id.illegal_type_sp);
        mSpinnerPunishType = (Spinner) findViewById(R.id.punish_type_sp);
        mTextDetail = (TextView) findViewById(R.id.take_details);

        mTextDetail.setOnClickListener(mTextDetailClickListener);
        closed_state.setOnItemSelectedListener(mSpinnerItemSelectListener);
        mSpinnerLicense.setOnItemSelectedListener(mSpinnerItemSelectListener);
        mSpinnerIllegalType.setOnItemSelectedListener(mSpinnerItemSelectListener);
        mSpinnerPunishType.setOnItemSelectedListener(mSpinnerItemSelectListener);
        mMyGridView = (MyGridView) findViewById(R.id.image_grid);
        // Keeping the grid unfocusable stops it from taking focus away from the text fields.
        mMyGridView.setFocusable(false);
        mDictAppData = MyApplication.getApp().getDictData();

        viewDataInit();
        initViewListener();
        setLocationString();
    }


    //判断车牌号是否符合规则
    private boolean isCarnumberNO(String carnumber) {
        // Requires exactly seven characters: one CJK ideograph, one uppercase letter, then five
        // uppercase letters, digits or underscores; an ideograph followed by A12345 matches, while
        // lowercase letters or a sixth trailing character fail.
        String carnumRegex = "[\u4e00-\u9fa5\uF900-\uFA2D]{1}[A-Z]{1}[A-Z_0-9]{5}";
        // Empty input returns false before the regex is tried.
        if (StringUtils.isEmpty(carnumber)) return false;
        else return carnumber.matches(carnumRegex);
    }

    /**
     * Builds the plate-prefix spinner from a string array resource and, when dictionary data
     * exists, the event-type and punishment-type spinners from its lists, showing each entry's
     * DataValue.
     */
    private void initSpinnerAdapter() {
        String liseceTitles[] = getResources().getStringArray(R.array.arr_license_title);
        // The prefix list is fixed-size and backs both the spinner and the plate string, so its
        // index matches mLisenceSpinnerIndex.
        mLisenceList = Arrays.asList(liseceTitles);
        mLisenceAdapter = new MyBaseAdapter<String>(this, R.layout.spinner_list_item, mLisenceList) {
            @Override
            public void bindView(ContentViewHolder holder, String object, int position) {
                TextView content = (TextView) holder.getChildView(R.id.item_content);
                content.setText(object);
            }
        };
        mSpinnerLicense.setAdapter(mLisenceAdapter);
        if(mDictAppData!=null) {
            mIllegalAdapter = new MyBaseAdapter<DictReturnData>(this, R.layout.spinner_list_item, mDictAppData.mSiteIllegalTypeList) {
                @Override
                public void bindView(ContentViewHolder holder, DictReturnData object, int position) {
                    TextView content = (TextView) holder.getChildView(R.id.item_content);
                    content.setText(object.DataValue);
                }
            };
            mSpinnerIllegalType.setAdapter(mIllegalAdapter);
            mPunishAdapter = new MyBaseAdapter<DictReturnData>(this, R.layout.spinner_list_item, mDictAppData.mPunishmentTypeList) {
                @Override
                public void bindView(ContentViewHolder holder, DictReturnData object, int position) {
                    TextView content = (TextView) holder.getChildView(R.id.item_content);
                    content.setText(object.DataValue);
                }
            };
            mSpinnerPunishType.setAdapter(mPunishAdapter);
        }
    }

    //字段编辑判断

    private boolean  canSendClick(){
        // Checks plate, owner, litigant and address in that order; the first empty one shows its
        // message and the method returns false. The plate is only checked for content here, not
        // against the pattern.
        boolean step=false;
        if (!MathUtils.isStringLegal(mCarNumberEt.getText().toString())) {
            ErrorCodeUtil.ReturnCodeAction(TakeEvidenceActivity.this, "", "车牌号不能为空!");
        }
        else if(!MathUtils.isStringLegal(the_owner.getText().toString())) {
            ErrorCodeUtil.ReturnCodeAction(TakeEvidenceActivity.this, "", "车主不能为空!");
        }
        else if(!MathUtils.isStringLegal(mEventPersionEt.getText().toString())) {
            ErrorCodeUtil.ReturnCodeAction(TakeEvidenceActivity.this, "", "当事人不能为空!");
        }
        else if(!MathUtils.isStringLegal(mEditAddress.getText().toString())){
            ErrorCodeUtil.ReturnCodeAction(TakeEvidenceActivity.this, "", "违法地点不能为空!");
        }
        else
        {
            step=true;
        }
        return step;
    }
    /**
     * Uploads the grid item at mUpLoadFileIndex and chains itself through onFinished until every
     * item has been tried, then posts the report. For example, with three items where the second
     * fails: the first succeeds and is removed (index 0, size 2); the second fails (index 1, size
     * 2); the third succeeds and is removed (index 1, size 1), so index equals size and the report
     * is posted with two URLs.
     */
    private void upLoadEvidenceFile() {
        RequestParams params = new RequestParams(GlobalUrl.HTTP_BASE_URL + GlobalUrl.FILE_UPLOAD_URL);
        params.addHeader("AppType", "Android");
        params.addHeader("AppToken", MyApplication.getApp().getLoginUser().ReturnValue.AppToken);
        params.addBodyParameter("file", mGridList.get(mUpLoadFileIndex).imageFile, null);
        // The server receives a 1-based file index.
        params.addParameter("index", mUpLoadFileIndex + 1);
        x.http().post(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.v("xxxxx", "dbg file up result = " + result);
                Gson gson = new Gson();
                FileUploadData fData = gson.fromJson(result, FileUploadData.class);
                if (fData.IsSuccess) {
                    EnforcePostEnfatt fileName = new EnforcePostEnfatt();
                    fileName.attachmentUrl = fData.ReturnValue;
                    mUploadFiles.add(fileName);
                    // Camera photos and videos are temporary files created by this screen, so they
                    // are deleted after upload; gallery files belong to the user and are kept.
                    if (mGridList.get(mUpLoadFileIndex).imageType == 0 ||
                            mGridList.get(mUpLoadFileIndex).imageType == 2) {
                        mGridList.get(mUpLoadFileIndex).imageFile.delete();
                    }
                    // Removing the item shifts the following one into the current index, which is
                    // why the index is not advanced here.
                    mGridList.remove(mUpLoadFileIndex);
                    mImageGrideAdapter.notifyDataSetChanged();
                } else {
                    // Failed items stay in the grid flagged for reload and the index moves past
                    // them.
                    mGridList.get(mUpLoadFileIndex).isNeedReload = true;
                    mImageGrideAdapter.notifyDataSetChanged();
                    mUpLoadFileIndex++;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mGridList.get(mUpLoadFileIndex).isNeedReload = true;
                mImageGrideAdapter.notifyDataSetChanged();
                mUpLoadFileIndex++;
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success or error; once the index reaches the grid size, every
                // remaining item is a failed one and the report is sent.
                if (mUpLoadFileIndex == mGridList.size()) {
                    upLoadEvidenceData();
                } else {
                    upLoadEvidenceFile();
                }
                mActantionIndex++;
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                if (mMyProgressDialog != null && mMyProgressDialog.isShowing()) {
                    mMyProgressDialog.setProgressMax(total);
                    mMyProgressDialog.setProgressValue(current);
                    // The title shows the attempt counter, which counts every request including
                    // failed ones.
                    mMyProgressDialog.setTitleText("开始上传第" + String.valueOf(mActantionIndex) + "张");
                }
            }
        });
    }

    /**
     * Posts the report fields, the selected dictionary ids and the attachment list; the server's
     * returned id is kept for later single-file re-uploads.
     */
    private void upLoadEvidenceData() {
        RequestParams params = new RequestParams(GlobalUrl.HTTP_BASE_URL + GlobalUrl.ENFORCE_ADD_URL);
        params.addHeader("AppType", "Android");
        params.addHeader("AppToken", MyApplication.getApp().getLoginUser().ReturnValue.AppToken);
        params.addParameter("regionId", "");
        params.addParameter("entId", "");
        params.addParameter("Enterprise","");
        // The plate is the spinner prefix joined to the typed number, the same string the detail
        // check uses.
        params.addParameter("vehicleNo", mLisenceList.get(mLisenceSpinnerIndex)+mCarNumberEt.getText().toString());
        params.addParameter("vehicleColor",vehicle_color.getText().toString());
        params.addParameter("vehicleOwner", the_owner.getText().toString());
        params.addParameter("vehicleType",vehicle_brand.getText().toString());
        params.addParameter("eventTypeStr", "");
        params.addParameter("eventRankStr", "");
        // Dictionary ids are only sent when the cached dictionary exists; the stored spinner
        // positions index directly into its lists.
        if(mDictAppData!=null) {
            params.addParameter("eventType", mDictAppData.mSiteIllegalTypeList.get(mEventSpinnerIndex).DID);
            params.addParameter("pulishType", mDictAppData.mPunishmentTypeList.get(mPublishSpinnerIndex).DID);
            // An empty event-rank list sends 0 instead of indexing into it.
            if(mDictAppData.mEventRankList.size()<=0){
                params.addParameter("eventRank", 0);
            }else{
                params.addParameter("eventRank", mDictAppData.mEventRankList.get(closedState).DID);
            }
        }
        // The single illegal-time field fills the event, resolved and modify time parameters.
        params.addParameter("eventTime", mEditIllegalTime.getText().toString());
        params.addParameter("eventAddr", mEditAddress.getText().toString());
        params.addParameter("eventAddrGps", "");
        params.addParameter("eventPerson", mEventPersionEt.getText().toString());
        params.addParameter("eventDesc", reason.getText().toString());
        params.addParameter("pulishAmout", 200);
        params.addParameter("discoverer", "");
        params.addParameter("enforcePerson", MyApplication.getApp().getLoginUser().ReturnValue.User.Username);
        params.addParameter("remark", reason.getText().toString());
        params.addParameter("resolvedTime",mEditIllegalTime.getText().toString());
        params.addParameter("modifyUser", MyApplication.getApp().getLoginUser().ReturnValue.User.Username);
        params.addParameter("modifyTime",mEditIllegalTime.getText().toString());
        params.addParameter("enforceSrc","");
        params.addParameter("isDel", 0);
        params.addParameter("status", 1);
        params.addParameter("CreateUser", MyApplication.getApp().getLoginUser().ReturnValue.User.Username);
        // Serialized URL list gathered by upLoadEvidenceFile; empty when the grid had no items.
        params.addParameter("enfattList", new Gson().toJson(mUploadFiles));  //上传的附件列表
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                EnforceSingalJsonData returnData = gson.fromJson(result,EnforceSingalJsonData.class);
                // Both dialogs are closed here because either submit path may have opened one.
                if(mMyProgressDialog!=null&&mMyProgressDialog.isShowing()) {
                    mMyProgressDialog.dismiss();
                }
                dialog.cancel();
                if(returnData.IsSuccess){
                    // The id lets gridReloadClick attach files to this report; it stays 0 until a
                    // report succeeds.
                    mEvidenceId = returnData.ReturnValue.id;
                    mUploadFiles.clear();
                    SVProgressHUD.showSuccessWithStatus(TakeEvidenceActivity.this, "上报成功!",SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
                }else{
                    ErrorCodeUtil.ReturnCodeAction(TakeEvidenceActivity.this, returnData.ReturnCode, returnData.Msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if(mMyProgressDialog!=null&&mMyProgressDialog.isShowing()) {
                    mMyProgressDialog.dismiss();
                }
                dialog.cancel();
                ErrorCodeUtil.ReturnCodeAction(TakeEvidenceActivity.this, "", ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Builds the address as city plus district, street and the location detail in parentheses,
     * adding only the parts that have content; a city X, no district, street Y and detail Z give
     * XY(Z). The location label always gets it, but the address field only when still empty, so
     * typed or picked addresses are not overwritten.
     */
    private void setLocationString() {
        AMapLocation bdL = MyApplication.getApp().getAppDBLocation();
        // The whole block depends on a cached location that has a non-empty address, though the
        // built text comes from the other parts.
        if (bdL != null && MathUtils.isStringLegal(bdL.getAddress())) {
            StringBuffer adSb = new StringBuffer(bdL.getCity());
            if (MathUtils.isStringLegal(bdL.getDistrict())) {
                adSb.append(bdL.getDistrict());
            }
            if (MathUtils.isStringLegal(bdL.getStreet())) {
                adSb.append(bdL.getStreet());
            }
            if (MathUtils.isStringLegal(bdL.getLocationDetail())) {
                adSb.append("(");
                adSb.append(bdL.getLocationDetail());
                adSb.append(")");
            }
            if (MathUtils.isStringLegal(adSb.toString())) {
                mAddressTextView.setText(adSb.toString());
            }
            if (mEditAddress.getText().toString().equals("")) {
                mEditAddress.setText(adSb.toString());
            }
        }
    }

    /**
     * Prefills the time field with the current minute, creates the grid list and adapter, builds
     * the spinners and creates the empty attachment URL list.
     */
    private void viewDataInit() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate = new Date(System.currentTimeMillis());
        String dataTimeStr = formatter.format(curDate);
        mEditIllegalTime.setText(dataTimeStr);
        mGridList = new ArrayList<ImageGridItemData>();
        mImageGrideAdapter = new ImageGrideAdapter(this, mGridList);
        mImageGrideAdapter.setGridItemClickListener(mGridListener);
        mMyGridView.setAdapter(mImageGrideAdapter);
        initSpinnerAdapter();
        mUploadFiles = new ArrayList<EnforcePostEnfatt>();
    }

    /**
     * The time field icon opens a date-time picker seeded with the current time in a different
     * pattern from the prefilled text; the address icon opens the map place list for a result.
     */
    private void initViewListener() {
        mEditIllegalTime.setEditImageClickLisenter(new MyImageEditText.OnEditImageClickLisenter() {
            @Override
            public void onClick(Drawable dw) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm");
                Date curDate = new Date(System.currentTimeMillis());
                String dataTimeStr = formatter.format(curDate);
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(TakeEvidenceActivity.this,
                        dataTimeStr);
                dateTimePicKDialog.dateTimePicKDialog(mEditIllegalTime);
            }
        });

        mEditAddress.setEditImageClickLisenter(new MyImageEditText.OnEditImageClickLisenter() {
            @Override
            public void onClick(Drawable dw) {
                Intent addressIntent = new Intent(TakeEvidenceActivity.this,MapPoiListActivity.class);
                startActivityForResult(addressIntent,REQUEST_ADDRESS);
            }
        });
    }

    /**
     * Deletes a grid item, removing its backing file only for camera and video items and only when
     * a file is set.
     */
    private void gridDeleteClick(int pos) {
        if (mGridList.get(pos).imageType == 0 || mGridList.get(pos).imageType == 2) {
            if(mGridList.get(pos).imageFile!=null) {
                mGridList.get(pos).imageFile.delete();
            }
        }
        mGridList.remove(pos);
        mImageGrideAdapter.notifyDataSetChanged();
    }

    /**
     * Re-sends one failed attachment directly against the report id rather than through the
     * attachment list of a new report; on success the item and its temporary file are removed, on
     * failure it stays in the grid.
     */
    private void gridReloadClick(final int pos) {
        // The position is captured so the callback removes the same slot it uploaded, as long as
        // the grid has not changed meanwhile.
        final int posIndex = pos;
        mMyProgressDialog = new MyProgressDialog(TakeEvidenceActivity.this);
        mMyProgressDialog.setTitleText("正在上传...");
        mMyProgressDialog.show();
        RequestParams params = new RequestParams(GlobalUrl.HTTP_BASE_URL + GlobalUrl.ENFORCE_ADD_FILE_ALONE_URL);
        params.addHeader("AppType", "Android");
        params.addHeader("AppToken", MyApplication.getApp().getLoginUser().ReturnValue.AppToken);
        params.addBodyParameter("attachmentUrl", mGridList.get(pos).imageFile, null);
        params.addParameter("enforceId", mEvidenceId);
        x.http().post(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                FileUploadData fData = gson.fromJson(result, FileUploadData.class);
                if(mMyProgressDialog!=null&&mMyProgressDialog.isShowing()) {
                    mMyProgressDialog.dismiss();
                }
                if (fData.IsSuccess) {
                    if (mGridList.get(posIndex).imageType == 0 ||
                            mGridList.get(posIndex).imageType == 2) {
                        mGridList.get(posIndex).imageFile.delete();
                    }
                    mGridList.remove(posIndex);
                    mImageGrideAdapter.notifyDataSetChanged();
                } else {
                    ErrorCodeUtil.ReturnCodeAction(TakeEvidenceActivity.this, fData.ReturnCode, fData.Msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if(mMyProgressDialog!=null&&mMyProgressDialog.isShowing()) {
                    mMyProgressDialog.dismiss();
                }
                ErrorCodeUtil.ReturnCodeAction(TakeEvidenceActivity.this, "", ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                if (mMyProgressDialog != null && mMyProgressDialog.isShowing()) {
                    mMyProgressDialog.setProgressMax(total);
                    mMyProgressDialog.setProgressValue(current);
                }
            }
        });
    }

    /**
     * Turns each returned result into grid items or the picked address; cancelled results leave
     * the grid unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                mImageSelectList = data.getStringArrayListExtra("select_result");
                // Every gallery path becomes a type 1 item, and the shared selection list is
                // cleared afterwards so the next picker opens empty.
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
            if (resultCode == RESULT_OK) {
                // The temporary file set before launching the camera is what the photo was written
                // to.
                if (mTmpFile != null) {
                    ImageGridItemData item = new ImageGridItemData();
                    item.fileName = mTmpFile.getAbsolutePath();
                    item.imageType = 0;
                    item.imageFile = mTmpFile;
                    mGridList.add(item);
                    mImageGrideAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == REQUEST_VEDIO) {
            if (resultCode == RESULT_OK) {
                if (mVedioTmpFile != null) {
                    ImageGridItemData item = new ImageGridItemData();
                    item.imageType = 2;
                    item.imageFile = mVedioTmpFile;
                    item.fileName = mVedioTmpFile.getAbsolutePath();
                    mGridList.add(item);
                    mImageGrideAdapter.notifyDataSetChanged();
                }
            }
        }else if(requestCode == REQUEST_ADDRESS){
            if(resultCode == RESULT_OK){
                Bundle addressBundle = data.getExtras();
                if(addressBundle!=null){
                    // The map picker returns the chosen place text under the poi_address key.
                    mEditAddress.setText(addressBundle.getString("poi_address"));
                }
            }
        }
    }

    /**
     * Opens the image picker in multi-select mode with its camera disabled, limiting the selection
     * to the free slots out of 8; with 3 items already in the grid the picker allows 5.
     */
    private void gridItemGetImage() {
        Intent intent = new Intent(TakeEvidenceActivity.this, ImageSelectUtilActivity.class);
        intent.putExtra("show_camera", false);
        intent.putExtra("max_select_count", 8 - mGridList.size());
        intent.putExtra("select_count_mode", 1);
        if (mImageSelectList != null && mImageSelectList.size() > 0) {
            mImageSelectList.clear();
        }
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    /**
     * Creates the output file first and stores it in a field so onActivityResult can add it;
     * without a camera app a toast is shown and nothing is launched.
     */
    private void gridItemGetCamra() {
        mTmpFile = FileUtils.createTmpFile(TakeEvidenceActivity.this);
        Intent cameraIntent =
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
            startActivityForResult(cameraIntent, REQUEST_CAMERA);
        } else {
            Toast.makeText(TakeEvidenceActivity.this, "打开相机失败!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Records video to a new temporary file with quality 0 and a 60-second limit; the file is
     * stored in a field for the result.
     */
    private void gridItemGetVedio() {
        mVedioTmpFile = FileUtils.createVTmpFile(TakeEvidenceActivity.this);
        Intent vedioIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        vedioIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        vedioIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
        if (vedioIntent.resolveActivity(getPackageManager()) != null) {
            vedioIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mVedioTmpFile));
            startActivityForResult(vedioIntent, REQUEST_VEDIO);
        } else {
            Toast.makeText(TakeEvidenceActivity.this, "录制视频失败!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a chooser that cannot be dismissed by back or an outside tap, offering camera photo,
     * gallery and video recording in that order.
     */
    private void gridClickSelectPop() {
        new ActionSheetDialog(TakeEvidenceActivity.this).builder().setCancelable(false).setCanceledOnTouchOutside(false).
                addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                gridItemGetCamra();
                            }
                        }).
                addSheetItem("打开相册", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                gridItemGetImage();
                            }
                        }).
                addSheetItem("录像", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                gridItemGetVedio();
                            }
                        }).
                show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
