/*
 * Supplies rows of pictures from maps holding "picurl", each shown in an ImageView forced to the
 * banner size given at construction. Glide loads each image center-cropped and disk-cached, with
 * notice_fail as both placeholder and error image and a 150 ms cross-fade. An empty list or a
 * negative position yields null instead of a row.
 */
package com.vallavan.vallavan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vallavan.vallavan.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DetailPicAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Pixel size applied to every image view, replacing its layout params on each bind.
	 */
	private int banner_width, banner_height;
	private List<Map<String, Object>> pic_data;
	public DetailPicAdapter(Context context ,int banner_width ,int banner_height) {
		super();
		this.context = context;
		this.banner_height = banner_height;
		this.banner_width = banner_width;
		inflater = LayoutInflater.from(context);
		pic_data = new ArrayList<Map<String, Object>>();
	}
	/**
	 * Stores the given list reference; the view redraws only after notifyDataSetChanged is called.
	 */
	public void setData(List<Map<String, Object>> pic_data) {
		this.pic_data = pic_data;
	}
	@Override
	public int getCount() {
		return pic_data.size();
	}

	@Override
	public Object getItem(int position) {
		return pic_data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < 0)
			return null;
		if (pic_data.size() > 0) {
			Map<String, Object> map = pic_data.get(position);
			Holder holder = null;
			// The holder is looked up under a key of a fixed base plus the position.
			if (convertView == null|| convertView.getTag(2130837641 + position) == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.detail_pic_item,null);
				holder.img_pic = convertView.findViewById(R.id.img_pic);
				convertView.setTag(2130837641 + position);
			} else {
				holder = (Holder) convertView.getTag(2130837641 + position);
			}
			// Set on every bind, so a reused row takes the current banner size.
			holder.img_pic.setLayoutParams(new LinearLayout.LayoutParams(banner_width, banner_height));
			// A missing "picurl" makes toString throw; the exception is printed and the row is
			// returned without a new image request.
			try {
				Glide.with(context).load(map.get("picurl").toString())
						.centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.drawable.notice_fail).error(R.drawable.notice_fail).crossFade(150).into(holder.img_pic);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		return null;
	}
	class Holder { 
        private ImageView img_pic;
	}
}
