/*
 * Posts an optional UTF-8 JSON body to GlobalUrl.HTTP_BASE_URL plus a path on an AsyncTask
 * background thread using Apache DefaultHttpClient, with app-type and user-token headers and
 * adjustable connect and socket timeouts. On HTTP 200 the body string is handed to the callback's
 * onProcessBackGround off the UI thread, and its return value becomes the task result. The outcome
 * is tracked in mReturnCode and mReturnCause, and onPostExecute decides success by whether
 * mReturnCode equals SUCESS_RETURN rather than by the result, so a null result can still reach
 * onPostExecuteSuccess. The timeout setters must be called before execute, since doInBackground
 * reads the fields once when it builds the client.
 */
package com.prinenor.trafficlaw.task;

import com.prinenor.trafficlaw.global.GlobalUrl;
import android.os.AsyncTask;

import com.prinenor.trafficlaw.Interface.IHttpAsyTaskCallback;
import com.prinenor.trafficlaw.MyApplication;
import com.prinenor.trafficlaw.utils.MathUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class CommonPostHttpAsyTask extends AsyncTask<Void, Void, Object> {

    private static final String TAG = "CommonPostHttpAsyTask";
    /**
     * Marks that the body was read and handed to the callback; any other code, including the
     * initial 0, is reported through onPostExecute as a failure.
     */
    private static final int SUCESS_RETURN = 5;
    private IHttpAsyTaskCallback mHandler = null;  //外部回调句柄
    private String paramString;
    private String mUrl;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes the background writes
     * visible on the UI thread.
     */
    private int mReturnCode = 0;
    private String mReturnCause = "";
    private int mConnTimeouts = 30000;
    private int mSocTimeouts= 30000;

    public CommonPostHttpAsyTask(String soucePath, String paras, IHttpAsyTaskCallback handler) {
        mUrl = soucePath;
        paramString = paras;
        mHandler = handler;
    }

    /**
     * Passes 0 for the socket value, which is under 1000, so the socket timeout is set back to
     * 30000 as well; setSocTimeout likewise resets the connect timeout, and setConSocTimeOut sets
     * both at once.
     */
    public void setConTimeout(int connective) {
        setConSocTimeOut(connective, 0);
    }

    public void setSocTimeout(int soc) {
        setConSocTimeOut(0, soc);
    }

    /**
     * Both values are in milliseconds and anything under 1000 becomes 30000, e.g. (500, 5000)
     * gives connect 30000 and socket 5000.
     */
    public void setConSocTimeOut(int connective, int soc) {
        if(connective < 1000) {
            mConnTimeouts = 30000;
        } else {
            mConnTimeouts = connective;
        }
        if(soc < 1000) {
            mSocTimeouts = 30000;
        } else {
            mSocTimeouts = soc;
        }
    }

    @Override
    protected Object doInBackground(Void... params) {
        Object result_obj = null;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, mConnTimeouts);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, mSocTimeouts);
        HttpResponse httpResponse;

        try {
            HttpPost httPost = new HttpPost(GlobalUrl.HTTP_BASE_URL + mUrl);
            httPost.setHeader("AppType", "Android");
            httPost.setHeader("AppToken", MyApplication.getApp().getLoginUser().ReturnValue.AppToken);
            httPost.setHeader("Content-Type", "application/json; charset=utf-8");
            // A body is attached only when MathUtils.isStringLegal accepts paras; otherwise the
            // POST is sent without an entity.
            if(MathUtils.isStringLegal(paramString)) {
                httPost.setEntity(new StringEntity(paramString, "utf-8"));
            }
            httpResponse = httpClient.execute(httPost);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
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
                    String strResult = strBuff.toString();

                    // With no handler, mReturnCode stays 0 and the body is dropped; onPostExecute
                    // then reports nothing either.
                    if(mHandler != null) {
                        if(isCancelled()) {
                            mReturnCode = -1;
                            mReturnCause = "线程被取消!";
                        } else {
                            // Set before the callback runs; if onProcessBackGround throws, the
                            // catch below overwrites the code with -1, so a failed parse is not
                            // reported as success.
                            mReturnCode = SUCESS_RETURN;
                            mReturnCause = "网络连接成功!";
                            result_obj = mHandler.onProcessBackGround(strResult);
                        }
                    }
                } catch (Exception e) {
                    mReturnCode = -1;
                    mReturnCause = "解析读取数据失败!";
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
                // The HTTP status becomes the return code, e.g. a 404 reaches onPostExecute as
                // (404, "网络接口连接错误!").
                mReturnCode = httpResponse.getStatusLine().getStatusCode();
                mReturnCause = "网络接口连接错误!";
            }
        } catch (Exception e) {
            // Covers request-level failures such as timeouts or an exception in the token lookup,
            // all reported with the same fixed cause.
            mReturnCode = -1;
            mReturnCause = "网络exception异常!";
            e.printStackTrace();
        }

        return result_obj;

    }

    @Override
    protected void onPostExecute(Object result) {
        if(isCancelled()) {
            if (mHandler != null) {
                mHandler.onPostExecute(-1, "线程取消请求!");
            }
        } else {

            if (mHandler != null) {
                // Any code other than SUCESS_RETURN, whether -1, an HTTP status or the initial 0,
                // goes to onPostExecute with the stored cause.
                if(mReturnCode != SUCESS_RETURN) {
                    mHandler.onPostExecute(mReturnCode, mReturnCause);
                } else {
                    mHandler.onPostExecuteSuccess(result);
                }

            }
        }

    }

}
