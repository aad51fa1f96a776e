/*
 * startAlarm starts MyService directly and schedules no alarm, while stopAlarm cancels an
 * AlarmManager alarm aimed at AlarmReceiver. AlarmManager.cancel only matches an equal
 * PendingIntent, so the receiver class and request code 30001 must be the same as in the
 * PendingIntent used when the alarm was set.
 */
package com.vallavan.vallavan.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.vallavan.vallavan.service.AlarmReceiver;
import com.vallavan.vallavan.service.MyService;

/**
 * 定时器工具
 */
public class PollUtil {

	/**
	 * 启动轮询服务
	 * @param mContext
	 */
	public static void startAlarm(Context mContext ){

		LogUtils.i("开启服务","开启服务");
		Intent intent = new Intent();
		intent.setClass(mContext, MyService.class);
		mContext.startService(intent);

	}

	/**
	 * 停止轮询
	 * @param mContext
	 */
	public static void stopAlarm(Context mContext){
        AlarmManager aManager= (AlarmManager) mContext.getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(mContext, AlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 30001, i, 0);
        aManager.cancel(pi);
	}
}
