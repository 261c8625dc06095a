/*
 * Starts EnforceFileUploadService when a connectivity-change broadcast arrives, the active network
 * is Wi-Fi and ServiceUtil reports that the service is not running. If there is no active network,
 * the network is another type or the service is already running, nothing is started.
 */
package com.prinenor.trafficlaw.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prinenor.trafficlaw.utils.ServiceUtil;

public class ConnectChangeReciver extends BroadcastReceiver {

    private ConnectivityManager mConnectivityManager;
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI
                    && !ServiceUtil.checkServiceRunning(context, "com.prinenor.trafficlaw.service.EnforceFileUploadService")) {
                    Intent in = new Intent(context, EnforceFileUploadService.class);
                    context.startService(in);
                }
            }
        }
    }
