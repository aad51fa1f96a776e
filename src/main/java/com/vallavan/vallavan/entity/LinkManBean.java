/*
 * Maps the alarm-contact reply: the status pair errcode and errmsg, then the contact's id and
 * phone, both kept as strings so a phone keeps leading zeros or a plus sign.
 */
package com.vallavan.vallavan.entity;

//报警联系人
public class LinkManBean {
    private int errcode;
    private String errmsg;
    private String id;
    private String phone;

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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
