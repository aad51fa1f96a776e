/*
 * Plain data read from the update-check reply; nothing here checks it, so a reply without apkUrl
 * leaves it null and one without updstate leaves it 0.
 */
package com.vallavan.vallavan.entity;

/**
 * App version from the update check: download url, what changed, update mode (updstate).
 */
public class MyVersion {
    private String apkUrl;
    private String appContent;
    private int updstate;

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getAppContent() {
        return appContent;
    }

    public void setAppContent(String appContent) {
        this.appContent = appContent;
    }

    public int getUpdstate() {
        return updstate;
    }

    public void setUpdstate(int updstate) {
        this.updstate = updstate;
    }
}
