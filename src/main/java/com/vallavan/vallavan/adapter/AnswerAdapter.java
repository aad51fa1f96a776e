/*
 * Adapts a list of maps holding "phone", "ownername" and "isread" into rows showing the phone, the
 * name and a red 未读 or gray 已读 label. Two public flags switch getView to a single no-content row
 * (isHaveData false) or to a load-failure row (isSuccessData false as well). Each row view keeps
 * its holder under a tag key derived from the position, so a view is reused only when it already
 * carries a holder under that key.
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

public class AnswerAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * When false, getView shows a placeholder row instead of map data; list still needs at least
     * one entry, because getCount reports its size and getView returns null for an empty list.
     */
    public boolean isHaveData=true;
    /**
     * Read only when isHaveData is false: true shows the 没有内容哦！ row, false shows the load-fail
     * layout.
     */
    public boolean isSuccessData=true;
    public List<Map<String, Object>> list;
    public class ViewHolder_nodata{
        private TextView NoData_Txt_1;
    }
    /**
     * Holds no views; it only marks a row inflated from the load-fail layout.
     */
    public class ViewHolder_loadfail{
    }
    public AnswerAdapter(Context context) {
        super();
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        list = new ArrayList<Map<String, Object>>();
    }

    /**
     * Stores the given list reference; the ListView redraws only after notifyDataSetChanged is
     * called.
     */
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
        if (list.size() <= 0)
            return null;
        if (position < 0)
            return null;
        if (isHaveData) {
            Map<String, Object> map = list.get(position);
            Holder holder = null;
            // The key is a fixed base plus the position, so position 3 looks up base + 3; a view
            // recycled from another position has no holder under that key and is inflated again.
            if (convertView == null || convertView.getTag(2130837641 + position) == null) {
                holder = new Holder();
                convertView = layoutInflater.inflate(R.layout.answer_item, null);
                holder.txt_tel = convertView.findViewById(R.id.txt_tel);
                holder.txt_name = convertView.findViewById(R.id.txt_name);
                holder.txt_state = convertView.findViewById(R.id.txt_state);
                convertView.setTag(2130837641 + position, holder);
            } else {
                holder = (Holder) convertView.getTag(2130837641 + position);
            }
            // phone and ownername must be present and non-null, since toString on a missing value
            // throws.
            holder.txt_tel.setText(map.get("phone").toString());
            holder.txt_name.setText(map.get("ownername").toString());
            // isread must parse as an integer; only 1 counts as read, so 0 or 2 shows 未读 in red.
            if(Integer.parseInt(map.get("isread").toString())==1)
            {
                holder.txt_state.setText("已读");
                holder.txt_state.setTextColor(context.getResources().getColor(R.color.text_gray));
            }else
            {
                holder.txt_state.setText("未读");
                holder.txt_state.setTextColor(context.getResources().getColor(R.color.red_deep));
            }
        } else {
            if (isSuccessData) {
                ViewHolder_nodata holder = null;
                // Drawable ids serve here only as distinct tag keys, one per placeholder kind.
                if (convertView == null || convertView.getTag(R.drawable.gray_map_border) == null) {
                    holder = new ViewHolder_nodata();
                    convertView = layoutInflater.inflate(R.layout.message_list_item_nodata, null);
                    holder.NoData_Txt_1 = convertView.findViewById(R.id.NoData_Txt_1);
                    convertView.setTag(R.drawable.gray_map_border, holder);
                } else {
                    holder = (ViewHolder_nodata) convertView.getTag(R.drawable.gray_map_border);
                }
                holder.NoData_Txt_1.setText("没有内容哦！");
            } else {
                ViewHolder_loadfail holder = null;
                if (convertView == null || convertView.getTag(R.drawable.gallery_ic_cross) == null) {
                    holder = new ViewHolder_loadfail();
                    convertView = layoutInflater.inflate(R.layout.listview_item_loadfail, null);
                    convertView.setTag(R.drawable.gallery_ic_cross, holder);
                } else {
                    holder = (ViewHolder_loadfail) convertView.getTag(R.drawable.gallery_ic_cross);
                }
            }
        }
        return convertView;
    }
    class Holder {
        private TextView txt_tel;
        private TextView txt_name;
        private TextView txt_state;

    }
}
