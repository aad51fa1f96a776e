/*
 * Parking, gates, plate corrections and lift Bluetooth controllers. Opening a gate (saveremoteup,
 * and auditapply's "agree and open") and the controllers' own commands act on machines that are not
 * here: the server records each command in its state (gatelogs, bluelogs) and answers as the app
 * expects.
 */
package com.vallavan.vallavan.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static com.vallavan.vallavan.server.StubServer.Fail;
import static com.vallavan.vallavan.server.StubServer.Kind.ERR;
import static com.vallavan.vallavan.server.StubServer.Kind.ERR2;
import static com.vallavan.vallavan.server.StubServer.Kind.RES;
import static com.vallavan.vallavan.server.StubServer.Kind.RESINT;
import static com.vallavan.vallavan.server.StubServer.Req;

final class ParkApi {

    private static final String[] BLUE = {"blueid", "bluename", "bluenumber", "bluepwd", "liftname", "provnicename",
            "cityname", "communityname", "buildingname", "unitname"};

    static void register(StubServer s) {
        String patrol = "patrol.patrol-app.example/patrol/api/";
        String fixed = "203.0.113.10/patrol/patrol/api/";
        String times = "test.example/times/";

        s.on(RES, true, r -> {
            JSONObject car = s.find("cars", "card", r.need("card"));
            if (car == null || !r.cid().equals(car.getString("communityid"))) throw new Fail(1, "未查询到该车辆信息");
            JSONObject data = car.clone();
            data.remove("communityid");
            return with("data", data);
        }, patrol + "carquery.html");

        s.on(RES, true, r -> {
            JSONObject area = s.find("areas", "areaname", r.need("areaname"));
            if (area == null || !r.cid().equals(area.getString("communityid"))) throw new Fail(1, "未查询到该车位信息");
            JSONObject data = new JSONObject();
            data.put("rentenddate", area.getString("rentenddate"));
            data.put("username", area.getString("username"));
            data.put("list", cards(area));
            return with("data", data);
        }, patrol + "carposition.html");

        s.on(RES, true, r -> {
            JSONArray data = new JSONArray();
            for (JSONObject b : s.rows("blues")) {
                if (b.getJSONArray("managers").contains(r.mid())) data.add(pick(b, "blueid", "bluename", "bluenumber", "liftname"));
            }
            return with("data", data);
        }, patrol + "userblue.html");

        s.on(RES, true, r -> {
            s.must("blues", "blueid", r.need("blueid"), "设备不存在");
            JSONObject log = new JSONObject();
            log.put("blueid", r.need("blueid"));
            log.put("operatetype", r.needInt("operatetype"));
            log.put("managerid", r.mid());
            log.put("time", StubServer.now());
            s.rows("bluelogs").add(log);
            return new JSONObject();
        }, patrol + "blueoperatelog.html");

        s.on(RESINT, true, r -> {
            String q = r.need("areaname");
            JSONArray data = new JSONArray();
            for (JSONObject a : s.rows("areas")) {
                if (!r.cid().equals(a.getString("communityid")) || !a.getString("areaname").contains(q)) continue;
                JSONObject row = pick(a, "id", "areaname", "username", "phone", "incard", "rentenddate", "parkareastate");
                row.put("list", cards(a));
                data.add(row);
            }
            if (data.isEmpty()) throw new Fail(1, "暂无数据");
            return with("data", data);
        }, "patrol-api.example/patrol/api/carposition.html");

        s.on(ERR, true, r -> {
            JSONObject a = s.must("areas", "id", r.need("areaid"), "车位不存在");
            a.put("parkareastate", "0");
            a.put("incard", "");
            return new JSONObject();
        }, "parking-app.example/parkingarea/initparkingareastate");

        s.on(RES, true, r -> {
            String cid = r.need("communityid");
            JSONArray data = new JSONArray();
            for (JSONObject park : s.rows("gates")) if (cid.equals(park.getString("communityid"))) data.add(park);
            if (data.isEmpty()) throw new Fail(1, "暂无数据");
            return with("data", data);
        }, "api.example/patrol/api/getcmmgatelist.html");

        s.on(RES, true, r -> {
            String cid = r.need("communityid"), aisleid = r.need("ailseid");
            JSONObject lane = null;
            for (JSONObject park : s.rows("gates")) {
                if (!cid.equals(park.getString("communityid"))) continue;
                for (Object g : park.getJSONArray("gatelist")) {
                    for (Object l : ((JSONObject) g).getJSONArray("inoutlist")) {
                        if (aisleid.equals(((JSONObject) l).getString("aisleid"))) lane = (JSONObject) l;
                    }
                }
            }
            if (lane == null) throw new Fail(-1, "参数错误");
            if (lane.getIntValue("online") != 1) throw new Fail(-2, "道闸连接失败");
            JSONObject log = new JSONObject();
            log.put("communityid", cid);
            log.put("ailseid", aisleid);
            log.put("username", r.p.getOrDefault("username", r.acct.getString("username")));
            log.put("reason", r.p.getOrDefault("reason", ""));
            log.put("time", StubServer.now());
            s.rows("gatelogs").add(log);
            return new JSONObject();
        }, "api.example/patrol/api/saveremoteup.html");

        s.on(ERR2, true, r -> {
            int over = r.needInt("isovertime");
            int[] pending = new int[2];
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject c : s.rows("corrections")) {
                if (!r.cid().equals(c.getString("communityid"))) continue;
                if (c.getIntValue("flag") == 0) pending[c.getIntValue("overtime")]++;
                if (c.getIntValue("overtime") == over) all.add(c);
            }
            StubServer.newestFirst(all, "systime");
            JSONArray list = new JSONArray();
            for (JSONObject c : StubServer.page(all, r.needInt("page"), 10)) list.add(pick(c, "id", "phone", "card", "isowner", "systime", "flag"));
            JSONObject out = with("list", list);
            out.put("overtimenum", pending[1]);
            out.put("noovertimenum", pending[0]);
            if (list.isEmpty()) {
                out.put("errcode", 99999);
                out.put("errormsg", "暂无数据");
            }
            return out;
        }, times + "carcorrection/getwaitapplylist");

        s.on(ERR2, true, r -> {
            JSONObject c = s.find("corrections", "id", r.need("applyid"));
            if (c == null || !r.cid().equals(c.getString("communityid"))) throw new Fail(10004, "暂无数据");
            return with("map", pick(c, "id", "phone", "isowner", "isfree", "card", "errcard", "aislename", "systime",
                    "lastimgurl", "lastdate", "lastlogid", "flag", "cardtype"));
        }, times + "carcorrection/getapplyauditinfo");

        s.on(ERR, true, r -> {
            JSONObject c = s.must("corrections", "id", r.need("applyid"), "申请不存在");
            int state = r.needInt("state");
            if (state != 1 && state != 2) throw new Fail(-1, "参数错误：state");
            if (c.getIntValue("flag") != 0) throw new Fail(1, "该申请已处理");
            c.put("flag", state);
            c.put("auditor", r.mid());
            c.put("audittime", StubServer.now());
            c.put("auditlogid", r.p.get("lastlogid"));
            if (state == 1 && c.getIntValue("overtime") == 0) {
                JSONObject log = new JSONObject();
                log.put("communityid", c.getString("communityid"));
                log.put("aislename", c.getString("aislename"));
                log.put("username", r.acct.getString("username"));
                log.put("reason", "纠错开闸 " + c.getString("id"));
                log.put("time", StubServer.now());
                s.rows("gatelogs").add(log);
            }
            return with("errmsg", state == 1 ? "已同意" : "已拒绝");
        }, times + "carcorrection/auditapply");

        s.on(RES, true, r -> {
            JSONArray data = new JSONArray();
            for (JSONObject c : s.rows("communities")) {
                if (s.find("blues", "communityid", c.getString("id")) != null) data.add(pick(c, "id", "name"));
            }
            return with("data", data);
        }, fixed + "bluecommunity.html");

        s.on(RES, true, r -> {
            String cid = r.need("communityid");
            JSONArray data = new JSONArray();
            for (JSONObject b : s.rows("blues")) {
                if (cid.equals(b.getString("communityid")) && b.getIntValue("bound") == 0) data.add(pick(b, BLUE));
            }
            return with("data", data);
        }, fixed + "blueneedbinding.html");

        s.on(RES, true, r -> {
            JSONObject o = new JSONObject();
            o.put("managerid", r.mid());
            o.put("phone", r.need("phone"));
            o.put("content", r.need("content"));
            List<String> ids = new ArrayList<>();
            for (StubServer.Part f : r.files("files")) ids.add(s.saveFile(f, "pic", r.mid(), 0).getString("id"));
            o.put("fileids", String.join(",", ids));
            o.put("time", StubServer.now());
            s.rows("opinions").add(o);
            return new JSONObject();
        }, fixed + "savefeedback.html");

        s.on(RES, true, r -> {
            s.must("blues", "blueid", r.need("blueid"), "设备不存在").put("bound", 1);
            return new JSONObject();
        }, fixed + "blueisbinding.html");
    }

    static JSONObject with(String key, Object value) {
        JSONObject o = new JSONObject();
        o.put(key, value);
        return o;
    }

    static JSONObject pick(JSONObject from, String... keys) {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, from.get(k));
        return o;
    }

    private static JSONArray cards(JSONObject area) {
        JSONArray list = new JSONArray();
        for (Object card : area.getJSONArray("cards")) list.add(with("card", card));
        return list;
    }
}
