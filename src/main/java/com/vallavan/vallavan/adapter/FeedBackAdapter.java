/*
 * Fills each feedback row with a type label, the feedback text and its date, all taken from one
 * FeedDetailBean.ListBean.
 */
package com.vallavan.vallavan.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vallavan.vallavan.R;
import com.vallavan.vallavan.entity.FeedDetailBean;

import java.util.List;

public class FeedBackAdapter extends BaseQuickAdapter<FeedDetailBean.ListBean,BaseViewHolder> {
    public FeedBackAdapter(@LayoutRes int layoutResId, @Nullable List<FeedDetailBean.ListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FeedDetailBean.ListBean item) {
       //0-维修问题，1-投诉问题，2-巡更问题
        switch (item.getFeedbacktype()){
            case 0:
                helper.setText(R.id.tv_feedBackType,"维修问题");
                break;

            case 1:
                helper.setText(R.id.tv_feedBackType,"投诉问题");
                break;
            case 2:
                helper.setText(R.id.tv_feedBackType,"巡更问题");
                break;
        }
        helper.setText(R.id.tv_feedBackContent,item.getFeedbackinfo());
        helper.setText(R.id.tv_feedBackTime,item.getFeedbackdate());
    }
}
