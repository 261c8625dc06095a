/*
 * Changes the signed-in user's password after local checks and a confirmation dialog. The username
 * and the old and new passwords are sent as URL-encoded query parameters appended to
 * GlobalUrl.CHANGE_PWD_URL. The JSON reply is parsed into UpdatePwdData. On success every activity
 * is finished and the login screen is opened; a server or network failure is shown through
 * ErrorCodeUtil. The screen also shows the user's picture, and MyImageLoaderListener's bitmaps are
 * cleared when it is destroyed.
 */
package com.prinenor.trafficlaw;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.prinenor.trafficlaw.data.UpdatePwdData;
import com.prinenor.trafficlaw.utils.ErrorCodeUtil;
import com.prinenor.trafficlaw.utils.HttpUtil;
import com.prinenor.trafficlaw.utils.MathUtils;
import com.prinenor.trafficlaw.utils.MyImageLoaderListener;
import com.prinenor.trafficlaw.utils.ShowImageUtil;
import com.prinenor.trafficlaw.utils.TitleUtil;
import com.prinenor.trafficlaw.view.CircleImageView;
import com.prinenor.trafficlaw.view.ios.IosAlertDialog;
import com.prinenor.trafficlaw.global.GlobalUrl;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ModifyPwdActivity extends MyBaseFragmentActivity {
	private EditText mOldPwdEt,mNewPwdEt,mConfirmPwdEt;
	private Button mSubmmitBtn;
	private ProgressDialog mProDialog;
	private TitleUtil mTitleUtil;
	private CircleImageView mUserPic;
	private MyImageLoaderListener mImageLoderListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView adds content, so this order
		// must be kept.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		setContentView(R.layout.activity_modifypwd);
		initView();
	}

	private void initView() {
		mTitleUtil = new TitleUtil(this);
		mTitleUtil.setCenterTvText("修改密码");
		mTitleUtil.setLeftIvClickListener(null);
		mImageLoderListener = new MyImageLoaderListener();
		mOldPwdEt = (EditText) findViewById(R.id.old_pwd_et);
		mNewPwdEt = (EditText) findViewById(R.id.new_pwd_et);
		mConfirmPwdEt = (EditText) findViewById(R.id.confirm_pwd_et);
		mSubmmitBtn = (Button) findViewById(R.id.submmit_btn);
		mUserPic = (CircleImageView) findViewById(R.id.title_img);
		ShowImageUtil.setImageSrc(MyApplication.getApp().getLoginUser().ReturnValue.User.UserPic, R.drawable.user_photo, mUserPic);
		mSubmmitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order, and only the first one that fails is reported. Empty fields
				// come first, then a confirmation mismatch, then a new password equal to the old
				// one.
				if (!MathUtils.isStringLegal(mOldPwdEt.getText().toString())) {
					ErrorCodeUtil.ReturnCodeAction(ModifyPwdActivity.this, "", "旧密码不能为空!");
				}else if (!MathUtils.isStringLegal(mNewPwdEt.getText().toString())) {
					ErrorCodeUtil.ReturnCodeAction(ModifyPwdActivity.this, "", "新密码不能为空!");
				}else if (!MathUtils.isStringLegal(mConfirmPwdEt.getText().toString())) {
					ErrorCodeUtil.ReturnCodeAction(ModifyPwdActivity.this, "", "请确认密码!");
				}else if (!mConfirmPwdEt.getText().toString().equals(mNewPwdEt.getText().toString())) {
					ErrorCodeUtil.ReturnCodeAction(ModifyPwdActivity.this, "", "两次输入密码不一致!");
				}else if (mNewPwdEt.getText().toString().equals(mOldPwdEt.getText().toString())) {
					ErrorCodeUtil.ReturnCodeAction(ModifyPwdActivity.this, "", "新密码不能填写与旧密码相同!");
				}else {
					// The positive button's handler does nothing; only the negative button's
					// handler sends the request through doModifyPwd.
					new IosAlertDialog(ModifyPwdActivity.this)
					.builder()
					.setTitle("修改密码")
					.setMsg("确认修改密码?")
					.setCancelable(false)
					.setPositiveButton("放弃", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					})
					.setNegativeButton("修改", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							doModifyPwd();
						}
					}).show();
				}
			}
		});
	}
	
	private void doModifyPwd(){
		// The dialog is indeterminate and cancelable; both response handlers dismiss it before
		// reporting anything.
		mProDialog = ProgressDialog.show(this, "正在修改密码", "请稍后....!", true, true);
		// Every value goes through encodeParam, so characters such as '&' or spaces in a password
		// cannot split or corrupt the query string.
		String paramStr = "username="+encodeParam(MyApplication.getApp().getLoginUser().ReturnValue.User.Username)
					+"&olduserpwd="+encodeParam(mOldPwdEt.getText().toString())+"&newuserpwd="+encodeParam(mNewPwdEt.getText().toString());
		HttpUtil.getText(this, GlobalUrl.CHANGE_PWD_URL+paramStr, null, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String resultData) {
				Gson gson = new Gson();
				UpdatePwdData pwddata = gson.fromJson(resultData, UpdatePwdData.class);
				if (mProDialog != null) {
					mProDialog.dismiss();
				}
				// A failed result passes the server's ReturnCode and Msg to ErrorCodeUtil, and the
				// screen stays open for another attempt.
				if (!pwddata.IsSuccess) {
					ErrorCodeUtil.ReturnCodeAction(ModifyPwdActivity.this, pwddata.ReturnCode, pwddata.Msg);
				}else {
					ErrorCodeUtil.ReturnCodeActionToast(ModifyPwdActivity.this, " ", "密码修改成功!");
					// Finishing all activities before starting LoginActivity leaves the login
					// screen as the only open activity.
					MyApplication.getApp().FinishAllActivity();
					Intent sevIntent = new Intent(ModifyPwdActivity.this, LoginActivity.class);
		            startActivity(sevIntent);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String resultData,
					Throwable throwable) {
				if (mProDialog != null) {
					mProDialog.dismiss();
				}
				// Any transport failure shows the same network message, whatever the status code.
				ErrorCodeUtil.ReturnCodeAction(ModifyPwdActivity.this, "", "网络连接失败,请检查网络!");
			}
		});
	}
	/**
	 * Treats null as an empty string and encodes as UTF-8, for example "a b&c" becomes "a+b%26c".
	 * UTF-8 support is guaranteed on Java, so the checked exception is rethrown unchecked.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	@Override
	public void onDestroy(){
		// Frees the loader's bitmaps before the base class tears the activity down.
		if (mImageLoderListener != null) {
			mImageLoderListener.clearBitmaps();
		}
		super.onDestroy();
	}
}
