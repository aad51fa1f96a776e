/*
 * Removes stored picture records whose end time lies more than StateBean.myTime milliseconds in
 * the past; MyService's worker thread calls it on each start command.
 */
package com.vallavan.vallavan.service;

import com.vallavan.vallavan.entity.MyLitePal;
import com.vallavan.vallavan.entity.StateBean;

import java.util.List;

import org.litepal.crud.DataSupport;

public class CheckLitepal {

    //删除图片
    public static void delePic(){
        List<MyLitePal> myLitePal = DataSupport.findAll(MyLitePal.class);
        if (myLitePal != null && myLitePal.size() > 0) {
            for (int i = 0; i < myLitePal.size(); i++) {
                // Example: with myTime 60000, a record that ended 90000 ms ago matches and is
                // deleted, while one that ended 30000 ms ago stays.
                if (System.currentTimeMillis() - myLitePal.get(i).getEndtime() > StateBean.myTime) {
                    // Deletes every row sharing this record's taskid, stripid and pospic, not just
                    // this one row.
                    DataSupport.deleteAll(MyLitePal.class, "taskid = ? and stripid = ? and pospic = ?", myLitePal.get(i).getTaskid(), myLitePal.get(i).getStripid(), "" + myLitePal.get(i).getPospic());
                }
            }

        }
    }
}
