/*
 * Reports whether the user allows this app's notifications, and sends the user to the system
 * screen where they can be switched on or off. Which screen opens depends on the Android release.
 */
package com.vallavan.vallavan.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

public class NotifictionUtil {
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    //打开本应用的通知设置
    public static void goToSet(Context context) {
        Intent intent;
        // Android 8.0 and later have a per-app notification settings screen, which takes the
        // package name as an extra. Older releases fall back to the app details screen, addressed
        // by a package: uri built from the same name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        context.startActivity(intent);
    }
}
