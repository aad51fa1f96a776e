/*
 * Reads only errcode from the save-alarm reply; any other fields in the JSON are dropped.
 */
package com.vallavan.vallavan.entity;

//保存报警记录的返回
public class SaveAlarmBean {
    private int errcode;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }
}
