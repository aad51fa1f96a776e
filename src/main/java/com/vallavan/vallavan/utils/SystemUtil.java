/*
 * Small helpers for dp conversion, mobile number checks and stripping whitespace.
 */
package com.vallavan.vallavan.utils;

import android.content.Context;

public class SystemUtil {
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus
        // 0.5 gives 5.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isMobileNum(String mobiles) {
        return Util.isMobileNum(mobiles);
    }

    //去掉空格、制表符和换行
    public static String replaceBlank(String str) {
        return str.replaceAll("\\s", "");
    }
}
