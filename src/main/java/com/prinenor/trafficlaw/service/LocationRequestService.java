/*
 * Each start command posts a new default-constructed EventBusData on the default EventBus, so
 * subscribers get one event per start. The command then returns START_STICKY.
 */
package com.prinenor.trafficlaw.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.prinenor.trafficlaw.data.EventBusData;

import de.greenrobot.event.EventBus;

public class LocationRequestService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy.
     */
    private String serviceTag;

    @Override
    public void onCreate() {
        serviceTag = "LocationRequestService";
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        EventBusData eventBusData = new EventBusData();
        EventBus.getDefault().post(eventBusData);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        serviceTag = "";
    }
}
