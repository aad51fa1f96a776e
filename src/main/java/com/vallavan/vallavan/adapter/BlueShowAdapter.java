/*
 * One adapter serves two lists, chosen by the public blueList flag. Every row comes from a map in
 * data, read by fixed keys.
 */
package com.vallavan.vallavan.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 小区列表（blueList=false）或待绑定蓝牙列表（blueList=true）
 */
public class BlueShowAdapter extends OneTextAdapter {

    public boolean blueList;
    public ArrayList<HashMap<String, String>> data;

    public BlueShowAdapter(Context context) {
        super(context);
        data = new ArrayList<HashMap<String, String>>();
    }

    @Override
    List<?> items() {
        return data;
    }

    @Override
    String text(int position) {
        HashMap<String, String> map = data.get(position);
        // With blueList set, a row is bluename and liftname, then the community, building and unit
        // names on a second line. Otherwise the row is just the "name" key. A missing key prints
        // as "null".
        if (blueList) {
            return map.get("bluename") + "  " + map.get("liftname") + "\n"
                    + map.get("communityname") + " " + map.get("buildingname") + " " + map.get("unitname");
        }
        return map.get("name");
    }
}
