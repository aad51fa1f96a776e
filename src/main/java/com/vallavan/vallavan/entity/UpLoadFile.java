/*
 * Maps the reply to one picture or voice upload: the status pair, the server's id and url for the
 * stored file, and the local path of the uploaded file.
 */
package com.vallavan.vallavan.entity;

/**
 * 图片/语音上传的返回；filePath 为本地上传文件的路径
 */
public class UpLoadFile {
    private int errcode;
    private String errmsg;
    private String id;
    /**
     * Public as well as having accessors, so code may read or set it directly.
     */
    public String fileurl;
    private String filePath;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
