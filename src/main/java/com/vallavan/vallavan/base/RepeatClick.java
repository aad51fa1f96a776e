/*
 * True when under 500 ms have passed since the previous call from any caller. Every call resets
 * the clock.
 */
package com.vallavan.vallavan.base;

/**
 * 防止重复点击
 */
public class RepeatClick {

    private static final int MIN_DELAY_TIME = 500;
    private static long lastClickTime;

    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        boolean fast = time - lastClickTime < MIN_DELAY_TIME;
        lastClickTime = time;
        return fast;
    }
}
