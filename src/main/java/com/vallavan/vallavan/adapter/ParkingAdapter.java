/*
 * Binds a list of parking-space records, each a map of string keys, to list rows, and uses the two
 * public flags to choose between three layouts. When isHaveData is true, each row shows area name,
 * masked phone, card, expiry and state. When it is false, a single row shows a no-data message if
 * isSuccessData is true, or a load-failure panel if not. Callers fill the public list and set the
 * flags directly. Row clicks either open ParkingDetailActivity with the row's map, or go back to
 * the host through the handleThings callback, which must be set before any click.
 */
package com.vallavan.vallavan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavan.vallavan.R;
import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.parking.ParkingDetailActivity;
import com.vallavan.vallavan.utils.LogUtils;
import com.vallavan.vallavan.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ParkingAdapter extends BaseAdapter {
    /**
     * Host callback used by the clear button and the no-data back link; it stays null until
     * setHandleThings is called, and a click before that throws.
     */
    private handleThings handleThings;
    public void setHandleThings(handleThings handleThings) {
        this.handleThings = handleThings;
    }
    //无数据时的布局
    public class ViewHolder_nodata {
        private TextView NoData_Txt_1;
        //获取布局view
        private TextView NoData_Txt_2;
        private TextView NoData_Txt_Togo;
        //为了改变框架布局的颜色设置
        private LinearLayout LL_Nodata;
    }
    //加载失败时的布局
    public class  ViewHolder_loadfail {
        //获取布局view
        private LinearLayout LL_Loadfail;
    }
    /**
     * Public and mutated by callers directly; getView returns null while it is empty, so even the
     * no-data and load-fail rows appear only when it holds at least one element.
     */
    public List<Map<String,Object>> list;
    /**
     * Defaults to true, so a freshly built adapter renders normal rows.
     */
    public boolean isHaveData=true;
    public boolean isSuccessData=true;
    private LayoutInflater inflater;
    private Context context;

    /**
     * View cache for the normal parking row layout.
     */
    class Holder {
        private TextView txt_name;
        private TextView txt_phone;
        private TextView txt_ruku;
        private TextView txt_state;
        private TextView txt_time;
        private TextView txt_detail;
        private TextView txt_qingkong;
        private LinearLayout ll_parking;
    }

    public ParkingAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        list = new ArrayList<Map<String, Object>>();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids shift when entries are removed.
        return i;
    }

    @Override
    public View getView(final int position,  View convertView, ViewGroup viewGroup) {
        // A negative position or an empty list skips all three layouts and returns null.
        if (position >= 0&&list.size() > 0) {
            if(isHaveData) {
                Holder holder;
                final Map<String, Object> map = list.get(position);
                // A new parking row is inflated when there is no recycled view or the recycled
                // view has no keyed tag under the constant offset plus this position; the other
                // two layouts check their own keys.
                if (convertView == null || convertView.getTag(2130837641 + position) == null) {
                    holder = new Holder();
                    convertView = inflater.inflate(R.layout.parking_item, null);
                    holder.txt_name = convertView.findViewById(R.id.txt_name);
                    holder.txt_phone = convertView.findViewById(R.id.txt_phone);
                    holder.txt_ruku = convertView.findViewById(R.id.txt_ruku);
                    holder.txt_state = convertView.findViewById(R.id.txt_state);
                    holder.txt_time = convertView.findViewById(R.id.txt_time);
                    holder.txt_detail = convertView.findViewById(R.id.txt_detail);
                    holder.txt_qingkong = convertView.findViewById(R.id.txt_qingkong);
                    holder.ll_parking = convertView.findViewById(R.id.ll_parking);
                    // This stores the Integer sum as the view's plain tag, not as a keyed tag.
                    convertView.setTag(2130837641 + position);
                } else {
                    holder = (Holder) convertView.getTag(2130837641 + position);
                }
                // The background is reset to white on every bind because the row view may come
                // back from recycling.
                holder.ll_parking.setBackgroundColor(context.getResources().getColor(R.color.white));
                // Each key read here must be present with a non-null value, because toString is
                // called before the check; only an empty string falls through to the 暂无
                // placeholder.
                String areaname = map.get("areaname").toString();
                if (areaname != null && !areaname.equals("")) {
                    holder.txt_name.setText(areaname);
                } else {
                    holder.txt_name.setText("暂无");
                }

                String phone = map.get("phone").toString();
                if (phone != null && !phone.equals("")) {
                    // A non-empty phone is passed through Util.isXingHao before it is shown.
                    holder.txt_phone.setText(Util.isXingHao(phone));
                } else {
                    holder.txt_phone.setText("暂无");
                }
                String incard = map.get("incard").toString();
                if (incard != null && !incard.equals("")) {
                    holder.txt_ruku.setText(incard);
                } else {
                    holder.txt_ruku.setText("暂无");
                }


                // The rentenddate value must contain a space, or str_time[1] is out of bounds; for
                // example "X 已过期(5)" splits into "X" and "已过期(5)".
                String[] str_time = map.get("rentenddate").toString().split(" ");
                LogUtils.i("时间长度", str_time[1].length() + "  kkkkkk");
                if (str_time[1].indexOf("已过期") != -1) {
                    // Takes the text between the first "(" and the first ")" of the second part,
                    // so for "已过期(5)" it gives "5" and the row shows "X(5)" in red; a missing ")"
                    // makes substring throw.
                    String str_guoqi = str_time[1].substring(str_time[1].indexOf("(") + 1, str_time[1].indexOf(")"));
                    holder.txt_time.setTextColor(context.getResources().getColor(R.color.red_title));
                    holder.txt_time.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    holder.txt_time.setText(str_time[0] + "(" + str_guoqi + ")");
                } else {
                    holder.txt_time.setTextColor(context.getResources().getColor(R.color.text_gray));
                    holder.txt_time.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    // When the entry has not expired, only the part before the space is shown, in
                    // gray.
                    holder.txt_time.setText(str_time[0]);
                }

                String parkareastate = map.get("parkareastate").toString();

                // Padding is converted from dp, 3 vertically and 10 horizontally, and applied to
                // the clear button after its background in every branch.
                int top = BaseActivity.diptopx(context, 3);
                int bottom = BaseActivity.diptopx(context, 3);
                int left = BaseActivity.diptopx(context, 10);
                int right = BaseActivity.diptopx(context, 10);


                // The state "0" shows 空闲 in red, "1" shows 占用 in gray, and any other value shows
                // 停放 in gray; the clear button is styled the same in all three cases.
                if (parkareastate.equals("0")) {
                    holder.txt_state.setText("空闲");
                    holder.txt_state.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    holder.txt_state.setTextColor(context.getResources().getColor(R.color.red_title));
                    holder.txt_qingkong.setBackgroundResource(R.drawable.border_blue_line);
                    holder.txt_qingkong.setTextColor(context.getResources().getColor(R.color.xunbg));
                    holder.txt_qingkong.setPadding(left, top, right, bottom);
                } else if (parkareastate.equals("1")) {
                    holder.txt_state.setText("占用");
                    holder.txt_state.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    holder.txt_state.setTextColor(context.getResources().getColor(R.color.text_gray));
                    holder.txt_qingkong.setBackgroundResource(R.drawable.border_blue_line);
                    holder.txt_qingkong.setTextColor(context.getResources().getColor(R.color.xunbg));
                    holder.txt_qingkong.setPadding(left, top, right, bottom);

                } else {
                    holder.txt_state.setText("停放");
                    holder.txt_state.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    holder.txt_state.setTextColor(context.getResources().getColor(R.color.text_gray));
                    holder.txt_qingkong.setBackgroundResource(R.drawable.border_blue_line);
                    holder.txt_qingkong.setTextColor(context.getResources().getColor(R.color.xunbg));
                    holder.txt_qingkong.setPadding(left, top, right, bottom);
                }

                // A new listener is set on each bind and captures this row's map; the cast to
                // Serializable throws if the map implementation is not serializable.
                holder.txt_detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("parking_map", (Serializable) map);
                        intent.setClass(context, ParkingDetailActivity.class);
                        context.startActivity(intent);
                    }
                });

                // The id and position are captured now, so the callback receives the values that
                // were current when the row was last bound.
                final String areaid = map.get("id").toString();
                holder.txt_qingkong.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleThings.deletCheWei(areaid,position);
                    }
                });
            }else {
                if(isSuccessData) {
                    ViewHolder_nodata holder_nodata;
                    // The no-data holder is kept under its own keyed tag, so a recycled view from
                    // the parking layout is not reused here.
                    if (convertView == null||convertView.getTag(R.drawable.gray_map_border) == null) {
                        holder_nodata = new ViewHolder_nodata();
                        convertView = inflater.inflate(R.layout.message_list_item_nodata, null);
                        holder_nodata.NoData_Txt_1 = convertView.findViewById(R.id.NoData_Txt_1);
                        holder_nodata.NoData_Txt_2 = convertView.findViewById(R.id.NoData_Txt_2);
                        holder_nodata.NoData_Txt_Togo = convertView.findViewById(R.id.NoData_Txt_Togo);
                        holder_nodata.LL_Nodata = convertView.findViewById(R.id.LL_Nodata);
                        convertView.setTag(R.drawable.gray_map_border, holder_nodata);
                    } else {
                        holder_nodata = (ViewHolder_nodata) convertView.getTag(R.drawable.gray_map_border);
                    }
                    holder_nodata.LL_Nodata.setBackgroundColor(context.getResources().getColor(R.color.bg_gray));
                    holder_nodata.NoData_Txt_1.setText("未找到相应的车位信息，");
                    holder_nodata.NoData_Txt_2.setVisibility(View.VISIBLE);
                    holder_nodata.NoData_Txt_2.setText("请核实后再查询。");
                    holder_nodata.NoData_Txt_Togo.setVisibility(View.VISIBLE);
                    holder_nodata.NoData_Txt_Togo.setText("返回");
                    // The back link delegates to the host's TuiChu.
                    holder_nodata.NoData_Txt_Togo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            handleThings.TuiChu();
                        }
                    });
                }else {
                    ViewHolder_loadfail holder_loadfail;
                    // The load-failure layout is cached under yet another keyed tag and only has
                    // its background recolored.
                    if (convertView == null ||convertView.getTag(R.drawable.gallery_ic_cross) == null) {
                        holder_loadfail = new ViewHolder_loadfail();
                        convertView = inflater.inflate(R.layout.listview_item_loadfail, null);
                        holder_loadfail.LL_Loadfail = convertView.findViewById(R.id.LL_Loadfail);
                        convertView.setTag(R.drawable.gallery_ic_cross, holder_loadfail);
                    } else {
                        holder_loadfail = (ViewHolder_loadfail) convertView.getTag(R.drawable.gallery_ic_cross);
                    }
                    holder_loadfail.LL_Loadfail.setBackgroundColor(context.getResources().getColor(R.color.bg_gray));
                }
            }
            return convertView;
        }
        return null;
    }
    /**
     * Implemented by the host to delete a space by its id and row position, and to leave the
     * screen from the no-data row.
     */
    public interface handleThings{
        void deletCheWei(String areaid,int position);
        void TuiChu();
    }
}
