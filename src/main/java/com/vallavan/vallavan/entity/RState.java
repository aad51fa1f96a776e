/*
 * Holds just the status pair; other replies such as LinkManBean and TaskRecordBean declare the
 * same two fields themselves instead of extending this class.
 */
package com.vallavan.vallavan.entity;

/**
 * Plain server reply: errcode 0 success, 10000 login expired, other an error told by errmsg.
 */
public class RState {
    private int errcode;
    private String errmsg;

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
}
