/*
 * Callbacks a presenter uses to push results to a screen; each carries a Message whose what
 * selects the case and whose obj holds the payload. The activities here use what 0, with an
 * ArrayList of row maps passed to setViewContent.
 */
package com.vallavan.vallavan.utils;

import android.content.Context;
import android.os.Message;

/**
 * presenter类中的presenter与view的通信使用接口类
 */

public interface TViewUpdate {
    //view展示
    public void setViewShow(Message msg);
    //view隐藏
    public void setViewHide(Message msg);
    //改变view值
    public void setViewContent(Message msg);
    //view数据变化
    public void setViewDataChange(Message msg);
    //viewswitch
    public void viewGoNext(Message msg);
    //viewswitch
    public void viewToBack(Message msg);

    public void setToastShow(String msg, int Type);

    public Context getContext();
}
