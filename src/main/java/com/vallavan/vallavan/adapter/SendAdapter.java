/*
 * Supplies rows for a list of sent notices and wires each row's delete, edit and info buttons. Row
 * data comes from maps under keys such as "title", "type", "systime", "readcount", "noreadcount",
 * "voicestate" and "id"; the list can be swapped with setData, and two public flags swap in status
 * rows the same way the receive list does. Delete and voice sending are handed back through the
 * SendHandle set by setSendHandle, while edit and the feedback log open activities directly. Each
 * action first checks a permission value on the application object and shows an error toast when
 * it is not 1.
 */
package com.vallavan.vallavan.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallavan.vallavan.R;
import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.base.XgBaseApp;
import com.vallavan.vallavan.notice.FeedBackActivity;
import com.vallavan.vallavan.notice.PublicNotice;
import com.vallavan.vallavan.utils.LogUtils;
import com.vallavan.vallavan.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SendAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	/**
	 * Public and replaceable through setData; getCount reads its size, so it must not be null.
	 */
	public List<Map<String, Object>> list;
	public boolean isHaveData = true;
	public boolean isSuccessData = true;
	/**
	 * Must be set through setSendHandle before a user with permission clicks delete or the voice
	 * action, since both handlers call it directly.
	 */
	private SendHandle sendHandle;
	private Context context;
	/**
	 * Permission values are read from it at click time, so a change takes effect without rebinding
	 * the rows.
	 */
	private XgBaseApp xgBaseApp;
	class Holder {
		private ImageView img_pic;
		private TextView txt_title;
		private TextView txt_date;
		private TextView txt_content;
		private TextView txt_yidu;
		private TextView txt_weidu;
		private TextView txt_delet;
		private TextView txt_edit;
		private TextView txt_info;
		private RelativeLayout rel_haveNotice;
		private ImageView img_line;
	}

	public SendAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		list = new ArrayList<Map<String, Object>>();
		// The application object must be an XgBaseApp, otherwise this cast throws
		// ClassCastException during construction.
		xgBaseApp = (XgBaseApp) context.getApplicationContext();
	}

	public void setSendHandle(SendHandle sendHandle) {
		this.sendHandle = sendHandle;
	}
	
	/**
	 * Stores the caller's list itself rather than a copy, and does not notify the list view; the
	 * caller has to request a refresh.
	 */
	public void setData(List<Map<String, Object>> list){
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
	public View getView(int position, View view, ViewGroup viewGroup) {
		Holder holder = null;
		View resultView = null;
		Map<String, Object> map = null;
		if (list.size() > 0 && position >= 0) {
			if (isHaveData) {
				map = list.get(position);

				// Same per-position tag scheme as the receive list: a view recycled from another
				// position is not reused and a new one is inflated.
				if (view != null && view.getTag(2130837641 + position) != null) {
					holder = (Holder) view.getTag(2130837641 + position);
				} else {
					holder = new Holder();
					view = inflater.inflate(R.layout.send_item, null);
					holder.img_pic = view.findViewById(R.id.img_pic);
					holder.img_line = view.findViewById(R.id.img_line);
					holder.txt_title = view.findViewById(R.id.txt_title);
					holder.txt_content = view.findViewById(R.id.txt_content);
					holder.txt_date = view.findViewById(R.id.txt_date);
					holder.txt_yidu = view.findViewById(R.id.txt_yidu);
					holder.txt_weidu = view.findViewById(R.id.txt_weidu);
					holder.txt_delet = view.findViewById(R.id.txt_delet);
					holder.txt_edit = view.findViewById(R.id.txt_edit);
					holder.txt_info = view.findViewById(R.id.txt_info);
					holder.rel_haveNotice = view.findViewById(R.id.rel_haveNotice);

					view.setTag(2130837641 + position, holder);
				}

				holder.txt_title.setText(map.get("title").toString());//标题

				/**
				 * type(int)(0 业主公告 1 物业内部公告)
				 */
				int noticeType = Integer.parseInt(map.get("type").toString());
				// Unlike the receive list, this parse is unguarded, so a non-integer "type" throws
				// NumberFormatException out of getView. Type 0 shows the info button; any other
				// type hides it, while both branches fill the date and the read and unread counts
				// the same way.
				if (noticeType == 0) {

					holder.txt_content.setText("\u4e1a\u4e3b\u516c\u544a");
					holder.txt_info.setVisibility(View.VISIBLE);
					holder.txt_date.setText(map.get("systime").toString());

					/**
					 * 已读
					 */

					String yidu = map.get("readcount").toString();

					// Html.fromHtml turns the font tag into a red span around the count, so only
					// the number is coloured.
					holder.txt_yidu.setText(Html.fromHtml("已读<font color=red>" + yidu + "</font>人"));
					/**
					 * 未读
					 */
					String weidu = map.get("noreadcount").toString();
					holder.txt_weidu.setText(Html.fromHtml("未读<font color=red>" + weidu + "</font>人"));
					// A voicestate of 1 gives the info button one label and any other value the
					// second; the same key is parsed again below for the click handler.
					int voicestate = Integer.parseInt(map.get("voicestate").toString());
					// Vertical padding uses diptopx with 3 and horizontal padding with 10, and
					// both label branches apply the same four values.
					int padding_v = BaseActivity.diptopx(context, 3);
					int padding_v2 =BaseActivity.diptopx(context, 3);
					int padding_h = BaseActivity.diptopx(context, 10);
					int padding_h2 = BaseActivity.diptopx(context, 10);
					if(voicestate == 1){
						holder.txt_info.setText("\u53cd\u9988\u8bb0\u5f55");
						holder.txt_info.setPadding(padding_h, padding_v, padding_h2, padding_v2);
					}else{
						holder.txt_info.setText("\u8bed\u97f3\u901a\u77e5");
						holder.txt_info.setPadding(padding_h, padding_v, padding_h2, padding_v2);
					}
				} else {
					holder.txt_content.setText("\u7269\u4e1a\u5185\u90e8\u516c\u544a");
					// Hidden with GONE, so the info click listener set below cannot fire for these
					// rows.
					holder.txt_info.setVisibility(View.GONE);
					holder.txt_date.setText(map.get("systime").toString());//发布时间
					/**
					 * 已读
					 */
					String yidu = map.get("readcount").toString();
					holder.txt_yidu.setText(Html.fromHtml("已读<font color=red>" + yidu + "</font>人"));
					/**
					 * 未读
					 */
					String weidu = map.get("noreadcount").toString();
					holder.txt_weidu.setText(Html.fromHtml("未读<font color=red>" + weidu
							+ "</font>人"));

				}

				// Captured as final so the delete handler keeps this row's id; the position
				// parameter is captured the same way.
				final String id = map.get("id").toString();
				

				// Listeners are replaced on every bind, so a reused holder never keeps an earlier
				// row's id or position.
				holder.txt_delet.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//有删除权限
						if(xgBaseApp.getNotice_del() == 1 ){
							// Only reports the row position and notice id; removing the entry and
							// refreshing the list is left to the handler.
							sendHandle.delNotice(position, id);
						}else{
							ToastUtil.ShowError(context, "\u8bf7\u8054\u7cfb\u793e\u533a\u7ba1\u7406\u5458\u5f00\u901a\u6743\u9650\uff01", 1);
						}
					}
				});

				final Map<String, Object> map_edit = map;
				holder.txt_edit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only a value of exactly 1 grants editing; anything else shows the error
						// toast.
						if(xgBaseApp.getNotice_edit() == 1){
							Intent intent = new Intent();
							intent.setClass(context, PublicNotice.class);
							intent.putExtra("id", map_edit.get("id").toString());
							/**
							 * type(int)(0 业主公告 1 物业内部公告)
							 */
							int type = Integer.parseInt(map_edit.get("type").toString());
							intent.putExtra("type", type);
							intent.putExtra("title", map_edit.get("title").toString());
							intent.putExtra("content", map_edit.get("content").toString());
							// The stored "piclist" value must be Serializable, or this cast throws
							// ClassCastException when the edit button is clicked.
							intent.putExtra("piclist", (Serializable) map_edit.get("piclist"));
							intent.putExtra("flag", true);
							context.startActivity(intent);
						}else{
							ToastUtil.ShowError(context, "\u8bf7\u8054\u7cfb\u793e\u533a\u7ba1\u7406\u5458\u5f00\u901a\u6743\u9650\uff01", 1);
						}
	
					}
				});

				final Map<String, Object> map_id = map;
				// Both are parsed for every row, including non-zero types whose info button is
				// hidden, so those rows also need integer "voicestate" and "noreadcount" values or
				// getView throws.
				final int voicestate = Integer.parseInt(map.get("voicestate").toString());
				final int weidu = Integer.parseInt(map.get("noreadcount").toString());
				holder.txt_info.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With voicestate 1 the button opens FeedBackActivity for this id, gated
						// by the voice-log permission; otherwise it asks the handler to send a
						// voice notice, gated by the voice permission.
						if(voicestate == 1){
							if(xgBaseApp.getNotice_voicelog() == 1){
								Intent intent = new Intent();
								LogUtils.i("id的数据", map_id.get("id").toString() + "\u3000\u3000\u3000KKKKKK");
								intent.setClass(context, FeedBackActivity.class);
								intent.putExtra("id", map_id.get("id").toString());// id
								context.startActivity(intent);
							}else{
								ToastUtil.ShowError(context, "\u8bf7\u8054\u7cfb\u793e\u533a\u7ba1\u7406\u5458\u5f00\u901a\u6743\u9650\uff01", 1);
							}
						}else{
							if(xgBaseApp.getNotice_voice() == 1){
								// The unread count passed here is the one captured at bind time;
								// it changes only after the list data is replaced and the row
								// bound again.
								sendHandle.sendVoice(map_id.get("id").toString(), weidu);
							}else{
								ToastUtil.ShowError(context, "\u8bf7\u8054\u7cfb\u793e\u533a\u7ba1\u7406\u5458\u5f00\u901a\u6743\u9650\uff01", 1);
							}
						}

						
					}
				});

			} else {
				// Status rows are built exactly as in the receive list, with the same tag keys for
				// the no-content and load-failure views.
				if (isSuccessData) {
					ViewHolder_nodata holder_nodata = null;
					if (view != null && view.getTag(R.drawable.gray_map_border) != null) {
						holder_nodata = (ViewHolder_nodata) view.getTag(R.drawable.gray_map_border);

					} else {
						holder_nodata = new ViewHolder_nodata();
						view = inflater.inflate(R.layout.message_list_item_nodata, null);
						holder_nodata.NoData_Txt_1 = view.findViewById(R.id.NoData_Txt_1);

						view.setTag(R.drawable.gray_map_border, holder_nodata);
					}

					holder_nodata.NoData_Txt_1.setText("\u6ca1\u6709\u5185\u5bb9\u54e6\uff01");

				} else {
					if (view != null && view.getTag(R.drawable.gallery_ic_cross) != null) {
						ViewHolder_loadfail holder_loadfail = (ViewHolder_loadfail) view.getTag(R.drawable.gallery_ic_cross);
					} else {
						ViewHolder_loadfail holder_loadfail = new ViewHolder_loadfail();
						view = inflater.inflate(R.layout.listview_item_loadfail, null);
						view.setTag(R.drawable.gallery_ic_cross, holder_loadfail);
					}

				}
			}
			resultView = view;
		}
		return resultView;
	}

	public class ViewHolder_loadfail {
	}

	public class ViewHolder_nodata {
		private TextView NoData_Txt_1;
	}

	/**
	 * Implemented by the host: delNotice gets the row position and notice id, sendVoice gets the
	 * notice id and the unread count captured when the row was bound.
	 */
	public interface SendHandle{
		void delNotice(int position,String id);
		void sendVoice(String id, int count );
	}

}
