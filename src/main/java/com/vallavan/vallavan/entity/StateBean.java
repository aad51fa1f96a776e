/*
 * Holds one shared static countdown: 43200000 ms equals 12 × 3,600,000 ms.
 */
package com.vallavan.vallavan.entity;

public class StateBean {

        /**
         * 异常定时器倒计时时间（12小时，毫秒）
         */
        public static long myTime=43200000L;


}
