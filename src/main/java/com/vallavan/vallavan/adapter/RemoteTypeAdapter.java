/*
 * One row per InoutlistBean, showing its getInoutname(). The caller's list is kept by reference
 * and is read again on every count and bind.
 */
package com.vallavan.vallavan.adapter;

import android.content.Context;

import com.vallavan.vallavan.entity.RemoteLiftBean;

import java.util.List;

/**
 * 进出类型列表
 */
public class RemoteTypeAdapter extends OneTextAdapter {

    private List<RemoteLiftBean.DataBean.GatelistBean.InoutlistBean> list;

    public RemoteTypeAdapter(Context context, List<RemoteLiftBean.DataBean.GatelistBean.InoutlistBean> list) {
        super(context);
        this.list = list;
    }

    @Override
    List<?> items() {
        return list;
    }

    @Override
    String text(int position) {
        return list.get(position).getInoutname();
    }
}
