/*
 * Uploads enforcement attachment files recorded in a local database to the server, one record at a
 * time and only on Wi-Fi. Without a login token the service stops at once. Otherwise rows with
 * extra "data" are loaded into mDataList in the background, and toSendFileFromDatabase handles the
 * head record: it uploads the file and then posts the attachment record, or only posts the record
 * if the file already went up. Every completed request ends in deleteDataFromDataBase or
 * updateFromDataBase. Each of these removes the head and calls toSendFileFromDatabase again, so
 * the queue shrinks by one per round until it is empty or Wi-Fi is lost, and then the service
 * stops.
 */
package com.prinenor.trafficlaw.service;

import com.prinenor.trafficlaw.global.GlobalUrl;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;

import com.prinenor.trafficlaw.MyApplication;
import com.prinenor.trafficlaw.data.DatabaseEnfroce;
import com.prinenor.trafficlaw.data.FileUploadData;
import com.prinenor.trafficlaw.global.FileDatabaseHelper;
import com.prinenor.trafficlaw.utils.MathUtils;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class EnforceFileUploadService extends Service {
    /**
     * Base address shared by the file upload and the attachment record endpoints.
     */
    private static final String HOST_ADDRESS = GlobalUrl.HTTP_BASE_URL;
    /**
     * Work queue; only index 0, the record being sent, is read or removed, and the records after
     * it wait their turn.
     */
    private List<DatabaseEnfroce> mDataList;
    /**
     * Stays null unless a logged-in user with a token that passes isStringLegal exists at
     * creation; it is sent as the AppToken header on both requests.
     */
    private String mToken;
    private String TAG = "com.prinenor.trafficlaw.service.EnforceFileUploadService";

    @Override
    public void onCreate() {
        // The negated condition takes the token only when the user, its ReturnValue and a legal
        // AppToken are all present.
        if (!(MyApplication.getApp().getLoginUser() == null || MyApplication.getApp().getLoginUser().ReturnValue == null || !MathUtils.isStringLegal(MyApplication.getApp().getLoginUser().ReturnValue.AppToken))) {
            mToken = MyApplication.getApp().getLoginUser().ReturnValue.AppToken;
        }
        mDataList = new ArrayList<>();
        // Registration lets onEventBackgroundThread receive lists; onDestroy must undo it.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mToken != null) {
            asyncTaskQueryDatabase();
        } else {
            stopSelf();
        }
        // START_STICKY lets the system recreate the service after it is killed, and onCreate then
        // reads the token again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }


    public void toSendFileFromDatabase() {
        // Wi-Fi is checked at the start of every round, so losing it stops the service after the
        // current record; rows not yet handled stay in the database for the next start.
        if (isConnTypeWifi() && mDataList.size() > 0) {
            // sendSuccess == 1: file already uploaded, only the attachment record is pending
            if (mDataList.get(0).sendSuccess == 1) {
                sendDataToServer(false);
            } else {
                sendFileToServer();
            }
        } else {
            stopSelf();
        }

    }


    /**
     * The query runs off the main thread, and onPostExecute starts the send loop only after
     * mDataList has been filled.
     */
    public void asyncTaskQueryDatabase() {
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                queryDatabase();
                return "true";
            }

            @Override
            protected void onPostExecute(String result) {
                toSendFileFromDatabase();
            }
        }.execute("queryDatabase");
    }

    /**
     * Posts the head record's attachment URL and enforcement id; IsSuccess deletes its row, while
     * failure or a network error saves the record with sendSuccess still 1, so a later run skips
     * the file upload and retries only this step.
     */
    private void sendDataToServer(boolean isUpdate) {
        RequestParams params;
        params = new RequestParams(HOST_ADDRESS + GlobalUrl.ENFORCE_ADD_FILE_ALONE_URL);
        params.addHeader("AppType", "Android");
        params.addHeader("AppToken", mToken);
        params.addParameter("attachmentUrl", mDataList.get(0).attachmentUrl);
        params.addParameter("enforceId", mDataList.get(0).enfroceId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                FileUploadData fData = gson.fromJson(result, FileUploadData.class);
                if (fData.IsSuccess) {
                    deleteDataFromDataBase();
                } else {
                    updateFromDataBase();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                updateFromDataBase();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * EventBus delivers List posts here and appends them to the queue; this does not start a
     * round, so the new records are handled as the running loop reaches them.
     */
    public void onEventBackgroundThread(List<DatabaseEnfroce> list) {
        if (mDataList != null && list != null) {
            mDataList.addAll(list);
        }
    }

    private void sendFileToServer() {
        RequestParams params;

        // fileName holds the local file path.
        File enforceFile = new File(mDataList.get(0).fileName);
        if (!enforceFile.exists()) {
            // A file that no longer exists cannot be uploaded, so its row is deleted and the loop
            // moves on to the next record.
            deleteDataFromDataBase();
        } else {
            params = new RequestParams(HOST_ADDRESS + GlobalUrl.FILE_UPLOAD_URL);
            params.addHeader("AppType", "Android");
            params.addHeader("AppToken", mToken);
            params.addBodyParameter("file", enforceFile);
            params.addParameter("index", mDataList.get(0).position);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    FileUploadData fData = gson.fromJson(result, FileUploadData.class);
                    if (fData.IsSuccess) {
                        // The server's ReturnValue becomes the attachmentUrl that sendDataToServer
                        // posts next.
                        mDataList.get(0).attachmentUrl = fData.ReturnValue;
                        mDataList.get(0).sendSuccess = 1;
                        // file types 0 and 2 are deleted locally once uploaded
                        if (mDataList.get(0).fileType == 0 ||
                                mDataList.get(0).fileType == 2) {
                            File file = new File(mDataList.get(0).fileName);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        // Chains straight into posting the attachment record, and that callback
                        // decides whether the row is deleted or updated.
                        sendDataToServer(true);
                    } else {

                        // A failed upload raises the attempt count, for example from 2 to 3, and
                        // saves sendSuccess 0, so a later run uploads the file again.
                        mDataList.get(0).sendCounts++;
                        mDataList.get(0).sendSuccess = 0;
                        updateFromDataBase();

                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    mDataList.get(0).sendCounts++;
                    mDataList.get(0).sendSuccess = 0;
                    updateFromDataBase();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    /**
     * Returns false when there is no active network at all.
     */
    private boolean isConnTypeWifi() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        boolean isWifi = false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                isWifi = true;
            }
        }

        return isWifi;
    }

    // delete data from;
    private void deleteDataFromDataBase() {
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                String strDeleteWhere = "enfroceId=? and fileName=?";
                // enfroceId and fileName together select the head record's row.
                String[] strWhereArg = new String[]{String.valueOf(mDataList.get(0).enfroceId), mDataList.get(0).fileName};

                FileDatabaseHelper.getInstance(getApplicationContext());
                FileDatabaseHelper.deleteParamFromDatabase(strDeleteWhere, strWhereArg);
                // The head is removed only after the where arguments have read index 0;
                // onPostExecute then moves on to the new head.
                mDataList.remove(0);
                return "true";
            }

            @Override
            protected void onPostExecute(String result) {
                toSendFileFromDatabase();
            }
        }.execute("queryDatabase");

    }

    // update data form;
    private void updateFromDataBase() {
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                String strUpdateWhere = "enfroceId=? and fileName=?";
                // Uses the same row key as the delete; the saved values are the head's in-memory
                // attachmentUrl, sendCounts and sendSuccess.
                String[] strWhereArg = new String[]{String.valueOf(mDataList.get(0).enfroceId), mDataList.get(0).fileName};
                ContentValues cv = new ContentValues();
                cv.put("attachmentUrl", mDataList.get(0).attachmentUrl);
                cv.put("sendCounts", mDataList.get(0).sendCounts);
                cv.put("sendSuccess", mDataList.get(0).sendSuccess);
                FileDatabaseHelper.getInstance(getApplicationContext());
                FileDatabaseHelper.updateParamFromDatabase(cv, strUpdateWhere, strWhereArg);
                // Removing the head here even after a failure ends the retry for this run, and the
                // saved row is picked up again at the next start.
                mDataList.remove(0);
                return "true";
            }

            @Override
            protected void onPostExecute(String result) {
                toSendFileFromDatabase();
            }
        }.execute("queryDatabase");

    }

    // query data from;
    private void queryDatabase() {
        String strQueryWhere = "extra=?";
        String[] strWhereArg = new String[]{"data"};
        FileDatabaseHelper.getInstance(getApplicationContext());
        List<DatabaseEnfroce> list = FileDatabaseHelper.queryFromDatabase(strQueryWhere, strWhereArg);
        // An empty result leaves the queue empty, so the first toSendFileFromDatabase call stops
        // the service.
        if (list.size() > 0) {
            mDataList.addAll(list);
        }
    }


}
