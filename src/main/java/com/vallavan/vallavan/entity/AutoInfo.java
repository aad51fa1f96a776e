/*
 * Plain data for one recording, with only getters and setters; a fresh instance has null strings
 * and a zero duration until they are set.
 */
package com.vallavan.vallavan.entity;

/**
 * 一条录音：服务器id、本地文件、服务器地址、时长（秒）
 */
public class AutoInfo {
    private String id;
    private String file;
    private String fileurl;
    /**
     * An int, so the duration is held in whole seconds.
     */
    private int mTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public int getmTime() {
        return mTime;
    }

    public void setmTime(int mTime) {
        this.mTime = mTime;
    }
}
