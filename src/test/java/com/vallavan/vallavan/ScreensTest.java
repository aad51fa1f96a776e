/*
 * Checks that every activity in the app's own package can be created after a login. All of them
 * get one shared intent that carries every extra any screen reads, so each screen finds the keys
 * it looks for whatever its caller would normally send. A JPEG in the cache dir and a one-row
 * record back the extras that need a real file or map. Failures are collected rather than thrown,
 * so one run reports every screen that breaks.
 */
package com.vallavan.vallavan;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.vallavan.vallavan.entity.FeedDetailBean;
import com.vallavan.vallavan.entity.SerializableMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ScreensTest extends AppTest {

    /** Opens every activity the manifest declares, each with the extras its callers pass. */
    @Test
    public void everyScreenOpens() throws Exception {
        login("patrol01", "123456");
        // The file has to exist because TaskPicActivity receives this path as its "url" extra;
        // every other screen gets about:blank there.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The same map is sent twice: as the "parking_map" extra and, wrapped in a
        // SerializableMap, under "blue_detail". Its keys therefore have to cover both the parking
        // screens and the Bluetooth screens.
        HashMap<String, String> row = new HashMap<>();
        row.put("id", "1");
        row.put("card", "A-001");
        row.put("blueid", "bl01");
        row.put("bluenumber", "001");
        row.put("bluepwd", "123456");
        row.put("areaname", "A-001");
        row.put("phone", "13800000001");
        row.put("username", "张三");
        row.put("incard", "京A12345");
        row.put("rentenddate", "2027-01-01 00:00:00");
        row.put("parkareastate", "1");
        SerializableMap blue = new SerializableMap();
        blue.setMap(row);
        Bundle blueDetail = new Bundle();
        blueDetail.putSerializable("blue_detail", blue);
        // fastjson turns the JSON into real ListBean objects for the "list" extra. The cast to
        // Serializable below is needed because putExtra has no overload for a plain List.
        List<FeedDetailBean.ListBean> records = JSON.parseArray(
                "[{\"id\":\"fb1\",\"feedbacktype\":1,\"feedbackinfo\":\"漏水\",\"imgurls\":\"\",\"voicelist\":[]}]",
                FeedDetailBean.ListBean.class);

        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : pm.getPackageInfo("com.vallavan.vallavan", PackageManager.GET_ACTIVITIES).activities) {
            // Activities merged in from libraries are declared under other packages, so they are
            // skipped and only the app's own screens are opened.
            if (!info.name.startsWith("com.vallavan.vallavan.")) {
                continue;
            }
            Intent intent = new Intent()
                    .putExtra("title", "标题").putExtra("url", info.name.endsWith("TaskPicActivity") ? picture.getPath() : "about:blank")
                    .putExtra("content", "内容").putExtra("id", "1").putExtra("type", 0).putExtra("isread", 1)
                    .putExtra("CheP", "京A12345").putExtra("cheW", "A-001").putExtra("MsgNumber", 3)
                    .putExtra("parking_map", row).putExtra("isOverTime", false)
                    .putExtra("imgurl", new ArrayList<>(Arrays.asList("http://127.0.0.1/none.jpg"))).putExtra("position", 0)
                    .putExtra("list", (Serializable) records).putExtra("tasktime", "2026-12-14").putExtra("taskstate", 1)
                    .putExtra("taskid", "t1").putExtra("bluedata", new ArrayList<>(Arrays.asList(new HashMap<String, String>())))
                    .putExtras(blueDetail);
            try {
                // Catching Throwable keeps errors and assertion failures raised while one screen
                // is created from stopping the loop.
                open(Class.forName(info.name).asSubclass(android.app.Activity.class), intent);
            } catch (Throwable e) {
                failed.add(info.name + ": " + e);
            }
        }
        // Comparing against "" makes a failure print every broken screen with its exception, one
        // per line.
        assertEquals("", String.join("\n", failed));
    }
}
