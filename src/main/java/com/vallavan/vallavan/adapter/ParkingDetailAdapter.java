package com.vallavan.vallavan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallavan.vallavan.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 车位关联车牌列表
 */
public class ParkingDetailAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Map<String, Object>> list;

    public ParkingDetailAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        list = new ArrayList<Map<String, Object>>();
    }

    public void setData(List<Map<String, Object>> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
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
        Object card = list.get(position).get("card");
        ((TextView) convertView).setText(card == null ? "" : card.toString());
        return convertView;
    }
}
