/*
 * Renders each map entry as a text cell whose label comes from "title" and whose top icon is the
 * drawable resource id stored under "img". Clicks on the text are reported through
 * BaseQuickAdapter's item-child click listener.
 */
package com.vallavan.vallavan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vallavan.vallavan.R;

import java.util.HashMap;

public class PlateAdapter extends BaseQuickAdapter<HashMap<String, Object>, BaseViewHolder> {

    private Context mContext;
    public PlateAdapter( Context context) {
        super(R.layout.item_recycler);
        this.mContext =context;
    }

    @Override
    protected void convert(BaseViewHolder helper, HashMap<String, Object> item) {
        String title=item.get("title").toString();
        helper.setText(R.id.tv_info,title);

        // The "img" value is turned into text and parsed as an int, so it must hold a numeric
        // drawable resource id or parseInt throws.
        int imageId=Integer.parseInt(item.get("img").toString());
        Drawable drawable = mContext.getResources().getDrawable(imageId);
        TextView textView=helper.getView(R.id.tv_info);
        textView.setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null);

        // Registers tv_info for child clicks, so taps on it reach the adapter's item-child click
        // listener.
        helper.addOnClickListener(R.id.tv_info);
    }
}
