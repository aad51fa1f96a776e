/*
 * Drives an image picker grid: items of type 0 show the add image tile and every other item shows
 * a picture with a delete button. Clicks go through BaseQuickAdapter's child click listener, on
 * item_image for the add tile and on ImgDel for pictures, so the host tells the two actions apart
 * by view id.
 */
package com.vallavan.vallavan.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vallavan.vallavan.R;
import com.vallavan.vallavan.entity.FeedImg;

public class FeekImgAdapter extends BaseQuickAdapter<FeedImg, BaseViewHolder> {
    public Context mContext;


    public FeekImgAdapter(Context context) {
        super(R.layout.activity_feekimg);
        mContext = context;

    }

    @Override
    protected void convert(BaseViewHolder helper, FeedImg item) {
        int type = item.getType();
        if (type == 0) {
            // ImgDel is hidden explicitly because rows are recycled and may still show the delete
            // button from a picture item.
            helper.setVisible(R.id.ImgDel, false);
            helper.setImageResource(R.id.item_image, R.drawable.up_img);
            helper.addOnClickListener(R.id.item_image);
        } else {
            ImageView imagView = helper.getView(R.id.item_image);
            helper.setVisible(R.id.ImgDel, true);
            helper.addOnClickListener(R.id.ImgDel);
            // A non-empty local path wins over the remote URL, so a picture just chosen on the
            // device is shown from disk; only otherwise is the URL loaded. Both loads crop to
            // fill, cache on disk and fall back to img_def on error.
            if (item.getPath() != null && !item.getPath().equals("")) {
                Glide.with(mContext).
                        load(item.getPath())
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.main_img_nokanner)
                        .error(R.drawable.img_def)
                        .crossFade(150)
                        .into(imagView);
            } else {
                Glide.with(mContext).
                        load(item.getUrl())
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.main_img_nokanner)
                        .error(R.drawable.img_def)
                        .crossFade(150)
                        .into(imagView);
            }


        }

    }
}
