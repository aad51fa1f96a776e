/*
 * Receives JPush broadcasts and turns custom messages into system notifications. For a custom
 * message, a worker thread copies the message text into the data field, waits two seconds and
 * sends what 1 to the handler, which calls initNotify. initNotify parses the JSON and drops
 * messages whose lsttag list contains neither the app's managerid nor its communityid. It then
 * chooses the screen to open from the message type and whether a token is stored. Boot-completed
 * sends what 98, which the handler ignores.
 */
package com.vallavan.vallavan.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;

import com.vallavan.vallavan.R;
import com.vallavan.vallavan.SplashActivity;
import com.vallavan.vallavan.message.PlatformActivity;
import com.vallavan.vallavan.parking.HandleError;
import com.vallavan.vallavan.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class PushMessage extends BroadcastReceiver {
	private static final String TAG = "JPush";
	private String data;
	private NotificationCompat.Builder mBuilder = null;
	Intent resultIntent = null;
	public static final int notifyId = 101;
	TaskStackBuilder stackBuilder = null;
	public NotificationManager mNotificationManager;
	private XgBaseApp application;
	private Notification notification = null;
	/**
	 * Static and overwritten on each onReceive; the handler reads it later to build the
	 * notification.
	 */
	private static Context context;
	private Bundle bundle;
	public int streamId;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					initNotify(data, context);
					break;

				default:
					break;
			}
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {

		this.context = context;
		// 获取通知管理器
		application = (XgBaseApp) context.getApplicationContext();
		// The NotificationManager comes from the application object, which is why the application
		// context must be an XgBaseApp.
		mNotificationManager = application.initService();
		bundle = intent.getExtras();

		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

			try {
				new Thread(new Runnable() {
					public void run() {
						// what 98 falls to the default branch, so after boot nothing is shown.
						Message msg = handler.obtainMessage(98);
						try {
							Thread.sleep(2000);
							msg.sendToTarget();
						} catch (Exception ex) {

						}
					}
				}).start();
			} catch (Exception e) {

			}

		}
		if (JPushInterface.EXTRA_REGISTRATION_ID.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {

			try {
				new Thread(new Runnable() {
					public void run() {
						Message msg = handler.obtainMessage(1);
						try {
							data = bundle.getString(JPushInterface.EXTRA_MESSAGE);
							LogUtils.i("接收自定义data", data + "哈哈");
							// The message is posted only after the two-second sleep; if the thread
							// is interrupted, the catch swallows it and no notification is built.
							Thread.sleep(2000);
							msg.sendToTarget();

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}).start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initNotify(String data, Context context) {
		mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setAutoCancel(true)// 自动消失
				.setWhen(System.currentTimeMillis())// 通知生成的时间，永远设为当前时间
				.setPriority(Notification.PRIORITY_DEFAULT)// 设置该通知优先级
				.setOngoing(false)// true，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
				.setSmallIcon(R.drawable.ic_launcher);// 小icon
		int type = 0;
		String content = "";
		String title = "";

		LogUtils.i("推送收到的数据", data + " KKKKKKK");
		LogUtils.i("推送收到的数据111111",
				XgBaseApp.getInstance().managerid + " KKKKKKK");
		LogUtils.i("推送收到的数据222222",
				XgBaseApp.getInstance().communityid + " KKKKKKK");
		try {
			// Malformed JSON throws JSONException, caught at the outer catch, which returns
			// without a notification.
			JSONObject object = new JSONObject(data);
			try {
				// Example: lsttag ["12","34"] loses its brackets, is split on commas, and each
				// part loses its quotes, giving 12 and 34. A missing lsttag throws and returns
				// below, so such messages are never shown. An empty lsttag skips the filter.
				String tag = object.getString("lsttag");
				if (!tag.equals("")){
					String tagSub = tag.substring(1, tag.length() - 1);
					String[] tagSub_sz = tagSub.split(",");
					List<String> tagSub_list = new ArrayList<String>();
					for (int i = 0; i < tagSub_sz.length; i++) {
						String str = tagSub_sz[i].substring(1,
								tagSub_sz[i].length() - 1);
						tagSub_list.add(str);
					}
					LogUtils.i("tag值", "---" + tagSub);
					if (tagSub_sz.length >= 3) {
						LogUtils.i("tagSub_sz值", "---" + tagSub_sz[0].length() + "    "
								+ tagSub_sz[1].length() + "    " + tagSub_sz[2].length());
					}
					LogUtils.i("tagSub_list值", "---" + tagSub_list.toString());
					String tagContent_managerid = XgBaseApp.getInstance().managerid;
					boolean isEq_managerid = false;
					for (int j = 0; j < tagSub_list.size(); j++) {
						if (tagSub_list.get(j).equals(tagContent_managerid)) {
							isEq_managerid = true;
							break;
						}
					}

					String tagContent_communityid = XgBaseApp.getInstance().communityid;
					boolean isEq_communityid = false;
					for (int j = 0; j < tagSub_list.size(); j++) {
						if (tagSub_list.get(j).equals(tagContent_communityid)) {
							isEq_communityid = true;
							break;
						}
					}
					LogUtils.i("推送收到的数据3333", isEq_managerid + " KKKKKKK" + isEq_communityid);
					if (!isEq_managerid && !isEq_communityid) {
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			try {
				// If a field is missing, its default stays: type 0, and empty title and content.
				type = object.getInt("type");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				title = object.getString("title");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				content = object.getString("content");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// map and sendtime are read and thrown away; their only effect is a printed stack
				// trace when they are absent.
				object.getJSONObject("map");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				object.getString("sendtime");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		resultIntent = new Intent();
		stackBuilder = TaskStackBuilder.create(context);

		// A non-empty token sends the tap to a page for the message type; without one, the tap
		// goes to SplashActivity.
		if (XgBaseApp.getToken() != null&&!XgBaseApp.getToken().equals("")) {
			mBuilder.setTicker(title);
			mBuilder.setContentTitle(title);
			mBuilder.setContentText(content);
			switch (type) {
				// 10001 sends the app-wide red_dot broadcast and opens PlatformActivity; 10002
				// does the same for HandleError and also posts the refresh event.
				case 10001:
					Intent intent1 = new Intent();
					// 发送红点广播
					intent1.setAction("red_dot");
					context.sendBroadcast(intent1);
					stackBuilder
							.addParentStack(PlatformActivity.class);
					resultIntent.setClass(
							context,
							PlatformActivity.class);
					break;

				case 10002:
					Intent intent2 = new Intent();
					// 发送红点广播
					intent2.setAction("red_dot");
					context.sendBroadcast(intent2);
					stackBuilder.addParentStack(HandleError.class);
					resultIntent
							.setClass(context, HandleError.class);
					refreshHaveTime(context);
					break;
			}
		} else {
			mBuilder.setTicker(title);
			mBuilder.setContentTitle(title);
			mBuilder.setContentText(content);
			stackBuilder.addParentStack(SplashActivity.class);// 未登录时进入启动页
			resultIntent.setClass(context, SplashActivity.class);
		}
		stackBuilder.addNextIntent(resultIntent);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		// The request code is a random value from 0 to 99; with FLAG_UPDATE_CURRENT, a matching
		// existing PendingIntent is updated instead of a new one being made.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				(int) (Math.random() * 100), resultIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Each message gets its own uptime-based id, so new notifications are added next to
		// earlier ones rather than replacing them.
		int notificationId = (int) SystemClock.uptimeMillis();
		mBuilder.setContentIntent(pendingIntent);// 设置pendingintent
		notification = mBuilder.build();// 对应getNotificatin
		mNotificationManager.notify(notificationId, notification);
	}

	/**
	 * Posts an empty string under this tag; EventBus subscribers registered for the tag receive it
	 * as the signal to refresh the list.
	 */
	public void refreshHaveTime(Context mContext) {
		EventBus.getDefault().post("",
				"com.vallavan.vallavan.parking.HandlerError_HaveTime.refresh_haveTimeList");
	}
}
