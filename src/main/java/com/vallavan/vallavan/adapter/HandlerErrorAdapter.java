/*
 * Lists entries with phone, owner flag, time and review state, or shows a placeholder row when the
 * public flags say there is no data or loading failed. isHaveData chooses real rows over a
 * placeholder; when it is false, isSuccessData picks the empty content message over the load
 * failure layout. Callers set the flags and the list before refreshing, and the list must still
 * hold at least one element, since an empty list yields a null view.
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

public class HandlerErrorAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> list;
    private LayoutInflater inflater;
    public boolean isHaveData = true;
    public boolean isSuccessData = true;

    public HandlerErrorAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        list = new ArrayList<Map<String, Object>>();
    }

    /**
     * Replaces the list by reference; the caller refreshes the ListView itself.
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
        if (list.size() > 0 && position >= 0) {
            if (isHaveData) {
                Map item = list.get(position);
                // The key mixes a constant with the position, so a row view is reused only for the
                // same position, and a placeholder view, tagged under other keys, is never
                // mistaken for a Holder.
                if (convertView == null || convertView.getTag(2130837641 + position) == null) {
                    holder = new Holder();
                    convertView = inflater.inflate(R.layout.handlererror_item, null);
                    holder.txt_phone = convertView.findViewById(R.id.txt_phone);
                    holder.txt_isowner = convertView.findViewById(R.id.txt_isowner);
                    holder.txt_time = convertView.findViewById(R.id.txt_time);
                    holder.txt_state = convertView.findViewById(R.id.txt_state);
                    convertView.setTag(2130837641 + position, holder);
                } else {
                    holder = (Holder) convertView.getTag(2130837641 + position);
                }
                String phone = "";
                // A missing "phone" key makes toString throw; the exception is caught and printed,
                // leaving the phone blank.
                try {
                    phone = item.get("phone").toString();
                    if (phone == null) {
                        phone = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.txt_phone.setText(phone);
                // A missing "isowner" key is caught the same way and keeps "0", so the row reads
                // as not owner.
                String isowner = "0";
                try {
                    isowner = item.get("isowner").toString();
                    if (isowner == null) {
                        isowner = "0";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Zero shows 否; any other integer shows 是.
                int io = Integer.parseInt(isowner);
                if (io == 0) {
                    holder.txt_isowner.setText("否");
                } else {
                    holder.txt_isowner.setText("是");
                }

                // systime and flag are read without guards, so both keys must be present and flag
                // must hold an integer string.
                holder.txt_time.setText(item.get("systime").toString());
                int flag = Integer.parseInt(item.get("flag").toString());
                // Values other than 0 and 1, such as 2 or -1, all fall to 未通过 in gray.
                if (flag == 0) //审核0
                {
                    holder.txt_state.setText("待审核");
                    holder.txt_state.setTextColor(context.getResources().getColor(R.color.red_deep));
                } else if (flag == 1) //通过
                {
                    holder.txt_state.setText("通过");
                    holder.txt_state.setTextColor(context.getResources().getColor(R.color.text_gray));
                } else {
                    holder.txt_state.setText("未通过");
                    holder.txt_state.setTextColor(context.getResources().getColor(R.color.text_gray));
                }

            } else {
                if (isSuccessData) {
                    ViewHolder_nodata holder_nodata = null;
                    // Placeholder rows are tagged under drawable ids as keys, kept apart from data
                    // row holders, so switching modes inflates the matching layout instead of
                    // reusing the wrong one.
                    if (convertView == null || convertView.getTag(R.drawable.gray_map_border) == null) {
                        holder_nodata = new ViewHolder_nodata();
                        convertView = inflater.inflate(R.layout.message_list_item_nodata, null);
                        holder_nodata.NoData_Txt_1 = convertView.findViewById(R.id.NoData_Txt_1);
                        convertView.setTag(R.drawable.gray_map_border, holder_nodata);
                    } else {
                        holder_nodata = (ViewHolder_nodata) convertView.getTag(R.drawable.gray_map_border);
                    }
                    holder_nodata.NoData_Txt_1.setText("没有内容哦！");
                } else {
                    ViewHolder_loadfail holder_loadfail = null;
                    if (convertView == null || convertView.getTag(R.drawable.gallery_ic_cross) == null) {
                        holder_loadfail = new ViewHolder_loadfail();
                        convertView = inflater.inflate(R.layout.listview_item_loadfail, null);
                        // The load failure holder has no fields; its tag only marks the view as
                        // reusable for this mode.
                        convertView.setTag(R.drawable.gallery_ic_cross, holder_loadfail);
                    } else {
                        holder_loadfail = (ViewHolder_loadfail) convertView.getTag(R.drawable.gallery_ic_cross);
                    }
                }
            }
            view = convertView;
        }
        return view;
    }

    class Holder {
        private TextView txt_phone;
        private TextView txt_isowner;
        private TextView txt_time;
        private TextView txt_state;
    }

    public class ViewHolder_nodata {
        private TextView NoData_Txt_1;
    }

    public class ViewHolder_loadfail {}
}
