/*
 * On every broadcast it receives, starts MyService; since MyService schedules this receiver by
 * alarm 30 seconds later, the two keep restarting the service.
 */
package com.vallavan.vallavan.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vallavan.vallavan.utils.LogUtils;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.i("开启服务","开启服务111");
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(context, MyService.class);
        context.startService(serviceIntent);
    }
}
