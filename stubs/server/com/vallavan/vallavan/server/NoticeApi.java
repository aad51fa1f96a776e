package com.vallavan.vallavan.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static com.vallavan.vallavan.server.StubServer.Fail;
import static com.vallavan.vallavan.server.StubServer.Kind.ERR;
import static com.vallavan.vallavan.server.StubServer.Req;

/** Login, version check, home counts, community notices with voice calls, platform notices, notice pictures. */
final class NoticeApi {

    private static final int PAGE = 10;

    static void register(StubServer s) {
        String app = "app.patrol.example";

        s.on(ERR, false, r -> {
            String username = r.need("username"), password = r.need("password");
            JSONObject a = s.find("accounts", "username", username);
            if (a == null || !a.getString("password").equals(password)) throw new Fail(1001, "账号或密码错误");
            String token = s.token();
            s.state.getJSONObject("tokens").put(token, a.getString("managerid"));
            JSONObject out = a.clone();
            out.remove("password");
            out.put("token", token);
            return out;
        }, "auth.patrol.example/manager/applogin");

        s.on(ERR, false, r -> {
            String version = r.need("version");
            JSONObject v = s.state.getJSONObject("version");
            JSONObject out = new JSONObject();
            out.put("apkurl", v.getString("apkurl"));
            out.put("appcontent", v.getString("appcontent"));
            out.put("updstate", compare(version, v.getString("minversion")) < 0 ? 1
                    : compare(version, v.getString("version")) < 0 ? 2 : 0);
            return out;
        }, app + "/manager/isversionupd");

        s.on(ERR, true, r -> {
            JSONObject map = new JSONObject();
            map.put("noticecount", count(s, "notices", n -> n.getJSONObject("reads").getIntValue(r.mid()) == 0
                    && n.getJSONObject("reads").containsKey(r.mid())));
            map.put("reservecount", count(s, "feedbacks", f -> pending(f, r, 0)));
            map.put("complaintcount", count(s, "feedbacks", f -> pending(f, r, 1)));
            map.put("certcount", count(s, "certs", c -> r.cid().equals(c.getString("communityid")) && c.getIntValue("state") == 0));
            map.put("noticenoread", count(s, "pnotices", p -> r.mid().equals(p.getString("managerid")) && p.getIntValue("isread") == 1));
            map.put("waitcorrection", count(s, "corrections", c -> r.cid().equals(c.getString("communityid")) && c.getIntValue("flag") == 0));
            JSONObject out = new JSONObject();
            out.put("map", map);
            return out;
        }, app + "/manager/appwaitdo");

        s.on(ERR, true, r -> {
            int sendtype = r.needInt("sendtype");
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject n : s.rows("notices")) {
                if (sendtype == 1 ? r.mid().equals(n.getString("sender")) : n.getJSONObject("reads").containsKey(r.mid())) all.add(n);
            }
            StubServer.newestFirst(all, "systime");
            List<JSONObject> rows = StubServer.page(all, r.needInt("page"), PAGE);
            if (rows.isEmpty()) throw new Fail(99999, "暂无数据");
            JSONArray list = new JSONArray();
            for (JSONObject n : rows) list.add(row(s, n, r.mid()));
            return paged(list, all.size(), PAGE);
        }, app + "/cmmnotice/getsearchcmmnotice");

        s.on(ERR, true, r -> {
            String id = r.need("id"), title = r.need("title"), content = r.need("content");
            int type = r.needInt("type");
            JSONObject n;
            if (id.isEmpty()) {
                n = new JSONObject();
                n.put("id", s.nextId("n"));
                n.put("communityid", r.cid());
                n.put("communityname", r.acct.getString("communityname"));
                n.put("sender", r.mid());
                n.put("voicestate", 0);
                n.put("reads", new JSONObject());
                s.rows("notices").add(n);
            } else {
                n = s.find("notices", "id", id);
                if (n == null || !r.mid().equals(n.getString("sender"))) throw new Fail(1, "通知不存在");
            }
            if (id.isEmpty() || n.getIntValue("type") != type) {
                JSONObject reads = new JSONObject();
                for (JSONObject a : s.rows("accounts")) {
                    if (r.cid().equals(a.getString("communityid")) && !r.mid().equals(a.getString("managerid"))) reads.put(a.getString("managerid"), 0);
                }
                if (type == 0) for (JSONObject p : s.rows("residents")) if (r.cid().equals(p.getString("communityid"))) reads.put(p.getString("id"), 0);
                n.put("reads", reads);
            }
            n.put("title", title);
            n.put("content", content);
            n.put("type", type);
            n.put("themename", r.p.getOrDefault("themename", ""));
            n.put("picids", r.p.getOrDefault("picids", ""));
            n.put("systime", StubServer.now());
            return new JSONObject();
        }, app + "/cmmnotice/savecmmnotice");

        s.on(ERR, true, r -> {
            JSONObject reads = s.must("notices", "id", r.need("id"), "通知不存在").getJSONObject("reads");
            if (reads.containsKey(r.mid())) reads.put(r.mid(), 1);
            return new JSONObject();
        }, app + "/cmmnotice/readnotice");

        s.on(ERR, true, r -> {
            s.rows("notices").remove(sent(s, r));
            return new JSONObject();
        }, app + "/cmmnotice/removecmmnotice");

        s.on(ERR, true, r -> {
            JSONObject v = s.state.getJSONObject("voiceaccounts").getJSONObject(r.cid());
            JSONObject out = new JSONObject();
            out.put("state", v == null ? 0 : v.getIntValue("state"));
            out.put("balance", v == null ? 0 : v.getIntValue("balance"));
            return out;
        }, app + "/cmmnotice/getcmmvoicenum");

        s.on(ERR, true, r -> {
            JSONObject n = sent(s, r);
            JSONObject v = s.state.getJSONObject("voiceaccounts").getJSONObject(r.cid());
            if (v == null || v.getIntValue("state") != 1) throw new Fail(1, "语音通知功能未开通");
            List<JSONObject> callees = new ArrayList<>();
            for (String key : n.getJSONObject("reads").keySet()) {
                JSONObject p = s.find("residents", "id", key);
                if (p != null && n.getJSONObject("reads").getIntValue(key) == 0) callees.add(p);
            }
            if (v.getIntValue("balance") < callees.size()) throw new Fail(1, "语音通知条数不足");
            for (JSONObject p : callees) {
                JSONObject log = new JSONObject();
                log.put("noticeid", n.getString("id"));
                log.put("resident", p.getString("id"));
                log.put("isnec", p.getIntValue("answers"));
                log.put("time", StubServer.now());
                s.rows("voicelogs").add(log);
            }
            v.put("balance", v.getIntValue("balance") - callees.size());
            n.put("voicestate", 1);
            return new JSONObject();
        }, app + "/cmmnotice/sendvoice");

        s.on(ERR, true, r -> {
            JSONObject n = s.must("notices", "id", r.need("id"), "通知不存在");
            int isnec = r.needInt("isnec");
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject log : s.rows("voicelogs")) {
                if (n.getString("id").equals(log.getString("noticeid")) && log.getIntValue("isnec") == isnec) all.add(log);
            }
            StubServer.newestFirst(all, "time");
            List<JSONObject> rows = StubServer.page(all, r.needInt("page"), PAGE);
            if (rows.isEmpty()) throw new Fail(99999, "暂无数据");
            JSONArray list = new JSONArray();
            for (JSONObject log : rows) {
                JSONObject p = s.find("residents", "id", log.getString("resident"));
                JSONObject row = new JSONObject();
                row.put("phone", p.getString("phone"));
                row.put("ownername", p.getString("ownername"));
                row.put("isread", n.getJSONObject("reads").getIntValue(p.getString("id")));
                list.add(row);
            }
            return paged(list, all.size(), PAGE);
        }, app + "/cmmnotice/getvoicelog");

        s.on(ERR, true, r -> {
            JSONObject n = s.must("notices", "id", r.need("id"), "通知不存在");
            int[] c = new int[4];
            for (JSONObject log : s.rows("voicelogs")) {
                if (!n.getString("id").equals(log.getString("noticeid"))) continue;
                int i = log.getIntValue("isnec") == 1 ? 0 : 2;
                c[i]++;
                if (n.getJSONObject("reads").getIntValue(log.getString("resident")) == 1) c[i + 1]++;
            }
            JSONObject out = new JSONObject();
            out.put("isnecall", c[0]);
            out.put("isnecread", c[1]);
            out.put("isnecnread", c[0] - c[1]);
            out.put("noisnecall", c[2]);
            out.put("noisnecread", c[3]);
            out.put("noisnecnread", c[2] - c[3]);
            return out;
        }, app + "/cmmnotice/getvoicestat");

        // uploadpic (here and on the feedback host) and uploadvoice: the token rides in the query string.
        s.on(ERR, true, r -> upload(s, r, "pic", 0), "res.patrol.example/resources/uploadpic",
                "timesres.patrol-service.example/resources/uploadpic");
        s.on(ERR, true, r -> upload(s, r, "voice", r.intOr("duration", 0)), "timesres.patrol-service.example/voice/uploadvoice");

        s.on(ERR, true, r -> {
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject p : s.rows("pnotices")) if (r.mid().equals(p.getString("managerid"))) all.add(p);
            StubServer.newestFirst(all, "systime");
            int size = r.intOr("pagesize", 20);
            JSONArray list = new JSONArray();
            for (JSONObject p : StubServer.page(all, r.needInt("page"), size)) {
                JSONObject row = p.clone();
                row.remove("managerid");
                list.add(row);
            }
            return paged(list, all.size(), size);
        }, "notice.patrol-app.example/cmmpnotice/getmgrnoticelist");

        s.on(ERR, true, r -> {
            JSONObject p = s.must("pnotices", "id", r.need("noticeid"), "消息不存在");
            p.put("isread", 0);
            p.put("isnew", 0);
            return new JSONObject();
        }, "notice.patrol-app.example/cmmpnotice/issetread");
    }

    static JSONObject upload(StubServer s, Req r, String kind, int duration) {
        if (r.files("file").isEmpty()) throw new Fail(-1, "参数错误：缺少file");
        JSONObject f = s.saveFile(r.files("file").get(0), kind, r.mid(), duration);
        JSONObject out = new JSONObject();
        out.put("id", f.getString("id"));
        out.put("fileurl", f.getString("url"));
        return out;
    }

    private static JSONObject sent(StubServer s, Req r) {
        JSONObject n = s.find("notices", "id", r.need("id"));
        if (n == null || !r.mid().equals(n.getString("sender"))) throw new Fail(1, "通知不存在");
        return n;
    }

    private static boolean pending(JSONObject f, Req r, int type) {
        return r.cid().equals(f.getString("communityid")) && f.getIntValue("feedbacktype") == type && f.getIntValue("handled") == 0;
    }

    private static int count(StubServer s, String table, java.util.function.Predicate<JSONObject> test) {
        int n = 0;
        for (JSONObject o : s.rows(table)) if (test.test(o)) n++;
        return n;
    }

    static JSONObject paged(JSONArray list, int total, int size) {
        JSONObject out = new JSONObject();
        out.put("total", total);
        out.put("pagecount", (total + size - 1) / size);
        out.put("list", list);
        return out;
    }

    /** A notice row; read counts run over residents for owner notices (type 0), over managers for internal ones. */
    private static JSONObject row(StubServer s, JSONObject n, String mid) {
        JSONObject row = new JSONObject();
        for (String k : new String[]{"id", "communityid", "communityname", "title", "content", "systime", "themename"}) row.put(k, n.getString(k));
        row.put("type", n.getString("type"));
        JSONArray pics = new JSONArray();
        for (JSONObject f : s.liveFiles(n.getString("picids"))) {
            JSONObject pic = new JSONObject();
            pic.put("picid", f.getString("id"));
            pic.put("picurl", f.getString("url"));
            pics.add(pic);
        }
        row.put("piclist", pics);
        JSONObject reads = n.getJSONObject("reads");
        int read = 0, unread = 0;
        for (String key : reads.keySet()) {
            if ((s.find("residents", "id", key) != null) != (n.getIntValue("type") == 0)) continue;
            if (reads.getIntValue(key) == 1) read++; else unread++;
        }
        row.put("readcount", read);
        row.put("noreadcount", unread);
        row.put("isread", mid.equals(n.getString("sender")) ? 1 : reads.getIntValue(mid));
        row.put("voicestate", n.getIntValue("voicestate"));
        return row;
    }

    /** Dotted version numbers compared part by part. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(num(x, i), num(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int num(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
