/*
 * Turns failure codes into messages for the user. getErrorString maps HTTP status codes to fixed
 * texts. ReturnCodeAction and ReturnCodeActionToast compare an app return code against the
 * GlobalConstants codes in the same order, then show the matching text as an SVProgressHUD error
 * or as a toast. A session-error code instead opens a dialog whose button finishes every activity
 * through MyApplication and starts LoginActivity. The class also keeps its own auto-dismiss dialog
 * guard and appends log lines to a file on external storage.
 */
package com.prinenor.trafficlaw.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;

import com.prinenor.trafficlaw.LoginActivity;
import com.prinenor.trafficlaw.MyApplication;
import com.prinenor.trafficlaw.global.GlobalConstants;
import com.prinenor.trafficlaw.view.SVProgressHUD;
import com.prinenor.trafficlaw.view.SVProgressHUD.SVProgressHUDMaskType;
import com.prinenor.trafficlaw.view.ios.IosAlertDialog;

import java.io.File;
import java.io.RandomAccessFile;

public class ErrorCodeUtil{
	
	private static final String err400 = "错误的请求!";
	private static final String err401 = "访问被拒绝!";
	private static final String err403 = "错误禁止访问!";
	private static final String err404 = "错误无法找到文件!";
	private static final String err405 = "资源被禁止!";
	private static final String err413 = "错误请求实体太大!";
	private static final String err414 = "错误URI太长!";
	private static final String err415 = "错误不支持的媒体类型!";
	private static final String err500 = "内部服务器错误!";
	private static final String err501 = "错误未实现!";
	private static final String err502 = "网关错误!";
	
	
	/**
	 * Codes outside the listed ones, such as 402 or 503, get the generic unknown network error
	 * text.
	 */
	public static String getErrorString(int code){
		String s;
		switch (code) {
		case  400:
			s = err400;
			break;
		case  401:
			s = err401;
			break;
		case  403:
			s = err403;
			break;
		case  404:
			s = err404;
			break;
		case  405:
			s = err405;
			break;
		case  413:
			s = err413;
			break;
		case  414:
			s = err414;
			break;
		case  415:
			s = err415;
			break;
		case  500:
			s = err500;
			break;
		case  501:
			s = err501;
			break;
		case  502: 
			s = err502;
			break;
		default:
			s = "未知的网络错误!";
			break;
		}
		return s;
	}
	
	public static void ReturnCodeAction(final Context tx, String code, String msg){
		// A code rejected by isStringLegal never reaches the equals comparisons below. In that
		// case the server message is shown if it is not empty; otherwise a fixed request-failed
		// text is shown.
		if(!MathUtils.isStringLegal(code)){
			if(StringUtils.isEmpty(msg)){
				SVProgressHUD.showErrorWithStatus(tx, "数据请求失败!!!", SVProgressHUDMaskType.Gradient);
			}else{
				SVProgressHUD.showErrorWithStatus(tx, msg, SVProgressHUDMaskType.Gradient);
			}
		}else
		if(code.equals(GlobalConstants.LOGIN_SEESION_ERROR)){
			// The session dialog needs a context to build, so a null context shows nothing for
			// this code.
			if(tx!=null){
				new IosAlertDialog(tx).builder().setTitle("登录异常!")
				.setMsg("请到登录界面重新登录")
				.setNegativeButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Finishing every activity before starting LoginActivity leaves the login
						// screen as the only one open.
						MyApplication.getApp().FinishAllActivity();
						Intent sevIntent = new Intent(tx, LoginActivity.class);
						tx.startActivity(sevIntent);
					}
				}).show();
			}
		}else
		if(code.equals(GlobalConstants.APP_ACCESS_ERROR)){
			SVProgressHUD.showErrorWithStatus(tx, "无访问权限!", SVProgressHUDMaskType.Gradient);
		}else
		if(code.equals(GlobalConstants.APP_LOGIN_ERROR)){
			SVProgressHUD.showErrorWithStatus(tx, "用户名或密码错误!", SVProgressHUDMaskType.Gradient);
		}else
		if(code.equals(GlobalConstants.APP_NET_ERROR)){
			SVProgressHUD.showErrorWithStatus(tx, "系统异常!", SVProgressHUDMaskType.Gradient);
		}else
		if(code.equals(GlobalConstants.APP_UPDATEPWD_ERROR)){
			SVProgressHUD.showErrorWithStatus(tx, "密码修改失败!", SVProgressHUDMaskType.Gradient);
		}else
		if(code.equals(GlobalConstants.APP_APPTYPE_ERROR)){
			SVProgressHUD.showErrorWithStatus(tx, "未能识别的客户端!", SVProgressHUDMaskType.Gradient);
		}else
		if(code.equals(GlobalConstants.APP_FILESUFFIX_ERROR)){
			SVProgressHUD.showErrorWithStatus(tx, "无权访问!", SVProgressHUDMaskType.Gradient);
		}else
		if(code.equals(GlobalConstants.APP_PARAM_ERROR)){
			SVProgressHUD.showErrorWithStatus(tx, "参数输入错误!", SVProgressHUDMaskType.Gradient);
		}else
		if(code.equals(GlobalConstants.APP_HTTP_DEVICE_ERROR)){
			SVProgressHUD.showErrorWithStatus(tx, "远程设备接口异常!", SVProgressHUDMaskType.Gradient);
		}else{
			// Any legal code not matched above falls back to the server message, or to a fixed
			// connection-failed text when that message is empty.
			if(StringUtils.isEmpty(msg)){
				SVProgressHUD.showErrorWithStatus(tx, "网络连接失败!!!", SVProgressHUDMaskType.Gradient);
			}else{
				SVProgressHUD.showErrorWithStatus(tx, msg, SVProgressHUDMaskType.Gradient);
			}	
		}
	}
	
	
	/**
	 * Uses the same code order and texts as ReturnCodeAction, but shows plain errors as toasts and
	 * gives the session dialog a slightly different title.
	 */
	public static void ReturnCodeActionToast(final Context tx, String code, String msg){
		if(!MathUtils.isStringLegal(code)){
			if(StringUtils.isEmpty(msg)){
				ToastCommonUtil.showCommonToast(tx, "数据请求失败!!!");
			}else{
				ToastCommonUtil.showCommonToast(tx, msg);
			}
		}else
		if(code.equals(GlobalConstants.LOGIN_SEESION_ERROR)){
			new IosAlertDialog(tx).builder().setTitle("登录出现异常!")
			.setMsg("请到登录界面重新登录")
			.setNegativeButton("确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					MyApplication.getApp().FinishAllActivity();
					Intent sevIntent = new Intent(tx, LoginActivity.class);
					tx.startActivity(sevIntent);
				}
			}).show();
		}else
		if(code.equals(GlobalConstants.APP_ACCESS_ERROR)){
			ToastCommonUtil.showCommonToast(tx, "无访问权限!");
		}else
		if(code.equals(GlobalConstants.APP_LOGIN_ERROR)){
			ToastCommonUtil.showCommonToast(tx, "用户名或密码错误!");
		}else
		if(code.equals(GlobalConstants.APP_NET_ERROR)){
			ToastCommonUtil.showCommonToast(tx, "系统异常!");
		}else
		if(code.equals(GlobalConstants.APP_UPDATEPWD_ERROR)){
			ToastCommonUtil.showCommonToast(tx, "密码修改失败!");
		}else
		if(code.equals(GlobalConstants.APP_APPTYPE_ERROR)){
			ToastCommonUtil.showCommonToast(tx, "未能识别的客户端!");
		}else
		if(code.equals(GlobalConstants.APP_FILESUFFIX_ERROR)){
			ToastCommonUtil.showCommonToast(tx, "无权访问!");
		}else
		if(code.equals(GlobalConstants.APP_PARAM_ERROR)){
			ToastCommonUtil.showCommonToast(tx, "参数输入错误!");
		}else
		if(code.equals(GlobalConstants.APP_HTTP_DEVICE_ERROR)){
			ToastCommonUtil.showCommonToast(tx, "远程设备接口异常!");
		}else{
			if(StringUtils.isEmpty(msg)){
				ToastCommonUtil.showCommonToast(tx, "网络连接失败!!!");
			}else{
				ToastCommonUtil.showCommonToast(tx, msg);
			}
		}
	}
	
	/**
	 * Separate from DialogUtil's field of the same name, so each class only guards against its own
	 * dialog being shown twice.
	 */
	private static ToastDialogUtil mAutoDialog;
	public static void autoDismissDialog(final Context context,final String msg) {
		if(mAutoDialog == null || !mAutoDialog.isShowing()){
			mAutoDialog = new ToastDialogUtil(context,msg);
			mAutoDialog.show();
		}
	}
	
	public static void writeLogTofile(String logStr, String fileName) {
		String strContent = logStr + "\n";
		try {
			// The name is appended to the storage path with no separator, so it must begin with
			// one, as in "/log.txt".
			File file = new File(Environment.getExternalStorageDirectory()
					+ fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			// Seeking to the current length makes each call append a line instead of overwriting
			// the start of the file.
			raf.seek(file.length());
			// The text is encoded with the platform default charset; any failure in creating,
			// opening or writing is dropped without a message.
			raf.write(strContent.getBytes());
			raf.close();
		} catch (Exception e) {
		}
	}
}
