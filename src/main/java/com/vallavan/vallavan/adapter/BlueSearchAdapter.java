package com.vallavan.vallavan.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallavan.vallavan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索到的蓝牙设备列表
 */
public class BlueSearchAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    public List<BluetoothDevice> data;

    public BlueSearchAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        data = new ArrayList<BluetoothDevice>();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_one_text, parent, false);
        }
        ((TextView) convertView).setText(data.get(position).getName() + "\n" + data.get(position).getAddress());
        return convertView;
    }
}
