/*
 * Plain data for one cell of the feedback picture grid, with getters and setters only; type
 * decides how a cell is treated, so a new cell starts as type 0, the add cell, with null strings.
 */
package com.vallavan.vallavan.entity;

/**
 * 反馈图片格：type 0 为添加图片，1 为已上传的图片
 */
public class FeedImg {
    private int type;
    private String path;
    private String url;
    private String id;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
