package com.vallavan.vallavan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallavan.vallavan.R;
import com.vallavan.vallavan.entity.RemoteLiftBean;

import java.util.List;

/**
 * 进出类型列表
 */
public class RemoteTypeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<RemoteLiftBean.DataBean.GatelistBean.InoutlistBean> list;

    public RemoteTypeAdapter(Context context, List<RemoteLiftBean.DataBean.GatelistBean.InoutlistBean> list) {
        inflater = LayoutInflater.from(context);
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
        ((TextView) convertView).setText(list.get(position).getInoutname());
        return convertView;
    }
}
