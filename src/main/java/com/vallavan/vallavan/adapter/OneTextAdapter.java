/*
 * Base of the single-line lists. getCount and getItem read the subclass's items(), and getView
 * writes text(position) into a recycled or newly inflated row.
 */
package com.vallavan.vallavan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallavan.vallavan.R;

import java.util.List;

/**
 * 单行文字列表：每项一行，子类给出列表和每行的文字
 */
abstract class OneTextAdapter extends BaseAdapter {

    /**
     * Created once in the constructor and reused for every row.
     */
    private LayoutInflater inflater;

    OneTextAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Must return the same list that text(position) indexes, or the count and the rows disagree.
     */
    abstract List<?> items();

    abstract String text(int position);

    @Override
    public int getCount() {
        return items().size();
    }

    @Override
    public Object getItem(int position) {
        return items().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The item_one_text root must be a TextView for the cast below.
            convertView = inflater.inflate(R.layout.item_one_text, parent, false);
        }
        ((TextView) convertView).setText(text(position));
        return convertView;
    }
}
