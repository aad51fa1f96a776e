/*
 * Reads the display size in pixels from the context's resource metrics and returns it as a Point.
 */
package com.vallavan.vallavan.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class ScreenUtils {
    /**
     * x 屏幕宽度，y 屏幕高度（px）
     */
    public static Point getScreenWidthAndHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }
}
