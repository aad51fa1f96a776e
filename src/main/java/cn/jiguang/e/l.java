/*
 * Lists the exported, enabled services in other installed packages that answer one intent action
 * and pass a per-package check, and can start a delayed background task. access$3400 queries the
 * PackageManager for that action, drops the package named by cn.jiguang.b.a_2.c_2, and filters the
 * rest through the private a(PackageManager, String), returning ComponentNames. The public
 * a(Context, long) only hands the context and delay to a new thread running m. Every log tag,
 * message, class name and metadata key comes from the string table z, which the static initializer
 * fills once when the class loads.
 */
package cn.jiguang.e;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;

import java.util.ArrayList;
import java.util.List;

public final class l {
  /**
   * Holds the 16 strings filled in by the static initializer; z[2] is the log tag used everywhere,
   * and the other entries are messages, a permission suffix, a class name and a metadata key.
   */
  static final String[] z;

	/**
	 * Returns null when the context is null or the query finds nothing, and otherwise a list that
	 * can still be empty if no service passes the filter, so callers must handle both null and
	 * empty.
	 */
	static List access$3400(Context context) {
		cn.jiguang.c.d.c(z[2], z[13]);
		List<ComponentName> components;
		if (context == null) {
			cn.jiguang.c.d.g(z[2], z[11]);
			components = null;
		} else {
			components = new ArrayList<>();
			PackageManager packageManager = context.getPackageManager();
			Intent intent = new Intent();
			intent.setAction(JCoreInterface.a_4);
			List<ResolveInfo> resolveInfos = packageManager.queryIntentServices(intent, 0);
			// A null or empty query result gives null rather than an empty list, which keeps
			// "nothing resolved" apart from "nothing passed the filter".
			if (resolveInfos != null && resolveInfos.size() != 0) {
				for (int i = 0; i < resolveInfos.size(); i++) {
					ServiceInfo serviceInfo = resolveInfos.get(i).serviceInfo;
					String name = serviceInfo.name;
					String packageName = serviceInfo.packageName;
					// exported, enabled services of other packages that pass the package check
					if (name != null && packageName != null && !TextUtils.isEmpty(name)
							&& !TextUtils.isEmpty(packageName) && serviceInfo.exported && serviceInfo.enabled
							&& !cn.jiguang.b.a_2.c_2.equals(packageName) && a(packageManager, packageName)) {
						cn.jiguang.c.d.c(z[2],
								new StringBuilder(z[12]).append(packageName).append("").append(name).append("")
								.toString());
						// A ComponentName is added only after every test in the condition holds,
						// including the package check, so each entry names an exported, enabled
						// service.
						components.add(new ComponentName(packageName, name));
					}
				}
			} else {
				components = null;
			}
		}
		return components;
	}

  /**
   * Returns at once; the delay and the context go to m on a new thread. Only OutOfMemoryError from
   * creating or starting that thread is caught and logged, and other throwables reach the caller.
   */
  public static void a(Context context, long delay) {
		try {
			cn.jiguang.c.d.c(z[2], z[14]);
			new Thread(new m(delay, context)).start();
		} catch (OutOfMemoryError e) {
			cn.jiguang.c.d.g(z[2], z[15]);
		}
	}



	/**
	 * Returns true only if three tests all pass: the permission named packageName + z[6] is
	 * granted to the package (checkPermission returns 0, PERMISSION_GRANTED), the class z[4] in
	 * that package resolves as a service, and the metadata string z[8] is non-empty and exactly 24
	 * characters long. Any other outcome, a missing package or an exception gives false.
	 */
	private static boolean a(PackageManager packageManager, String packageName) {
		if (packageManager != null && !TextUtils.isEmpty(packageName)) {
			try {
				int permission = packageManager.checkPermission(packageName + z[6], packageName);
				// 128 is PackageManager.GET_META_DATA; without it metaData would not be filled and
				// the method would always return false.
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 128);
				if (applicationInfo != null && applicationInfo.metaData != null) {
					String metaValue = applicationInfo.metaData.getString(z[8]);
					Intent intent = new Intent();
					// An explicit intent for class z[4] inside the package; a non-empty query
					// result shows that the package declares that service.
					intent.setClassName(packageName, z[4]);
					List<ResolveInfo> services = packageManager.queryIntentServices(intent, 0);
					// Logs the permission result, the metadata value and the match count (z[5]
					// stands in for a null list) before the decision, so a rejection can be traced
					// from the log.
					cn.jiguang.c.d.e(z[2], new StringBuilder(z[7]).append(permission).append(z[9]).append(
							metaValue).append(z[3]).append(services == null ? (Object) z[5] : (Object) Integer.valueOf(
							services.size())).toString());
					// For example, a metadata value of 23 or 25 characters fails here even when
					// the permission is granted and the service resolves.
					if (permission == 0 && services != null && services.size() != 0 && !TextUtils.isEmpty
							(metaValue) && metaValue.length() == 24) {
						return true;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				// An uninstalled or unknown package falls through to return false after logging
				// its name.
				cn.jiguang.c.d.g(z[2], new StringBuilder(z[0]).append(packageName).toString());
			} catch (Exception e) {
				cn.jiguang.c.d.g(z[2], new StringBuilder(z[1]).append(e).toString());
			}
		} else {
			// A null PackageManager or an empty package name is logged and gives false without any
			// query.
			cn.jiguang.c.d.c(z[2], z[10]);
		}
		return false;
	}

	static {
        // Sixteen slots, one for each pass of the loop below: the default case plus states 0
        // through 14.
        String[] strings_data = new String[16];
        int index = 0;
        String tmp = "";
        // -1 marks the first pass, which the switch sends to its default branch to fill slot 0.
        int state = -1;

        decode:
		while(true) {
            char[] cs = tmp.toCharArray();
            int pos = 0;
            // XOR each character with a key picked by its position; the first character is always processed
            do {
                int key;
                // The key repeats every five positions, e.g. pos 7 gives 7 % 5 = 2 and key 2, and
                // pos 9 gives 4 and falls to the default key 60.
                switch ((pos % 5)) {
                    case 0:
                        key = 46;
                        break;
                    case 1:
                        key = 87;
                        break;
                    case 2:
                        key = 2;
                        break;
                    case 3:
                        key = 32;
                        break;
                    default:
                        key = 60;
                }
                cs[pos] = ((char) (cs[pos] ^ key));
                pos++;
            } while (pos < cs.length);

            // Interning makes the stored string the canonical instance, so equal constants share
            // one object.
            tmp = new String(cs).intern();
            // Each branch stores the decoded string at the current index, then sets the next state
            // and index; the order runs default (slot 0), then states 0 to 13 (slots 1 to 14),
            // then state 14 (slot 15).
            switch (state) {
                case 0:
                    strings_data[index] = tmp;
                    state = 1;
                    tmp = "";
                    index = 2;
                    continue decode;
                case 1:
                    strings_data[index] = tmp;
                    state = 2;
                    tmp = "";
                    index = 3;
                    continue decode;
                case 2:
                    strings_data[index] = tmp;
                    state = 3;
                    tmp = "";
                    index = 4;
                    continue decode;
                case 3:
                    strings_data[index] = tmp;
                    state = 4;
                    tmp = "";
                    index = 5;
                    continue decode;
                case 4:
                    strings_data[index] = tmp;
                    state = 5;
                    tmp = "";
                    index = 6;
                    continue decode;
                case 5:
                    strings_data[index] = tmp;
                    state = 6;
                    tmp = "";
                    index = 7;
                    continue decode;
                case 6:
                    strings_data[index] = tmp;
                    state = 7;
                    tmp = "";
                    index = 8;
                    continue decode;
                case 7:
                    strings_data[index] = tmp;
                    state = 8;
                    tmp = "";
                    index = 9;
                    continue decode;
                case 8:
                    strings_data[index] = tmp;
                    state = 9;
                    tmp = "";
                    index = 10;
                    continue decode;
                case 9:
                    strings_data[index] = tmp;
                    state = 10;
                    tmp = "";
                    index = 11;
                    continue decode;
                case 10:
                    strings_data[index] = tmp;
                    state = 11;
                    tmp = "";
                    index = 12;
                    continue decode;
                case 11:
                    strings_data[index] = tmp;
                    state = 12;
                    tmp = "";
                    index = 13;
                    continue decode;
                case 12:
                    strings_data[index] = tmp;
                    state = 13;
                    tmp = "";
                    index = 14;
                    continue decode;
                case 13:
                    strings_data[index] = tmp;
                    state = 14;
                    tmp = "";
                    index = 15;
                    continue decode;
                case 14:
                    strings_data[index] = tmp;
                    // z is assigned only after the last slot is filled, so no method sees a partly
                    // built table.
                    z = strings_data;
                    break decode;
                default:
                    strings_data[index] = tmp;
                    state = 0;
                    tmp = "";
                    index = 1;
                    continue decode;
            }
        }
	}
}
