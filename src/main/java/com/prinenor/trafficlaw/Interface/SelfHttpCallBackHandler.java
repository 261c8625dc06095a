/*
 * Callbacks for a request's outcome: failure on the background side, failure after execution, and
 * success.
 */
package com.prinenor.trafficlaw.Interface;

/**
 * 返回结果回调 简化方法
 */
public interface SelfHttpCallBackHandler {

	void onFailBackGround(int failCode, String failMsg);
	
	void onPostExecute(int failCode, String failMsg);
	
	void onSuccessBackGround(String result); 

}
