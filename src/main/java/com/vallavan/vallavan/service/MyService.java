/*
 * Background service that, on each start command, runs the cleanup of expired picture records on a
 * new thread and schedules AlarmReceiver to fire 30 seconds later, which starts the service again,
 * so the cleanup repeats about every 30 seconds while the alarm chain continues. The two
 * presenters and the application object are created once in onCreate. All of the view-update
 * callbacks are empty, so nothing reported through them reaches any screen.
 */
package com.vallavan.vallavan.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import com.vallavan.vallavan.base.XgBaseApp;
import com.vallavan.vallavan.present.NoticePresent;
import com.vallavan.vallavan.present.VallaVanDetailPresent;
import com.vallavan.vallavan.utils.TViewUpdate;

import java.lang.ref.WeakReference;

public class MyService extends Service implements TViewUpdate {
    public final static String ACTION = "com.vallavan.vallavan.service.MyBackService";

    private VallaVanDetailPresent present;
    public NoticePresent noticePresent;
    private XgBaseApp xgBaseApp;

    public MyService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        noticePresent = new NoticePresent(this, this);
        present = new VallaVanDetailPresent(this, this);
        xgBaseApp = (XgBaseApp) getApplication();

    }

    @Override
    public void onStart(Intent intent, int startId) {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The cleanup runs off the main thread because it loads and deletes database rows.
        new Thread(new MyRunable(this)).start();
        //定时重新启动本服务
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Delay in milliseconds; elapsedRealtime counts time since boot, including sleep, and the
        // wakeup type wakes the device when the alarm fires.
        int interval = 30 * 1000;
        long triggerAtTime = SystemClock.elapsedRealtime() + interval;
        Intent i = new Intent(this, AlarmReceiver.class);
        // A fixed request code with no flags gives the same PendingIntent on every call, so each
        // set replaces the earlier pending alarm instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(this, 30001, i, 0);
        manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pi);

        return super.onStartCommand(intent, flags, startId);
    }


    public static class MyRunable implements Runnable {
        /**
         * The weak reference keeps the thread from holding the service alive; if the service was
         * already collected, the cleanup is skipped.
         */
        WeakReference<Service> mService;

        MyRunable(Service mService) {
            this.mService = new WeakReference<>(mService);
        }

        @Override
        public void run() {
            MyService myService = (MyService) mService.get();
            if (null != myService) {

                CheckLitepal.delePic();
            }

        }
    }

    @Override
    public void setViewShow(Message msg) {

    }

    @Override
    public void setViewHide(Message msg) {

    }

    @Override
    public void setViewContent(Message msg) {

    }

    @Override
    public void setViewDataChange(Message msg) {

    }

    @Override
    public void viewGoNext(Message msg) {

    }

    @Override
    public void viewToBack(Message msg) {

    }

    @Override
    public void setToastShow(String msg, int Type) {

    }

    @Override
    public Context getContext() {
        return null;
    }
}
