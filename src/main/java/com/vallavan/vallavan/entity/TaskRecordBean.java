/*
 * Maps the reply to adding a patrol record: the status pair plus createtime, kept as the server's
 * text rather than parsed into a date.
 */
package com.vallavan.vallavan.entity;

//新增巡更任务记录的返回
public class TaskRecordBean {
    private int errcode;
    private String errmsg;
    private String createtime;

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

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
}
