/*
 * Binds PatrolTaskBean.ListBean items to task_list_item rows through BaseQuickAdapter, filling the
 * plan name, the point count, the completed count, the task time and a state badge.
 */
package com.vallavan.vallavan.adapter;

import android.text.Html;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vallavan.vallavan.R;
import com.vallavan.vallavan.entity.PatrolTaskBean;

import java.util.List;

public class TaskListAdapter extends BaseQuickAdapter<PatrolTaskBean.ListBean,BaseViewHolder> {



    public TaskListAdapter(List<PatrolTaskBean.ListBean> data) {
        super(R.layout.task_list_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PatrolTaskBean.ListBean item) {
        helper.setText(R.id.txt_content,item.getPlanname());
        // Html.fromHtml colours only the number inside the font tag, leaving the surrounding words
        // in the default colour.
        helper.setText(R.id.txt_doing, Html.fromHtml("巡更点 <font color='#1d2087'>"+item.getLocations()+"</font> 个"));
        helper.setText(R.id.txt_done, Html.fromHtml("已完成 <font color='#1d2087'>"+item.getCompletedcount()+"</font> 个"));
        helper.setText(R.id.txt_time,item.getTasktime());

        // States 1, 2 and 3 each set the badge text and background; any other value sets neither,
        // so a recycled row keeps the badge from its previous item.
        switch (item.getTaskstate()){
            case 1:
                helper.setText(R.id.txt_state,"  待办  ");
                helper.setBackgroundRes(R.id.txt_state,R.drawable.border_red);
                break;
            case 2:
                helper.setText(R.id.txt_state,"正在进行");
                helper.setBackgroundRes(R.id.txt_state,R.drawable.border_green);
                break;
            case 3:
                helper.setText(R.id.txt_state," 已结束 ");
                helper.setBackgroundRes(R.id.txt_state,R.drawable.border_gray);
                break;

        }
    }
}
