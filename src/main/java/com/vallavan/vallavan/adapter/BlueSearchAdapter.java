/*
 * Shows each BluetoothDevice in the public data list as two lines: its name, then its address.
 * Callers fill data directly, and nothing here calls notifyDataSetChanged.
 */
package com.vallavan.vallavan.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索到的蓝牙设备列表
 */
public class BlueSearchAdapter extends OneTextAdapter {

    public List<BluetoothDevice> data;

    public BlueSearchAdapter(Context context) {
        super(context);
        data = new ArrayList<BluetoothDevice>();
    }

    @Override
    List<?> items() {
        return data;
    }

    @Override
    String text(int position) {
        return data.get(position).getName() + "\n" + data.get(position).getAddress();
    }
}
