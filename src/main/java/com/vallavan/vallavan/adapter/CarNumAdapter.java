/*
 * Shows each string in the public data list unchanged, one per row. Callers edit data and must
 * refresh the list themselves.
 */
package com.vallavan.vallavan.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 关联车牌列表
 */
public class CarNumAdapter extends OneTextAdapter {

    public ArrayList<String> data;

    public CarNumAdapter(Context context) {
        super(context);
        data = new ArrayList<String>();
    }

    @Override
    List<?> items() {
        return data;
    }

    @Override
    String text(int position) {
        return data.get(position);
    }
}
