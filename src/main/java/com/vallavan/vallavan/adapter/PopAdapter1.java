package com.vallavan.vallavan.adapter;

import android.content.Context;

/**
 * 报修类型、设备分类、物业的下拉框，行与PopAdapter相同
 */
public class PopAdapter1 extends PopAdapter {
    public PopAdapter1(Context context) {
        super(context);
    }
}
