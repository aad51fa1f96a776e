/*
 * Fills a main screen grid where each map supplies a count under "num" and a label under "name",
 * and the count's badge background depends on whether it is positive. setData swaps the list by
 * reference, and getView binds entries on demand, returning null when the list is empty or the
 * position is negative.
 */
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

//主界面网格布局适配器
public class MainGridAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> list;
    private LayoutInflater inflater;

    public MainGridAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        list = new ArrayList<Map<String, Object>>();
    }

    /**
     * Replaces the list reference without notifying the grid; the caller refreshes it.
     */
    public void setData(List<Map<String, Object>> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        View view = null;
        if (position >= 0 && list.size() > 0) {
            Map item = list.get(position);
            // The key of constant plus position means a recycled view from another position
            // carries no holder here, so a new main_grid_item is inflated.
            if (convertView == null || convertView.getTag(2130837641 + position) == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.main_grid_item, null);
                holder.txt_num = convertView.findViewById(R.id.txt_num);
                holder.txt_content = convertView.findViewById(R.id.txt_content);
                convertView.setTag(2130837641 + position, holder);
            } else {
                holder = (Holder) convertView.getTag(2130837641 + position);
            }

            // "num" must parse as an integer; "3" gives main_dck_have while "0" or "-1" give
            // main_dck_no, and the badge text shows the raw string either way.
            int num = Integer.parseInt(item.get("num").toString());
            if (num > 0) {
                holder.txt_num.setBackgroundResource(R.drawable.main_dck_have);
            } else {
                holder.txt_num.setBackgroundResource(R.drawable.main_dck_no);
            }
            holder.txt_num.setText(item.get("num").toString());
            // "name" must be present, since toString is called on it directly.
            holder.txt_content.setText(item.get("name").toString());
            view = convertView;
        }
        return view;
    }

    class Holder {
        private TextView txt_num;
        private TextView txt_content;
    }

}
