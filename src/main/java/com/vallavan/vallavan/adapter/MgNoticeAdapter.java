/*
 * Backs an expandable notice list in which every group is one notice bean and its only child shows
 * that notice's content. The bean list is kept by reference, so callers change it and then notify.
 * updataView redraws a single notice without rebinding the whole list. It finds that row's
 * on-screen view through the list's flat positions and binds it again through getGroupView.
 */
package com.vallavan.vallavan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.vallavan.vallavan.R;
import com.vallavan.vallavan.base.RefreshExpandableListView;
import com.vallavan.vallavan.entity.MgNoticeListBean;

import java.util.List;

/**
 * Platform notices: each group is a notice (title, time, unread mark), its child the content.
 */
public class MgNoticeAdapter extends BaseExpandableListAdapter {
    private List<MgNoticeListBean.ListBean> list;
    private Context context;

    public MgNoticeAdapter(List<MgNoticeListBean.ListBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    //只重绘一条通知
    public void updataView(int groupPosition, RefreshExpandableListView listView) {
        // The packed group position becomes a flat position, which also counts header rows.
        // Subtracting the first visible position gives the child index: flat 7 with first visible
        // 5 gives child 2. A row that is off screen yields null and is left alone.
        int flat = listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition));
        View view = listView.getChildAt(flat - listView.getFirstVisiblePosition());
        if (view != null) {
            getGroupView(groupPosition, listView.isGroupExpanded(groupPosition), view, listView);
        }
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Exactly one child per notice, holding its content text.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).getContent();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mg_notice_group, parent, false);
        }
        MgNoticeListBean.ListBean bean = list.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.tv_mg_title)).setText(bean.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_mg_time)).setText(bean.getSystime());
        TextView mark = convertView.findViewById(R.id.tv_mg_mark);
        // The mark shows only when getIsread() returns 1. Its text is 新 when getIsnew() is 1, and
        // 未读 otherwise.
        mark.setVisibility(bean.getIsread() == 1 ? View.VISIBLE : View.GONE);
        mark.setText(bean.getIsnew() == 1 ? "新" : "未读");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The child layout's root must be a TextView, because the text is set through a cast.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mg_notice_child, parent, false);
        }
        ((TextView) convertView).setText(list.get(groupPosition).getContent());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
