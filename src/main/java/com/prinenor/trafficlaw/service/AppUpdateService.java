/*
 * Downloads an APK update through the system DownloadManager, reports its progress over EventBus
 * and opens the package installer when the download completes. onCreate gets the download manager,
 * creates the target folder and registers a completion receiver plus a content observer on the
 * downloads table; onStartCommand reads an optional "AppUrl" extra and enqueues a request. The
 * observer looks up bytes and total size for mDownLoadId and posts UpdateProgressData. The
 * receiver posts a done marker, launches the installer for the fixed file path and stops the
 * service, whose onDestroy unregisters both listeners.
 */
package com.prinenor.trafficlaw.service;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.prinenor.trafficlaw.data.UpdateProgressData;
import com.prinenor.trafficlaw.utils.DownloadManagerPro;
import com.prinenor.trafficlaw.utils.MathUtils;

import de.greenrobot.event.EventBus;

import java.io.File;

public class AppUpdateService extends Service {
    private DownloadManager mDownLoadManager;
    /**
     * Id returned by enqueue, which the progress observer uses to look up its row; it stays 0
     * until the first request is queued.
     */
    private long mDownLoadId = 0;
    private DownloadCompleteReceiver mCompleteReceiver;
    /**
     * Folder and file name under public external storage; the request destination and the path
     * rebuilt by the completion receiver both come from these two values, so they must change
     * together.
     */
    private String APP_DOWNLOAD_FOLDER = "prinenor_law";
    private String APP_DOWNLOAD_FILENAME = "exsunandroid.apk";
    private String mAppDownLoadUrl = "";
    private File mDownLoadFile;
    private DownloadChangeObserver mDownloadChangeObserver;
    private DownloadManagerPro mDownloadManagerPro;
    private ObserverHandler mObserverHandler;

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        mDownLoadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        mCompleteReceiver = new DownloadCompleteReceiver();
        mDownloadChangeObserver = new DownloadChangeObserver();
        mDownloadManagerPro = new DownloadManagerPro(mDownLoadManager);
        mObserverHandler = new ObserverHandler();
        // DownloadManager writes into this public folder, so it is created here if it is missing.
        File path = Environment.getExternalStoragePublicDirectory(APP_DOWNLOAD_FOLDER);
        if (!(path.exists() && path.isDirectory())) {
            path.mkdirs();
        }
        super.onCreate();
        registerReceiver(mCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // With notifyForDescendants set to true, changes to individual download rows below
        // CONTENT_URI also reach onChange, not just changes to the URI itself.
        getApplicationContext().getContentResolver().registerContentObserver(DownloadManagerPro.CONTENT_URI,
                true, mDownloadChangeObserver);

    }

    @SuppressLint("NewApi")
    private void initDownManager() {
        DownloadManager.Request request;

        // When MathUtils.isStringLegal rejects mAppDownLoadUrl, including the null it gets from a
        // missing extra, the request uses the fixed default address instead.
        if (MathUtils.isStringLegal(mAppDownLoadUrl)) {
            request = new DownloadManager.Request(Uri.parse(mAppDownLoadUrl));
        } else {
            request = new DownloadManager.Request(Uri.parse("http://m.update-host.example/exsunandroid.apk"));
        }
        // The download may run over Wi-Fi or mobile data.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        // VISIBILITY_VISIBLE shows a system notification while the download is running.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle("城管执法下载");
        request.setDescription("版本更新");
        request.setVisibleInDownloadsUi(true);
        // An earlier download in its place would make this one be saved under another name.
        new File(Environment.getExternalStoragePublicDirectory(APP_DOWNLOAD_FOLDER), APP_DOWNLOAD_FILENAME).delete();
        request.setDestinationInExternalPublicDir(APP_DOWNLOAD_FOLDER, APP_DOWNLOAD_FILENAME);

        // Each start command queues a new download and overwrites the id, so progress reports
        // follow the most recent request.
        mDownLoadId = mDownLoadManager.enqueue(request);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart brings no intent: the default address is downloaded then.
        Bundle bd = intent != null ? intent.getExtras() : null;
        if (bd != null) {
            // Bundle.getString returns null when "AppUrl" is absent, and initDownManager then
            // falls back to the default address.
            mAppDownLoadUrl = bd.getString("AppUrl");
        }
        initDownManager();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start commands.
        return null;
    }

    @Override
    public void onDestroy() {
        // Both listeners are created in onCreate, so they are normally present here; unregistering
        // stops callbacks after the service is gone.
        if (mCompleteReceiver != null) {
            unregisterReceiver(mCompleteReceiver);
        }
        if (mDownloadChangeObserver != null) {
            getApplicationContext().getContentResolver().unregisterContentObserver(
                    mDownloadChangeObserver);
        }
        super.onDestroy();

    }

    /**
     * Handles ACTION_DOWNLOAD_COMPLETE broadcasts by telling subscribers that the download is
     * done, starting the install and stopping the service.
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {
        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long downloadCompleteId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                UpdateProgressData updateProgressData = new UpdateProgressData();
                // done = 1 with no sizes set marks completion for subscribers, unlike the progress
                // events posted by the observer.
                updateProgressData.done = 1;
                EventBus.getDefault().post(updateProgressData);
                // Rebuilds the path as the external storage root plus folder plus file name, which
                // is the same location getExternalStoragePublicDirectory(APP_DOWNLOAD_FOLDER)
                // gives and where the request was told to save the file.
                StringBuilder fileNameWithClient = new StringBuilder(Environment
                        .getExternalStorageDirectory().getAbsolutePath());
                fileNameWithClient.append(File.separator);
                fileNameWithClient.append(APP_DOWNLOAD_FOLDER);
                fileNameWithClient.append(File.separator);
                fileNameWithClient.append(APP_DOWNLOAD_FILENAME);
                File appFile = new File(fileNameWithClient.toString());
                installAPK(appFile);
                // Stopping after the installer is launched leads to onDestroy, which unregisters
                // the receiver and the observer.
                stopSelf();
            }
        }
    }

    private void installAPK(Uri apk) {
        // 通过Intent安装APK文件
        Intent intents = new Intent();
        intents.setAction(Intent.ACTION_VIEW);
        intents.addCategory(Intent.CATEGORY_DEFAULT);
        intents.setType("application/vnd.android.package-archive");
        intents.setData(apk);
        intents.setDataAndType(apk, "application/vnd.android.package-archive");
        intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        android.os.Process.killProcess(android.os.Process.myPid());
        startActivity(intents);
    }

    private void installAPK(File pathFile) {

        Intent intent = new Intent();
        // 执行动作
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // 执行的数据类,
        String type = "application/vnd.android.package-archive";
        intent.setDataAndType(Uri.fromFile(pathFile), type);
        startActivity(intent);
    }

    /**
     * Runs on every change to the downloads content and turns the current row into a progress
     * event.
     */
    class DownloadChangeObserver extends ContentObserver {
        public DownloadChangeObserver() {
            super(mObserverHandler);
        }

        public void onChange(boolean selfChange) {

            // Index 0 is sent as downloaded bytes and index 1 as total size; for example [1048576,
            // 4194304] posts downSize 1048576 and fileSize 4194304.
            int[] bytesAndStatus = mDownloadManagerPro.getBytesAndStatus(mDownLoadId);
            // A total of zero or less posts nothing, so subscribers never get a progress event
            // with a non-positive file size.
            if (bytesAndStatus[1] > 0) {
                UpdateProgressData updateProgressData = new UpdateProgressData();
                updateProgressData.downSize = bytesAndStatus[0];
                updateProgressData.fileSize = bytesAndStatus[1];
                EventBus.getDefault().post(updateProgressData);
            }

        }
    }

    /**
     * Adds no behaviour beyond the base Handler.
     */
    private class ObserverHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }


    }

    Handler mInstallHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                installAPK(mDownLoadFile);
            }
        }
    };

    class ThreadInstall implements Runnable {
        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(500);
                    Message message = new Message();
                    message.what = 1;
                    mInstallHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
