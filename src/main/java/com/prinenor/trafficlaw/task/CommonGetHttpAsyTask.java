/*
 * Runs a GET request to GlobalUrl.HTTP_BASE_URL plus a path and optional query text on an
 * AsyncTask background thread, sending the app type and the logged-in user's token as headers. On
 * HTTP 200 the whole body is read into one string and handed to the callback's onProcessBackGround
 * off the UI thread, and its return value becomes the task result. Failures are recorded in
 * mReturnCode and mReturnCause, which onPostExecute reads on the UI thread: a non-null result goes
 * to onPostExecuteSuccess, otherwise the code and cause go to onPostExecute. setConTimeout only
 * has effect if called before execute, because the timeout is read when the connection opens.
 */
package com.prinenor.trafficlaw.task;

import com.prinenor.trafficlaw.global.GlobalUrl;
import android.os.AsyncTask;

import com.prinenor.trafficlaw.Interface.IHttpAsyTaskCallback;
import com.prinenor.trafficlaw.MyApplication;
import com.prinenor.trafficlaw.utils.MathUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class CommonGetHttpAsyTask extends AsyncTask<Void, Void, Object> {

    private static final String TAG = "CommonGetHttpAsyTask";
    private IHttpAsyTaskCallback mHandler = null;  //外部回调句柄
    private String paramString;
    private String mUrl;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes the background writes
     * visible on the UI thread.
     */
    private int mReturnCode = 0;
    private String mReturnCause = "";
    /**
     * Connect timeout in milliseconds, 30000 unless setConTimeout changes it.
     */
    private int mConnTimeouts = 30000;
    private int mSocTimeouts = 30000;

    public CommonGetHttpAsyTask(String soucePath, String paras, IHttpAsyTaskCallback handler) {
        mUrl = soucePath;
        paramString = paras;
        mHandler = handler;
    }

    public void setConTimeout(int connective) {
        // Values under 1000 ms fall back to 30000, e.g. 500 becomes 30000 while 5000 stays 5000.
        if(connective < 1000) {
            mConnTimeouts = 30000;
        }else {
            mConnTimeouts = connective;
        }
    }

    @Override
    protected Object doInBackground(Void... params) {
        Object result_obj = null;
        try {
            URL url = null;
            // paras is appended straight after the path with no separator added, so any separator
            // must already be part of the path or paras.
            if(MathUtils.isStringLegal(paramString)) {
                url = new URL(GlobalUrl.HTTP_BASE_URL + mUrl + paramString);
            } else {
                url = new URL(GlobalUrl.HTTP_BASE_URL + mUrl);
            }

            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(mConnTimeouts);  //设置连接超时
            conn.addRequestProperty("AppType", "Android");
            // The token lookup is inside the outer try, so any exception it throws ends as -1 with
            // "网络exception异常!" and no request is made.
            conn.addRequestProperty("AppToken", MyApplication.getApp().getLoginUser().ReturnValue.AppToken);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.connect();
            if( conn.getResponseCode() == HttpURLConnection.HTTP_OK ) {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer strBuff = new StringBuffer();
                    String line = "";
                    // readLine drops line breaks, so a multi-line body is joined into one line;
                    // bytes are decoded with the platform default charset.
                    while ((line = reader.readLine()) != null) {
                        strBuff.append(line);
                    }
                    String strResult = strBuff.toString(); //json格式数据
                    if(mHandler != null) {
                        // Cancellation is checked only after the whole body has been read; a
                        // cancelled task skips onProcessBackGround and leaves the result null.
                        if(isCancelled()) {
                            mReturnCode = -1;
                            mReturnCause = "线程被取消!";
                        } else {
                            // An exception thrown by onProcessBackGround lands in the catch below
                            // and is reported as -1 with "解析读取数据失败!".
                            result_obj = mHandler.onProcessBackGround(strResult);//json数据处理函数回调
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
                mReturnCode = conn.getResponseCode();
                mReturnCause = "网络接口连接错误!";
            }

        }  catch (Exception e) {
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
                // Success is chosen by result nullness: a 200 whose onProcessBackGround returns
                // null reaches onPostExecute with code 0 and cause "", since neither field was
                // set.
                if(result == null) {
                    mHandler.onPostExecute(mReturnCode, mReturnCause );
                } else {
                    mHandler.onPostExecuteSuccess(result);
                }

            }
        }

    }

}
