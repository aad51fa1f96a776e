/*
 * One row per GatelistBean, showing its getGatename(). The caller's list is kept by reference, so
 * edits show once the caller notifies.
 */
package com.vallavan.vallavan.adapter;

import android.content.Context;

import com.vallavan.vallavan.entity.RemoteLiftBean;

import java.util.List;

/**
 * 门口列表
 */
public class RemoteGataNameAdapter extends OneTextAdapter {

    private List<RemoteLiftBean.DataBean.GatelistBean> list;

    public RemoteGataNameAdapter(Context context, List<RemoteLiftBean.DataBean.GatelistBean> list) {
        super(context);
        this.list = list;
    }

    @Override
    List<?> items() {
        return list;
    }

    @Override
    String text(int position) {
        return list.get(position).getGatename();
    }
}
