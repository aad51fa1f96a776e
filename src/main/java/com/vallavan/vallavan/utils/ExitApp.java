/*
 * Ends the app: it finishes the context if it is an Activity, asks ActivityManager to kill this
 * package's background processes, then kills the current process. A null context does nothing.
 */
package com.vallavan.vallavan.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

public class ExitApp {
	/**
	 * 退出指定程序
	 * 
	 * @param context
	 */
	public static void exitPro(Context context) {
		if (context != null) {
			if (context instanceof Activity) {
				((Activity) context).finish();
			}
			String packName = context.getPackageName();

			ActivityManager activityMgr = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			activityMgr.killBackgroundProcesses(packName);

			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
