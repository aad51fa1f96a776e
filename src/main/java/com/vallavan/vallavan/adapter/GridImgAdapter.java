/*
 * Backs a GridView of selected images whose last entry is always drawn as the upload tile instead
 * of a picture. Callers hand over the list through setData and register a DelPic callback; a tap
 * on a delete button only passes the position to that callback, leaving the list change and
 * refresh to the caller. imgNum, fixed at construction, is the position at which the upload tile
 * gets hidden.
 */
package com.vallavan.vallavan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vallavan.vallavan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GridImgAdapter extends BaseAdapter {
    private LayoutInflater mInflater; //得到一个LayoutInFlater对象用来导入布局
    public Context mContext;
    private DelPic delPic;
    public ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
    private int imgNum = -1;

    public GridImgAdapter(Context context, int imgNum) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.imgNum = imgNum;
    }

    /**
     * 回调删除接口
     *
     * @param delPic
     */
    public void setDelPic(DelPic delPic) {
        this.delPic = delPic;
    }

    /**
     * Swaps the list by reference without notifying the grid, so callers refresh it themselves.
     */
    public void setData(ArrayList<HashMap<String, String>> data) {
        this.data = data;
    }

    @Override
    public int getCount() {

        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (position >= 0 && data.size() > 0) {
            // holder 按资源 id 加位置作为 tag key 保存
            if (convertView != null
                    && convertView.getTag(2130837641 + position) != null)
            {
                holder = (ViewHolder) convertView.getTag(2130837641 + position);
            } else {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.grid_item, null);
                holder.item_image = convertView.findViewById(R.id.item_image);
                holder.ImgDel = convertView.findViewById(R.id.ImgDel);
                holder.item_text = convertView.findViewById(R.id.item_text);
                convertView.setTag(2130837641 + position, holder);
            }
            int total = data.size();
            // Every entry but the last is a picture; with three entries, positions 0 and 1 show
            // images with delete buttons and position 2 is the upload tile.
            if (position != total - 1) {
                holder.ImgDel.setVisibility(View.VISIBLE);
                String imgPath = data.get(position).get("imgPath");
                if (!imgPath.startsWith("http://") && !imgPath.startsWith("https://")) {
                    imgPath = "file://" + imgPath;
                }
                Glide.with(mContext).
                        load(imgPath)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.main_img_nokanner)
                        .error(R.drawable.img_def)
                        .crossFade(150)
                        .into(holder.item_image);
                // The listener is set again on each bind so it captures the current position;
                // delPic has to be registered before any delete button is tapped.
                holder.ImgDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delPic.deleteImg(position);
                    }
                });
                holder.item_text.setText("上传失败");
                holder.item_text.setVisibility(View.GONE);
            } else {
                // With imgNum 9, the tile lands on position 9 once nine pictures are in the list
                // and is hidden there.
                if (position == imgNum) {
                    holder.item_image.setVisibility(View.GONE);
                } else {
                    holder.item_image.setVisibility(View.VISIBLE);
                }
                holder.item_image.setImageResource(R.drawable.upload_img_li);
                holder.ImgDel.setVisibility(View.GONE);
                holder.item_text.setVisibility(View.GONE);
            }

            return convertView;
        } else {
            return null;
        }

    }

    public class ViewHolder {
        private ImageView item_image;
        private ImageView ImgDel;
        private TextView item_text;

    }


    public interface DelPic {
        void deleteImg(int position);
    }

}
