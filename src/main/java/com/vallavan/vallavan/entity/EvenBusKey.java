/*
 * Groups string constants used as event tags for patrol data kept locally and sent to a server;
 * all five values are distinct but share one prefix, so only a full-string comparison tells them
 * apart.
 */
package com.vallavan.vallavan.entity;

/**
 * eventbus的key值
 */
public class EvenBusKey {
    /************************巡更需要存本地数据发送到服务器的eventbus key值 start***************************/
   
    /**
     * 没有网络的TAG
     */
    public static final String NONETWORK="xungengrefreshview";
    /**
     * Differs from NONETWORK only by its suffix.
     */
    public static final String NONETWORKLIULIANG="xungengrefreshviewnoliuliang";

    /**
     * 上传图片TAG
     */
    public static final String UPLODPICING="xungengrefreshviewnouploding";
    /**
     * 没有上传图片TAG
     */
    public static final String UPLODPICNOOVER="xungengrefreshviewnouplodnoover";
    /**
     * 没有上传图片上传完了 TAG
     */
    public static final String UPLODPICOVER="xungengrefreshviewnouplodpicover";

    /************************巡更需要存本地数据发送到服务器的eventbus key值 end***************************/



}
