package com.vallavan.vallavan.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import static com.vallavan.vallavan.server.ParkApi.pick;
import static com.vallavan.vallavan.server.ParkApi.with;
import static com.vallavan.vallavan.server.StubServer.Fail;
import static com.vallavan.vallavan.server.StubServer.Kind.ERR;
import static com.vallavan.vallavan.server.StubServer.Kind.RES;
import static com.vallavan.vallavan.server.StubServer.Req;

/** Patrol tasks and records (patrolreq), feedback (repair, complaint, patrol problem), GPS positions. */
final class PatrolApi {

    private static final String[] STATES = {"", "待办", "正在进行", "已结束"};

    static void register(StubServer s) {
        String service = "api.patrol-service.example";

        // patrolreq: the action is the last path segment of the method field, whatever its spelling.
        s.on(ERR, true, r -> {
            String method = r.need("method");
            String p = r.p.get("params");
            JSONObject params = p == null || p.trim().isEmpty() ? new JSONObject() : JSON.parseObject(p);
            switch (method.substring(method.lastIndexOf('/') + 1)) {
                case "getTasksByPage": return tasks(s, r, params);
                case "patrollinginfologs": return feedbacks(s, r, params);
                case "getTaskInfo": return taskInfo(s, params);
                case "addTaskRecord": return addRecord(s, params);
                case "savealarmlog": {
                    JSONObject log = pick(params, "alarmdate", "linkman", "alarmtype");
                    log.put("managerid", r.mid());
                    s.rows("alarmlogs").add(log);
                    return new JSONObject();
                }
                case "getLinkMan": return s.state.getJSONObject("linkman").clone();
                case "saveproblemlog": {
                    String info = params.getString("probleminfo");
                    if (info == null) throw new Fail(-1, "参数错误：缺少probleminfo");
                    feedback(s, r, 2, info, params.getString("imgids"), params.getString("voiceids"));
                    return new JSONObject();
                }
                default: throw new Fail(-1, "未知的方法：" + method);
            }
        }, "api.patrol.example/patrolsystem/patrolreq", service + "/patrolsystem/patrolreq");

        s.on(ERR, true, r -> {
            for (String url : StubServer.split(r.need("urls"))) {
                JSONObject f = s.find("files", "url", url);
                // the app discards every upload when its feedback screen closes, a submitted report's too
                boolean kept = false;
                for (JSONObject fb : s.rows("feedbacks")) {
                    kept |= f != null && StubServer.split(fb.getString("picids") + "," + fb.getString("voiceids")).contains(f.getString("id"));
                }
                if (f != null && !kept) f.put("deleted", 1);
                for (JSONObject rec : s.rows("records")) {
                    List<String> pics = StubServer.split(rec.getString("patrollingpics"));
                    if (pics.remove(url)) rec.put("patrollingpics", String.join(",", pics));
                }
            }
            return new JSONObject();
        }, "api.patrol.example/resources/saveResourceToDeal", service + "/resources/saveResourceToDeal");

        s.on(ERR, true, r -> {
            String typeid = r.need("typeid"), phone = r.need("phone");
            JSONObject f = feedback(s, r, 0, r.need("feedback"), r.p.get("picids"), r.p.get("voiceids"));
            f.put("typeid", typeid);
            f.put("phone", phone);
            return new JSONObject();
        }, service + "/reserve/addvoicereserve");

        s.on(ERR, true, r -> {
            String propertyid = r.need("propertyid");
            JSONObject f = feedback(s, r, 1, r.need("content"), r.p.get("picids"), r.p.get("voiceids"));
            f.put("propertyid", propertyid);
            return new JSONObject();
        }, service + "/complaint/addvoicecomplaint");

        s.on(ERR, true, r -> with("list", s.state.getJSONArray("reservetypes")), service + "/reservetype/getpatrollingreservetype");
        s.on(ERR, true, r -> with("list", s.state.getJSONArray("properties")), service + "/property/getpatrollingcomproperty");

        s.on(RES, false, r -> {
            for (Object o : JSON.parseArray(r.need("info"))) s.rows("positions").add((JSONObject) o);
            return new JSONObject();
        }, "server.example/patrol/api/position.html");
    }

    /** getTasksByPage: the token's tasks, by state (0 = all) and by days back (1 today, 2 three days, 3 a week). */
    private static JSONObject tasks(StubServer s, Req r, JSONObject params) {
        int state = params.getIntValue("taskstate"), cycle = params.getIntValue("taskcycle");
        LocalDateTime to = LocalDate.now().plusDays(1).atStartOfDay();
        LocalDateTime from = to.minusDays(cycle == 3 ? 7 : cycle == 2 ? 3 : 1);
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject t : s.rows("tasks")) {
            if (!r.mid().equals(t.getString("jobid")) || state != 0 && t.getIntValue("taskstate") != state) continue;
            LocalDateTime start = LocalDateTime.parse(t.getString("taskstartdate"), StubServer.TIME);
            LocalDateTime end = LocalDateTime.parse(t.getString("taskenddate"), StubServer.TIME);
            if (start.isBefore(to) && !end.isBefore(from)) all.add(t);
        }
        StubServer.newestFirst(all, "taskstartdate");
        List<JSONObject> rows = StubServer.page(all, params.getIntValue("page"), 10);
        if (rows.isEmpty()) throw new Fail(99999, "暂无数据");
        JSONArray list = new JSONArray();
        for (JSONObject t : rows) list.add(task(s, t));
        JSONObject out = NoticeApi.paged(list, all.size(), 10);
        out.put("phone", s.state.getJSONObject("linkman").getString("phone"));
        return out;
    }

    private static JSONObject task(StubServer s, JSONObject t) {
        JSONObject out = t.clone();
        JSONObject route = s.find("routes", "id", t.getString("routeid"));
        out.put("routename", route.getString("name"));
        out.put("locations", route.getJSONArray("locations").size());
        out.put("tasktime", t.getString("taskstartdate").substring(11) + "-" + t.getString("taskenddate").substring(11));
        out.put("taskstatename", STATES[t.getIntValue("taskstate")]);
        out.put("timestamp", StubServer.millis(t.getString("taskstartdate")));
        out.put("createtime", StubServer.millis(t.getString("createtime")));
        out.put("currenttime", StubServer.now());
        return out;
    }

    /** getTaskInfo: the task with one row per location of its route, joined with the records. */
    private static JSONObject taskInfo(StubServer s, JSONObject params) {
        JSONObject t = s.must("tasks", "id", params.getString("id"), "任务不存在");
        JSONObject out = task(s, t);
        out.put("locationcount", out.get("locations"));
        JSONArray list = new JSONArray();
        for (Object o : s.find("routes", "id", t.getString("routeid")).getJSONArray("locations")) {
            JSONObject loc = (JSONObject) o, rec = record(s, t.getString("id"), loc.getString("locationid"));
            JSONObject row = pick(loc, "locationid", "location", "latitude", "longitude");
            int done = rec == null ? 0 : rec.getIntValue("locationstate");
            row.put("locationstate", done);
            row.put("locationstatename", done == 1 ? "正常" : "未巡更");
            row.put("patrollingpics", rec == null ? "" : rec.getString("patrollingpics"));
            row.put("sorttime", rec == null ? "" : rec.getString("sorttime"));
            row.put("createtime", rec == null ? "" : rec.getString("createtime"));
            list.add(row);
        }
        out.put("list", list);
        return out;
    }

    /** addTaskRecord: appends the photo URL to the location's record; a first record counts the location done. */
    private static JSONObject addRecord(StubServer s, JSONObject params) {
        JSONObject t = s.must("tasks", "id", params.getString("taskid"), "任务不存在");
        String locationid = params.getString("locationid");
        boolean onRoute = false;
        for (Object o : s.find("routes", "id", t.getString("routeid")).getJSONArray("locations")) {
            onRoute |= ((JSONObject) o).getString("locationid").equals(locationid);
        }
        if (!onRoute) throw new Fail(1, "巡更点不存在");
        JSONObject rec = record(s, t.getString("id"), locationid);
        if (rec == null) {
            rec = new JSONObject();
            rec.put("taskid", t.getString("id"));
            rec.put("locationid", locationid);
            rec.put("patrollingpics", "");
            s.rows("records").add(rec);
            t.put("completedcount", t.getIntValue("completedcount") + 1);
            t.put("normalcount", t.getIntValue("normalcount") + 1);
            if (t.getIntValue("taskstate") == 1) t.put("taskstate", 2);
        }
        List<String> pics = StubServer.split(rec.getString("patrollingpics"));
        pics.addAll(StubServer.split(params.getString("patrollingpics")));
        rec.put("patrollingpics", String.join(",", pics));
        rec.put("locationstate", 1);
        rec.put("sorttime", params.getString("sorttime"));
        rec.put("createtime", StubServer.now());
        return with("createtime", rec.getString("createtime"));
    }

    private static JSONObject record(StubServer s, String taskid, String locationid) {
        for (JSONObject rec : s.rows("records")) {
            if (taskid.equals(rec.getString("taskid")) && locationid.equals(rec.getString("locationid"))) return rec;
        }
        return null;
    }

    /** patrollinginfologs: the manager's feedback, newest first, rows per page as asked. */
    private static JSONObject feedbacks(StubServer s, Req r, JSONObject params) {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject f : s.rows("feedbacks")) if (r.mid().equals(f.getString("managerid"))) all.add(f);
        StubServer.newestFirst(all, "feedbackdate");
        int rows = params.getIntValue("rows") > 0 ? params.getIntValue("rows") : 20;
        List<JSONObject> page = StubServer.page(all, params.getIntValue("page"), rows);
        if (page.isEmpty()) throw new Fail(99999, "暂无数据");
        JSONArray list = new JSONArray();
        for (JSONObject f : page) {
            JSONObject row = pick(f, "id", "feedbacktype", "feedbackinfo", "feedbackdate", "voiceids");
            row.put("propertyid", f.getIntValue("feedbacktype") == 1 ? f.get("propertyid") : f.get("typeid"));
            List<String> urls = new ArrayList<>();
            for (JSONObject pic : s.liveFiles(f.getString("picids"))) urls.add(pic.getString("url"));
            row.put("imgurls", String.join(",", urls));
            JSONArray voices = new JSONArray();
            for (JSONObject v : s.liveFiles(f.getString("voiceids"))) {
                JSONObject voice = new JSONObject();
                voice.put("voiceurl", v.getString("url"));
                voice.put("duration", v.getIntValue("duration"));
                voices.add(voice);
            }
            row.put("voicelist", voices);
            row.put("shareUrl", s.base() + "/pages/share.html?id=" + f.getString("id"));
            list.add(row);
        }
        return NoticeApi.paged(list, all.size(), rows);
    }

    private static JSONObject feedback(StubServer s, Req r, int type, String info, String picids, String voiceids) {
        JSONObject f = new JSONObject();
        f.put("id", s.nextId("fb"));
        f.put("managerid", r.mid());
        f.put("communityid", r.cid());
        f.put("feedbacktype", type);
        f.put("feedbackinfo", info);
        f.put("feedbackdate", StubServer.now());
        f.put("picids", picids == null ? "" : picids);
        f.put("voiceids", voiceids == null ? "" : voiceids);
        f.put("handled", 0);
        s.rows("feedbacks").add(f);
        return f;
    }
}
