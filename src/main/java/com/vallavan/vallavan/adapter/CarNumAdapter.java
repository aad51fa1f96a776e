package com.vallavan.vallavan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallavan.vallavan.R;

import java.util.ArrayList;

/**
 * 关联车牌列表
 */
public class CarNumAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    public ArrayList<String> data;

    public CarNumAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        data = new ArrayList<String>();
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
        ((TextView) convertView).setText(data.get(position));
        return convertView;
    }
}
