package com.prinenor.trafficlaw.Interface;

/**
 * @Title:IHttpAsyTaskCallback.java
 * @description: 后台回调接口
 */
public interface IHttpAsyTaskCallback {
	
	/**
	 * 后台处理
	 * @param result
	 */
	Object onProcessBackGround(String result);
	/**
	 * 接口返回错误
	 * @param tag
	 * @param errMsg
	 */
	void onPostExecute(int tag, String errMsg);
	/**
	 * 成功后的前端的回调
	 */
	void onPostExecuteSuccess(Object objedt);

}
