/*
 * Builds a placeholder view from the dynamic_nodata layout, with a message and an image, for empty
 * or failed content. The view is inflated without a parent, so the caller must add the result to a
 * container.
 */
package com.vallavan.vallavan.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavan.vallavan.R;

/**
 * 填充暂无数据或数据请求失败
 */

public class ViewNo {

    public  static View showNoView(Context mContext,int flag){
        // 加载暂无数据的view
        final View view = LayoutInflater.from ( mContext ).inflate ( R.layout.dynamic_nodata, null );
        TextView txtdata = view.findViewById ( R.id.txtdata );
        ImageView imgdata = view.findViewById ( R.id.imgdata );
        // flag 0 means no records; any other value shows the request-failed text and image.
        if (flag == 0){
            txtdata.setText ( "暂无记录" );
            imgdata.setImageResource(R.drawable.nodata);
        }else{
            txtdata.setText ( "请求失败，请重试" );
            imgdata.setImageResource(R.drawable.loadfail);
        }

        return view;
    }

    /**
     * Same layout, with text and a drawable resource id supplied by the caller.
     */
    public static View showNoView(Context mContext,String content,int imgId){

        // 加载暂无数据的view
        final View view = LayoutInflater.from ( mContext ).inflate ( R.layout.dynamic_nodata, null );
        TextView txtdata = view.findViewById ( R.id.txtdata );
        ImageView imgdata = view.findViewById ( R.id.imgdata );
        txtdata.setText ( content );
        imgdata.setImageResource(imgId);

        return view;
    }
}
