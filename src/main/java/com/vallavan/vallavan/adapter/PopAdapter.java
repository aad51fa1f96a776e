/*
 * Backs a drop-down filter. setData swaps in a string array and redraws, and each row is one
 * TextView holding one string.
 */
package com.vallavan.vallavan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallavan.vallavan.R;

/**
 * 下拉筛选框，每行一个文字
 */
public class PopAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty, so getCount is 0 until setData is called.
     */
    private String[] data = new String[0];

    public PopAdapter(Context context) {
        this.context = context;
    }

    /**
     * data must not be null, because getCount reads its length. notifyDataSetChanged makes the
     * view rebind at once.
     */
    public void setData(String[] data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The item_pop root must be a TextView for the cast below.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pop, parent, false);
        }
        ((TextView) convertView).setText(data[position]);
        return convertView;
    }
}
