/*
 * Posts a JSON string to GlobalUrl.HTTP_BASE_URL plus a path with Apache DefaultHttpClient on an
 * AsyncTask background thread, with fixed 30-second connect and read timeouts and app-type and
 * user-token headers. The response is not turned into a result value: on HTTP 200 the body string
 * goes to the handler's onSuccessBackGround, and each failure goes to onFailBackGround, both still
 * off the UI thread. The outcome is also written into a CommonTaskData that doInBackground
 * returns, and onPostExecute passes its errorCode and causeString to the handler's onPostExecute
 * on the UI thread; the 200 path sets errorCode to 0.
 */
package com.prinenor.trafficlaw.task;

import com.prinenor.trafficlaw.global.GlobalUrl;
import android.os.AsyncTask;

import com.prinenor.trafficlaw.Interface.SelfHttpCallBackHandler;
import com.prinenor.trafficlaw.MyApplication;
import com.prinenor.trafficlaw.data.CommonTaskData;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class CommonHttpTask extends AsyncTask<Void, Void, Object> {
    private static final String TAG = "CommonHttpTask";
    private SelfHttpCallBackHandler mHandler = null;  //外部回调句柄
    private String paramString;
    private String mUrl;

    public CommonHttpTask(String soucePath, String paras, SelfHttpCallBackHandler handler) {
        mUrl = soucePath;
        paramString = paras;
        mHandler = handler;
    }

    @Override
    protected Object doInBackground(Void... params) {

        HttpResponse httpResponse;
        // Carries the outcome from the background thread to onPostExecute, which casts the task
        // result back to this type.
        CommonTaskData returnObj = new CommonTaskData();

        DefaultHttpClient httpClient = new DefaultHttpClient();
        // Both timeouts are fixed at 30000 ms here, with no setter to change them.
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);

        try {
            HttpPost httPost = new HttpPost(GlobalUrl.HTTP_BASE_URL + mUrl);
            httPost.setHeader("AppType", "Android");
            httPost.setHeader("AppToken", MyApplication.getApp().getLoginUser().ReturnValue.AppToken);
            httPost.setHeader("Content-Type", "application/json; charset=utf-8");
            // paras is sent as the body without any check, encoded as UTF-8 to match the
            // Content-Type header.
            httPost.setEntity(new StringEntity(paramString, "utf-8"));
            httpResponse = httpClient.execute(httPost);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream is = httpResponse.getEntity().getContent();
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(
                            is
                    ));
                    StringBuffer strBuff = new StringBuffer();
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        strBuff.append(line);
                    }
                    // Set before the handler runs; if onSuccessBackGround throws, the catch below
                    // overwrites these with -1 and calls onFailBackGround, so the handler then
                    // receives both a success and a failure callback.
                    returnObj.errorCode = 0;
                    returnObj.causeString = "";
                    String strResult = strBuff.toString(); //json格式数据
                    if(mHandler != null) {
                        // Cancellation is checked only after the body is read; a cancelled task
                        // reports onFailBackGround(-1, "线程被取消!") instead of passing the body on.
                        if(isCancelled()) {
                            returnObj.errorCode = -1;
                            returnObj.causeString = "线程被取消!";
                            if (mHandler != null) {
                                mHandler.onFailBackGround(returnObj.errorCode, returnObj.causeString);
                            }
                        } else {
                            mHandler.onSuccessBackGround(strResult);
                        }

                    }
                } catch (Exception e) {
                    // Reached on read errors or exceptions from onSuccessBackGround; the cause
                    // text is fixed and the exception itself is only printed.
                    returnObj.errorCode = -1;
                    returnObj.causeString = "解析读取数据失败!";
                    if (mHandler != null) {
                        mHandler.onFailBackGround(returnObj.errorCode, returnObj.causeString);
                    }
                    e.printStackTrace();
                } finally {
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            } else {
                // The HTTP status is the error code with an empty cause, e.g. a 500 gives
                // onFailBackGround(500, "") and later onPostExecute(500, "").
                returnObj.errorCode = httpResponse.getStatusLine().getStatusCode();
                returnObj.causeString = "";
                if(mHandler != null) {
                    mHandler.onFailBackGround(httpResponse.getStatusLine().getStatusCode(), "");
                }
            }
        } catch (Exception e) {
            returnObj.errorCode = -1;
            // For request-level failures such as a timeout or a failed token lookup, the
            // exception's toString becomes the cause passed to both callbacks.
            returnObj.causeString = e.toString();
            if(mHandler != null) {
                mHandler.onFailBackGround(-1, e.toString());
            }
        }
        return returnObj;


    }

    @Override
    protected void onPostExecute(Object result) {
        if(isCancelled()) {
            if (mHandler != null) {
                mHandler.onPostExecute(-1, "取消请求!");
            }
        } else {
            // doInBackground returns only a CommonTaskData, so this cast holds whenever
            // onPostExecute runs.
            CommonTaskData obj = (CommonTaskData)result;
            if (mHandler != null) {
                mHandler.onPostExecute(obj.errorCode, obj.causeString);
            }
        }

    }

}
