/*
 * Grid with one image cell per address in imgs. Each cell's view is handed to Glide, which loads
 * that address into it.
 */
package com.vallavan.vallavan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vallavan.vallavan.R;

/**
 * 反馈详情的图片网格，每个地址一格
 */
public class MyFeedBackPicAdapter extends BaseAdapter {
    private Context context;
    /**
     * Must not be null, because getCount reads its length.
     */
    private String[] imgs;

    public MyFeedBackPicAdapter(Context context, String[] imgs) {
        this.context = context;
        this.imgs = imgs;
    }

    @Override
    public int getCount() {
        return imgs.length;
    }

    @Override
    public Object getItem(int position) {
        return imgs[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_feedback_pic, parent, false);
        }
        // The row layout's root must be an ImageView. Glide crops the image to fill the cell,
        // caches on disk under DiskCacheStrategy.ALL, and shows the placeholder while loading and
        // img_def on failure. Binding a recycled view replaces that view's earlier request.
        Glide.with(context)
                .load(imgs[position])
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.main_img_nokanner)
                .error(R.drawable.img_def)
                .into((ImageView) convertView);
        return convertView;
    }
}
