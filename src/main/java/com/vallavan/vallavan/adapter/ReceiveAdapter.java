/*
 * Supplies rows for a list of received notices, each a map read by its "isread", "title", "type"
 * and "systime" keys. Callers fill the public list and set the two public flags, and getView then
 * picks one of three layouts: a notice row while isHaveData is true, a no-content row when it is
 * false and isSuccessData is true, and a load-failure row otherwise. Each inflated view keeps its
 * holder as a tag, and a passed-in view is reused only when it carries the tag the chosen branch
 * looks for. An empty list makes getView return null, so the status rows show only while the list
 * holds at least one entry.
 */
package com.vallavan.vallavan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallavan.vallavan.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReceiveAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	/**
	 * Public, so callers may fill or replace it directly; getCount reads its size, so it must
	 * never be set to null.
	 */
	public List<Map<String, Object>> list;
	/**
	 * When false, every position renders a status row instead of notice data, while the row count
	 * still follows the list size.
	 */
	public boolean isHaveData = true;
	/**
	 * Read only when isHaveData is false: true selects the no-content row, false the load-failure
	 * row.
	 */
	public boolean isSuccessData = true;
	private Context context;

	public ReceiveAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		list = new ArrayList<Map<String, Object>>();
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
		// The position doubles as the id, so ids shift when entries are inserted or removed.
		return position;
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated view rather than on
	 * every bind.
	 */
	class Holder {
		private ImageView img_pic;
		private TextView txt_title;
		private TextView txt_content;
		private RelativeLayout rel_haveNotice;
		private TextView txt_data;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		Holder holder = null;
		Map<String, Object> map = null;
		View resultView = null;
		// A negative position or an empty list skips all binding and returns null.
		if (list.size() > 0 && position >= 0) {
			if (isHaveData) {
				map = list.get(position);
				// The tag key is a fixed base plus the position, so a recycled view is reused only
				// if it was built for this same position; for position 3 the key is 2130837644,
				// and a view tagged under position 2 is replaced by a newly inflated one.
				if (view != null && view.getTag(2130837641 + position) != null) {
					holder = (Holder) view.getTag(2130837641 + position);
				} else {
					holder = new Holder();
					view = inflater.inflate(R.layout.receive_item, null);
					holder.img_pic = view.findViewById(R.id.img_pic);
					holder.txt_title = view.findViewById(R.id.txt_title);
					holder.txt_content = view.findViewById(R.id.txt_content);
					holder.txt_data = view.findViewById(R.id.txt_data);
					holder.rel_haveNotice = view.findViewById(R.id.rel_haveNotice);
					view.setTag(2130837641 + position, holder);
				}

				// Defaults to 0, so an "isread" value that is not an integer is treated like any
				// value other than 1.
				int isread = 0;

				try {
					isread = Integer.parseInt(map.get("isread").toString());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				// Only exactly 1 shows the picture and hides the notice marker; every other value
				// does the reverse. Both visibilities are set each time because a reused view may
				// carry the other state.
				if (isread == 1) {
					holder.img_pic.setVisibility(View.VISIBLE);
					holder.rel_haveNotice.setVisibility(View.GONE);
				} else {
					holder.img_pic.setVisibility(View.GONE);
					holder.rel_haveNotice.setVisibility(View.VISIBLE);
				}

				holder.txt_title.setText(map.get("title").toString());


				// Same parse-with-default pattern: an unparsable "type" counts as 0 and gets the
				// first label, and any non-zero value gets the second.
				int noticeType = 0;

				try {
					noticeType = Integer.parseInt(map.get("type").toString());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if (noticeType == 0) {
					holder.txt_content.setText("\u4e1a\u4e3b\u516c\u544a");
				} else {
					holder.txt_content.setText("\u7269\u4e1a\u5185\u90e8\u516c\u544a");

				}

				holder.txt_data.setText(map.get("systime").toString());
			} else {
				if (isSuccessData) {
					ViewHolder_nodata holder_nodata = null;
					// The status rows use tag keys of their own, so a notice row's view is never
					// mistaken for a status row and the reverse.
					if (view != null && view.getTag(R.drawable.gray_map_border) != null) {
						holder_nodata = (ViewHolder_nodata) view.getTag(R.drawable.gray_map_border);

					} else {
						holder_nodata = new ViewHolder_nodata();
						view = inflater.inflate(R.layout.message_list_item_nodata, null);
						holder_nodata.NoData_Txt_1 = view.findViewById(R.id.NoData_Txt_1);

						view.setTag(R.drawable.gray_map_border, holder_nodata);
					}

					holder_nodata.NoData_Txt_1.setText("没有内容哦！");

				} else {
					// The failure row has no children to update; its holder only marks the view as
					// already inflated from that layout.
					if (view != null && view.getTag(R.drawable.gallery_ic_cross) != null) {
						ViewHolder_loadfail holder_loadfail = (ViewHolder_loadfail) view.getTag(R.drawable.gallery_ic_cross);
					} else {
						ViewHolder_loadfail holder_loadfail = new ViewHolder_loadfail();
						view = inflater.inflate(R.layout.listview_item_loadfail, null);
						view.setTag(R.drawable.gallery_ic_cross, holder_loadfail);
					}
				}
			}
			// Whichever branch ran, view is now either the reused view or the one just inflated.
			resultView = view;
		}

		return resultView;
	}

	public class ViewHolder_loadfail {
	}

	public class ViewHolder_nodata {
		private TextView NoData_Txt_1;
	}
}
