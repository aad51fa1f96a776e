package com.vallavan.vallavan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallavan.vallavan.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 小区列表（blueList=false）或待绑定蓝牙列表（blueList=true）
 */
public class BlueShowAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    public boolean blueList;
    public ArrayList<HashMap<String, String>> data;

    public BlueShowAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        data = new ArrayList<HashMap<String, String>>();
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
        HashMap<String, String> map = data.get(position);
        if (blueList) {
            ((TextView) convertView).setText(map.get("bluename") + "  " + map.get("liftname") + "\n"
                    + map.get("communityname") + " " + map.get("buildingname") + " " + map.get("unitname"));
        } else {
            ((TextView) convertView).setText(map.get("name"));
        }
        return convertView;
    }
}
