/*
 * One row per DataBean, showing its getParkname(). The caller's list is kept by reference, so
 * edits show once the caller notifies.
 */
package com.vallavan.vallavan.adapter;

import android.content.Context;

import com.vallavan.vallavan.entity.RemoteLiftBean;

import java.util.List;

/**
 * 车库列表
 */
public class RemoteLiftAdapter extends OneTextAdapter {

    private List<RemoteLiftBean.DataBean> list;

    public RemoteLiftAdapter(Context context, List<RemoteLiftBean.DataBean> list) {
        super(context);
        this.list = list;
    }

    @Override
    List<?> items() {
        return list;
    }

    @Override
    String text(int position) {
        return list.get(position).getParkname();
    }
}
