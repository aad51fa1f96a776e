/*
 * Shows the "card" value of each map in its list, one per row.
 */
package com.vallavan.vallavan.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 车位关联车牌列表
 */
public class ParkingDetailAdapter extends OneTextAdapter {

    private List<Map<String, Object>> list;

    public ParkingDetailAdapter(Context context) {
        super(context);
        list = new ArrayList<Map<String, Object>>();
    }

    /**
     * Swaps in the caller's list as it is and does not notify the view.
     */
    public void setData(List<Map<String, Object>> list) {
        this.list = list;
    }

    @Override
    List<?> items() {
        return list;
    }

    @Override
    String text(int position) {
        // A map with no "card" entry, or with a null one, shows an empty row.
        Object card = list.get(position).get("card");
        return card == null ? "" : card.toString();
    }
}
