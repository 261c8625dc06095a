/*
 * Runs the sign-in screen. It restores the saved account and password according to two persisted
 * checkbox flags, and may sign in straight away. It sends the credentials as a GET query. When the
 * reply carries a usable token, it stores the user and opens the role screen. At creation it also
 * asks the server whether a newer build exists. Depending on the returned code, it either prompts
 * for or silently starts an update service, whose progress comes back through EventBus events. All
 * flags and credentials live in one SharedPreferences file.
 */
package com.prinenor.trafficlaw;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.prinenor.trafficlaw.data.UpdateProgressData;
import com.prinenor.trafficlaw.data.user.UserJsonData;
import com.prinenor.trafficlaw.data.version.VersionJsonData;
import com.prinenor.trafficlaw.role.RoleMainActivity;
import com.prinenor.trafficlaw.service.AppUpdateService;
import com.prinenor.trafficlaw.utils.ErrorCodeUtil;
import com.prinenor.trafficlaw.utils.HttpUtil;
import com.prinenor.trafficlaw.utils.MathUtils;
import com.prinenor.trafficlaw.utils.NetWorkUtil;
import com.prinenor.trafficlaw.utils.PackageUtil;
import com.prinenor.trafficlaw.utils.ServiceUtil;
import com.prinenor.trafficlaw.utils.StringUtils;
import com.prinenor.trafficlaw.view.SVProgressHUD;
import com.prinenor.trafficlaw.view.WaitProgressDialog;
import com.prinenor.trafficlaw.view.ios.IosAlertDialog;
import com.prinenor.trafficlaw.global.GlobalConstants;
import com.prinenor.trafficlaw.global.GlobalUrl;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginActivity extends MyBaseFragmentActivity{
	
	/* 页面主要UI组件控件 */
	private CheckBox cb_auto;
	private CheckBox cb_password;
	private Button btn_login;
	private TextView text_account;
	private TextView text_password;
	private EditText edit_account;
	private EditText edit_password;
	
	private SharedPreferences mAppShp;
	
	/**
	 * Last values read from the input fields by doLoading; saveLoginShareData stores these, not
	 * the live field text, into preferences.
	 */
	private String str_account;
	private String str_password;
	
	private WaitProgressDialog dialog = null; /* 初始化等待窗体 */
	private ProgressDialog mProDialog;
	
	/**
	 * Set in onDestroy and checked before showing the update prompt, since the version reply can
	 * arrive after the screen has gone.
	 */
	private boolean mIsDestroy = false;/*当前界面是否被销毁*/
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		mIsDestroy = false;
		
		// Registered before the update check so progress events from the update service reach
		// onEventMainThread; onDestroy unregisters it.
		EventBus.getDefault().register(this);
		
		/* 获取显示屏尺寸 */
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		MyApplication.width = dm.widthPixels;  
		MyApplication.height = dm.heightPixels;  
		
		// initView runs before initListener, so the setChecked calls made while restoring saved
		// state do not fire the listeners and do not rewrite the preference flags.
		initView(false);
		initListener();
		
		/* 检查版本更新 */
		checkAppIsNeedUpdate();
	}
	
	/**
	 * Builds a fresh non-cancelable wait dialog on each login attempt; both HTTP callbacks dismiss
	 * whichever one is current.
	 */
	public void initDialog() {
        dialog = new WaitProgressDialog(this, "正在登陆请稍等...");
        dialog.setCancelable(false);
    }
	
	private void initView(boolean isRememberMe) {
		this.cb_auto = (CheckBox) findViewById(R.id.cb_auto);
		this.cb_password = (CheckBox) findViewById(R.id.cb_password);
		this.btn_login = (Button) findViewById(R.id.btn_login);
		this.text_account = (TextView) findViewById(R.id.text_account);
		this.text_password = (TextView) findViewById(R.id.text_password);
		this.edit_account = (EditText) findViewById(R.id.edit_account);
		this.edit_password = (EditText) findViewById(R.id.edit_password);
		this.mAppShp = getSharedPreferences(GlobalConstants.APP_DATA_SHP, MODE_PRIVATE);
		
		// Attached before the saved account is restored below, so restoring it passes through the
		// watcher; the password is restored after the account, so a clear from the watcher does
		// not remove it.
		edit_account.addTextChangedListener(new EditChangedListener());
		
		// Auto-login flag: tick both boxes, refill both fields from preferences and submit at
		// once. Empty stored strings are skipped, in which case doLoading stops at its empty-field
		// checks.
		if (this.mAppShp.getBoolean(GlobalConstants.LOGIN_AUTO_ISCHECK, false)) {
            this.cb_auto.setChecked(true);
            this.cb_password.setChecked(true);
            if (!this.mAppShp.getString(GlobalConstants.LOGIN_INFO_ACCOUNT, "").equals("")) {
                this.edit_account.setText(this.mAppShp.getString(GlobalConstants.LOGIN_INFO_ACCOUNT, ""));
            }
            if (!this.mAppShp.getString(GlobalConstants.LOGIN_INFO_PASSWORD, "").equals("")) {
                this.edit_password.setText(this.mAppShp.getString(GlobalConstants.LOGIN_INFO_PASSWORD, ""));
            }
            doLoading();
        } else if (this.mAppShp.getBoolean(GlobalConstants.LOGIN_PASSWORD_ISCHECK, false)) {
            this.cb_password.setChecked(true);
            if (!this.mAppShp.getString(GlobalConstants.LOGIN_INFO_ACCOUNT, "").equals("")) {
                this.edit_account.setText(this.mAppShp.getString(GlobalConstants.LOGIN_INFO_ACCOUNT, ""));
            }
            if (!this.mAppShp.getString(GlobalConstants.LOGIN_INFO_PASSWORD, "").equals("")) {
                this.edit_password.setText(this.mAppShp.getString(GlobalConstants.LOGIN_INFO_PASSWORD, ""));
            }
        }
	}

	private void initListener() {
		/* 自动登录选取框监听 */
		this.cb_auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking auto-login also checks remember-password, whose own listener then
                // stores its flag as true.
                if (LoginActivity.this.cb_auto.isChecked()) {
                    LoginActivity.this.mAppShp.edit().putBoolean(GlobalConstants.LOGIN_AUTO_ISCHECK, true).commit();
                    LoginActivity.this.cb_password.setChecked(true);
                } else {
                    LoginActivity.this.mAppShp.edit().putBoolean(GlobalConstants.LOGIN_AUTO_ISCHECK, false).commit();
                }
            }
        });
		
		/* 记住密码勾选框监听器 */
        this.cb_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (LoginActivity.this.cb_password.isChecked()) {
                    LoginActivity.this.mAppShp.edit().putBoolean(GlobalConstants.LOGIN_PASSWORD_ISCHECK, true).commit();
                } else {
                    // Unchecking remember-password forces auto-login off, so auto-login cannot
                    // stay checked while remember-password is unchecked.
                    LoginActivity.this.cb_auto.setChecked(false);
                    LoginActivity.this.mAppShp.edit().putBoolean(GlobalConstants.LOGIN_PASSWORD_ISCHECK, false).commit();
                }
            }
        });
        
        /* 登录按钮点击监听器 */
        this.btn_login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               doLoading();
            }
        });
	}
	
	/* 根据登录参数提交请求 */
	private void doLoading() {
		
		 // Checks run in order: empty account, empty password, then network. Each failure shows a
		 // HUD error and returns before any dialog or request is made.
		 this.str_account = this.edit_account.getText().toString();
		 this.str_password = this.edit_password.getText().toString();
		 
		 if (this.str_account.equals(""))
         {
			 SVProgressHUD.showErrorWithStatus(this, "请输入账号!", SVProgressHUD.SVProgressHUDMaskType.Gradient);
	           return;
	     }
		 
		 if (this.str_password.equals(""))
         {
			 SVProgressHUD.showErrorWithStatus(this, "请输入密码!", SVProgressHUD.SVProgressHUDMaskType.Gradient);
	           return;
	     }
		 
		 if (!NetWorkUtil.isNetworkAvailable()) {
			 SVProgressHUD.showErrorWithStatus(this, "网络未连接,请打开网络!", SVProgressHUD.SVProgressHUDMaskType.Gradient);
			 return;
		 }
		 
		 initDialog();
		 dialog.show();
		 
		 String paramr;
		 try {
			 // Both values are URL-encoded so characters such as & or = in a password cannot split
			 // the query; for example a password a&b becomes a%26b. The catch falls back to the
			 // raw text.
			 paramr = "username=" + URLEncoder.encode(this.str_account, "UTF-8") + "&userpwd=" + URLEncoder.encode(this.str_password, "UTF-8");
		 } catch (UnsupportedEncodingException e) {
			 paramr = "username=" + this.str_account + "&userpwd=" + this.str_password;
		 }
		 // No token is sent, because the token comes from this request's own response.
		 HttpUtil.httpGetNoToken(GlobalUrl.LOGIN_URL + paramr, null, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String resultData) {
				
				// Any HUD error still on screen is dismissed before the reply is handled.
				if (SVProgressHUD.isShowing(LoginActivity.this)) {
		        		  SVProgressHUD.dismiss(LoginActivity.this);
		          }
				dialog.dismiss();
				// The reply is parsed first, which may finish this activity. Credentials are saved
				// afterwards in every case, including when the server reports a failed login.
				doSuccessAction(resultData);
				
				saveLoginShareData();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String resultData, Throwable throwable) {
				
				if (SVProgressHUD.isShowing(LoginActivity.this)) {
	        		  SVProgressHUD.dismiss(LoginActivity.this);
	          }
				dialog.dismiss();
				// Every transport-level failure, whatever its status code, is reported with the
				// same network message and an empty code.
				ErrorCodeUtil.ReturnCodeAction(LoginActivity.this, "", "网络连接失败,请检查网络!");
			}
			 
		 });
	}
	
	/* 登录返回成功 */
	private void doSuccessAction(String josn) {
		Gson gson = new Gson();
		UserJsonData userData = gson.fromJson(josn, UserJsonData.class);
		// A reply with IsSuccess false is passed to ErrorCodeUtil with the server's own code and
		// message.
		if (!userData.IsSuccess) {
			ErrorCodeUtil.ReturnCodeAction(LoginActivity.this, userData.ReturnCode, userData.Msg);
		} else {
			// Success also needs a non-null, legal AppToken. Only then is the user stored in
			// MyApplication, RoleMainActivity started and this screen finished, so going back does
			// not return to login.
			if (userData.ReturnValue != null && userData.ReturnValue.AppToken != null &&  MathUtils.isStringLegal(userData.ReturnValue.AppToken)) {
				MyApplication.getApp().setUser(userData);
				Intent goIntent = new Intent(LoginActivity.this, RoleMainActivity.class);
	        	startActivity(goIntent);
	        	finish();
			} else {
				ErrorCodeUtil.ReturnCodeAction(LoginActivity.this, "", "登录失败！服务器数据异常!");
			}
		}
	}
	
	/* 保存用户登录信息 */
	private void saveLoginShareData() {
		// Without remember-password, both fields and cached values are emptied and the stored
		// password is removed; the stored account is left as it was.
		if (!this.cb_password.isChecked())
        {
            clearLoginShareData(true, true);
            this.mAppShp.edit().remove(GlobalConstants.LOGIN_INFO_PASSWORD).commit();
            return;
        }else{
	         // Each put is committed separately and synchronously.
	         this.mAppShp.edit().putString(GlobalConstants.LOGIN_INFO_PASSWORD, this.str_password).commit();
	         this.mAppShp.edit().putString(GlobalConstants.LOGIN_INFO_ACCOUNT, this.str_account).commit();
        }
	}
	
	/* 清除已输入的登录信息 */
	private void clearLoginShareData(boolean clearAccount, boolean clearPassword)
    {
        if (clearAccount)
        {
            this.str_account = "";
            // Emptying the account field also passes through EditChangedListener, which can clear
            // the password field as well.
            this.edit_account.setText("");
        }
        if (clearPassword)
        {
            this.str_password = "";
            this.edit_password.setText("");
        }
    }
	
	/* 检查当前是否安装最新客户端 */
	private void checkAppIsNeedUpdate() {
		// The update check is skipped when offline, and also when the update service is already
		// running, so a download in progress is not started twice.
		if (!NetWorkUtil.isNetworkAvailable()) {
			return;
		}
		
		/* 检查升级服务是否运行 */
		if (ServiceUtil.checkServiceRunning(this, "com.prinenor.trafficlaw.service.AppUpdateService")) {
			/* 服务已启动 */
			return;
		}
		
		int versionCode = PackageUtil.getAppVersionCode(this);
		
		// Sends the installed version code, e.g. version=12; failures are ignored, so login still
		// works when the update server cannot be reached.
		String paramr = "version=" + String.valueOf(versionCode);
		HttpUtil.httpGetNoToken("/api/login/AppUpdate?" + paramr, null, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String resultData) {
				checkSucessAction(resultData);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String resultData, Throwable throwable) {

			}
			 
		 });
	}
	
	/* 检查版本返回成功 */
	public void checkSucessAction(String objstr) {
		Gson gson = new Gson();
    	VersionJsonData updata = gson.fromJson(objstr, VersionJsonData.class);
	  	
	  	// An update is only considered when the reply succeeded and carries a legal download Url.
	  	if (updata.IsSuccess && updata.ReturnValue != null && MathUtils.isStringLegal(updata.ReturnValue.Url)) {
	  		final String appUrl = updata.ReturnValue.Url;
	  		String desMsg = "";
	  		if (!StringUtils.isEmpty(updata.ReturnValue.Description)) {
	  			// The server marks line breaks in the description with @, which become CRLF here;
	  			// without a description the message falls back to the version number.
	  			desMsg = updata.ReturnValue.Description.replace("@", "\r\n");
	  		} else {
	  			desMsg = "新版本" + String.valueOf(updata.ReturnValue.Version);
	  		}
	  		// Acts only when the server version is strictly greater than the installed one and the
	  		// activity is still alive. Code picks the mode: 1 asks the user, 2 downloads without
	  		// asking or a progress dialog, and any other value does nothing.
	  		if (updata.ReturnValue.Version > PackageUtil.getAppVersionCode(this)) {
	  			if (!StringUtils.isEmpty(appUrl) && !mIsDestroy) {
	  				/* 调用更新服务 */
	  				if (updata.ReturnValue.Code == 1) {
	  					// The dialog's positive slot is labelled 取消 and only closes the dialog;
	  					// the negative slot, 更新, starts the download.
	  					new IosAlertDialog(this).builder().setTitle("当前有新版本,是否更新?")
	  				            .setMsg(desMsg)
	  							.setPositiveButton("取消", new View.OnClickListener() {
	  								@Override
	  								public void onClick(View v) {

	  								}
	  							}).setNegativeButton("更新", new View.OnClickListener() {
	  								@Override
	  								public void onClick(View v) {
	  									/* 显示进度框 */
	  			                		showDownLoadProgress();  	
	  			                		// The progress dialog is created before the service
	  			                		// starts, so early progress events have a dialog to
	  			                		// update; the URL travels under the AppUrl extra key.
	  			                		Intent sevIntent = new Intent(LoginActivity.this, AppUpdateService.class);
	  			                		Bundle bd = new Bundle();
	  			                		bd.putString("AppUrl", appUrl);
	  			                	    sevIntent.putExtras(bd);
	  			                		startService(sevIntent);
	  								}
	  							}).show();
	  				} else if (updata.ReturnValue.Code == 2){
	  					// Silent mode creates no progress dialog, so updateDownLoadProgress drops
	  					// the progress events.
	  					Intent sevIntent = new Intent(LoginActivity.this, AppUpdateService.class);
		            	Bundle bd = new Bundle();
		            	bd.putString("AppUrl", appUrl);
		        	    sevIntent.putExtras(bd);
		            	startService(sevIntent);
	  				}
	  			}
	  		}
	  	}
	}
	
	/**
	 * Watches the account field; when the sequence captured in beforeTextChanged has length zero
	 * at afterTextChanged, the cached and displayed password are cleared.
	 */
	public class EditChangedListener implements TextWatcher {  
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
	        if(temp.length() == 0) {  
	        	str_password = ""; 
	        	edit_password.setText("");
	        }  
	    }  
	
	} 
	
	/* 收到升级服务传递过来的进度数据监听 */
	public void onEventMainThread(UpdateProgressData data) {
		// A done value of 0 means still downloading. The percentage is integer arithmetic:
		// downSize 512 and fileSize 2048 give 512*100/2048 = 25. Any other done value closes the
		// dialog.
		if (data.done == 0) {
			//下载中
			updateDownLoadProgress(data.downSize * 100 / data.fileSize);
		} else {
			//下载完成
			DownLoadDone();
		}
	}
	
	/* 显示下载进度框 */
	private void showDownLoadProgress() {
		// Created only once per screen, so repeated update taps reuse the first dialog. Because it
		// is indeterminate, the percentage is shown through the message text.
		if (mProDialog == null) {
			mProDialog = new ProgressDialog(this);
			mProDialog.setTitle("应用下载");
			mProDialog.setMessage("下载进度   " + 0 + "%");
			mProDialog.setProgress(0);
			mProDialog.setIndeterminate(true);
			mProDialog.show();
		}
	}
	
	private void updateDownLoadProgress(int value) {
		// Progress with no showing dialog is dropped, for example in silent updates or after
		// onDestroy.
		if (mProDialog != null && mProDialog.isShowing()) {
			mProDialog.setProgress(value);
			mProDialog.setMessage("下载进度   " + String.valueOf(value) + "%");
		}
	}
	
	/* 下载完成 */
	private void DownLoadDone() {
		if (mProDialog != null && mProDialog.isShowing()) {
			mProDialog.dismiss();
		}
	}
	
	@Override
	protected void onDestroy() {
		// The flag and the nulled dialog stop late update replies and progress events from acting
		// on the closing screen; unregistering pairs with the register call in onCreate.
		mIsDestroy = true;
		mProDialog = null;
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
}
