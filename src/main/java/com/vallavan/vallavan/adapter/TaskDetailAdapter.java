/*
 * Lists the patrol points of one task, each map giving "location", "locationstate", "locationid",
 * "sorttime" and a "pic" list, and embeds a PicDragerNewAdapter picture grid in every row. setData
 * supplies the points together with the ids and task state before the list is shown. A point's
 * state picks its status label, the style of its submit button and which parts are visible.
 * Picture taps, submits and deletions from a grid all reach the host through the upPic callback,
 * with this adapter relaying grid deletions it receives as the grid's DragerDelPic.
 */
package com.vallavan.vallavan.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavan.vallavan.R;
import com.vallavan.vallavan.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TaskDetailAdapter extends BaseAdapter implements PicDragerNewAdapter.DragerDelPic {
	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;
	/**
	 * Rebuilt on every getView call, so this field only ever holds the copy made for the row bound
	 * most recently.
	 */
	private List<Map<String, Object>> listPic;
	/**
	 * Must be set through setUpPic before a picture tap, submit or grid deletion, as each calls it
	 * directly.
	 */
	private upPic upPic;
	private String id;
	private String taskid;
	/**
	 * A new instance is created on every bind; the field holds only the latest one.
	 */
	private PicDragerNewAdapter picDragerNewAdapter;
	private int taskstate;

	public TaskDetailAdapter(Context context) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		list = new ArrayList<Map<String, Object>>();
	}

	class Holder {
		private GridView gridView;
		private TextView txt_name;
		private TextView txt_submit;
		private TextView txt_over;
		private LinearLayout ll_doing;
		private View view_line;
		private TextView txt_state;
		private TextView txt_tishi;
	}

	public void setUpPic(upPic upPic) {
		this.upPic = upPic;
	}

	/**
	 * Stores the caller's list itself, not a copy; the task and record ids are passed on to every
	 * nested picture adapter.
	 */
	public void setData(List<Map<String, Object>> list, String id, String taskid, int taskstate) {
		this.list = list;
		this.id = id;
		this.taskid = taskid;
		this.taskstate = taskstate;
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
	public View getView(int position, View view, ViewGroup viewGroup) {
		Holder holder = null;
		Map<String, Object> map = null;
		View resultView = null;
		// A negative position or an empty list returns null without binding anything.
		if (position >= 0 && list.size() > 0) {
			map = list.get(position);
			// Reused only when the view was tagged for this same position, using the same
			// base-plus-position key as the other lists.
			if (view != null && view.getTag(2130837641 + position) != null) {
				holder = (Holder) view.getTag(2130837641 + position);
			} else {
				holder = new Holder();
				view = inflater.inflate(R.layout.taskdetail_item, null);
				holder.gridView = view.findViewById(R.id.dragGridView);
				holder.txt_submit = view.findViewById(R.id.txt_submit);
				holder.txt_over = view.findViewById(R.id.txt_over);
				holder.ll_doing = view.findViewById(R.id.ll_doing);
				holder.view_line = view.findViewById(R.id.view_line);
				holder.txt_name = view.findViewById(R.id.txt_name);
				holder.txt_state = view.findViewById(R.id.txt_state);
				holder.txt_tishi = view.findViewById(R.id.txt_tishi);
				view.setTag(2130837641 + position, holder);
			}
			holder.txt_name.setText(map.get("location").toString());
			final String locationstate = map.get("locationstate").toString();
			final String locationid = map.get("locationid").toString();// 巡更点id

			// A fresh list per row gives each nested adapter its own copy; the map's "pic" value
			// must be a List or the cast throws ClassCastException.
			listPic = new ArrayList<Map<String, Object>>();
			listPic.addAll((List<Map<String, Object>>) map.get("pic"));

			// Any locationstate other than the string "0" is treated as visited.
			if (!locationstate.equals("0")) {
				// 已巡到
				holder.txt_state.setVisibility(View.VISIBLE);
				holder.txt_state.setText("\u5df2\u5de1\u5230");
				holder.txt_state.setBackgroundResource(R.drawable.border_green);
				holder.txt_over.setVisibility(View.VISIBLE);
				holder.ll_doing.setVisibility(View.VISIBLE);
				holder.txt_tishi.setVisibility(View.GONE);
				// 是否有上传失败图片
				boolean isUp = false;
				// Checks every picture entry except the last one for a locationstate of "0"; with
				// entries A "1", B "0", C the flag becomes true at B, and with a single entry the
				// loop body never runs.
				for (int i = 0; i < listPic.size() - 1; i++) {
					if (listPic.get(i).get("locationstate").toString().equals("0")) {
						isUp = true;
						break;
					}
				}
				// The resubmit button appears only when such an entry was found; otherwise submit
				// is hidden for a visited point.
				if (!isUp) {
					holder.txt_submit.setVisibility(View.GONE);
				} else {
					holder.txt_submit.setVisibility(View.VISIBLE);
					holder.txt_submit.setBackgroundResource(R.drawable.no_border_white);
					holder.txt_submit.setTextColor(context.getResources().getColor(R.color.xunbg));
					holder.txt_submit.setText("\u91cd\u65b0\u63d0\u4ea4");
					holder.txt_submit.setPadding(SystemUtil.dip2px(context, 10), SystemUtil.dip2px(context, 2),
							SystemUtil.dip2px(context, 10), SystemUtil.dip2px(context, 2));
				}
				// 上传时间
				String sorttime = map.get("sorttime").toString();
				// The upload time is placed inside a font tag so only the time is coloured.
				holder.txt_over
						.setText(Html.fromHtml("图片已于" + "<font color='#19c5b7'>" + sorttime + "</font>上传"));
			} else {
				// 未巡到
				holder.txt_state.setVisibility(View.VISIBLE);
				holder.txt_state.setText("\u672a\u5de1\u5230");
				holder.txt_state.setBackgroundResource(R.drawable.border_red);
				holder.txt_over.setVisibility(View.GONE);
				// For an unvisited point the picture area shows only when the list holds more than
				// one entry.
				if (listPic.size() > 1) {
					holder.ll_doing.setVisibility(View.VISIBLE);
				} else {
					holder.ll_doing.setVisibility(View.GONE);
				}

				holder.txt_submit.setVisibility(View.VISIBLE);
				holder.txt_submit.setBackgroundResource(R.drawable.btn_blue);
				holder.txt_submit.setTextColor(context.getResources().getColor(R.color.white));
				holder.txt_submit.setText("\u63d0\u4ea4");
				holder.txt_submit.setPadding(SystemUtil.dip2px(context, 22), SystemUtil.dip2px(context, 2),
						SystemUtil.dip2px(context, 22), SystemUtil.dip2px(context, 2));
			}

			// The nested adapter gets this adapter as its deletion callback, plus the row position
			// and the ids needed to tie pictures to this point.
			picDragerNewAdapter = new PicDragerNewAdapter(context);
			picDragerNewAdapter.setDragerDelPic(this);
			picDragerNewAdapter.setData(listPic, locationstate, locationid, id, position, taskid);
			holder.gridView.setAdapter(picDragerNewAdapter);

			// The separator is hidden only under the final row.
			if (position == list.size() - 1) {
				holder.view_line.setVisibility(View.GONE);
			} else {
				holder.view_line.setVisibility(View.VISIBLE);
			}

			resultView = view;
			// A grid tap reports both the row position and the tapped picture's index, so the host
			// knows which point and which picture.
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int pos, long itemId) {
					upPic.cameraPic(position, pos);
				}
			});

			holder.txt_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends the id captured when this row was bound.
					upPic.submitPic(locationid);
				}
			});
		}
		return resultView;
	}

	/**
	 * Implemented by the host; myDelPic receives the same argument order the nested adapter uses
	 * for delPic.
	 */
	public interface upPic {
		void cameraPic(int position, int pos);

		void submitPic(String locationId);

		void myDelPic(int pos, int position);
	}

	@Override
	public void delPic(int pos, int position) {
		upPic.myDelPic(pos, position);
	}
}
