/*
 * Stands in for the app's back-end servers, which cannot be reached here: the login and notice
 * service, the platform notices, the patrol, parking, gate and lift-Bluetooth services, the
 * feedback services and the file store. It holds real state, seeded from stubs/server/seed.json,
 * and computes every answer from it.
 *
 * The app's setting (system property vallavan.server) sends scheme://host[:port]/path?query to
 * <base>/host[:port]/path?query, so requests are routed on host (port dropped) and path. Uploaded
 * and seeded files are served back at <base>/files/<id>, static pages at their seeded paths.
 */
package com.vallavan.vallavan.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /** How an endpoint writes its code and message: errcode/errmsg, errcode/errormsg, result as text or as int. */
    enum Kind {
        ERR("errcode", "errmsg", true), ERR2("errcode", "errormsg", true),
        RES("result", "errormsg", false), RESINT("result", "errormsg", true);

        final String code, msg;
        final boolean number;

        Kind(String code, String msg, boolean number) {
            this.code = code;
            this.msg = msg;
            this.number = number;
        }

        Object value(int c) {
            return number ? (Object) c : String.valueOf(c);
        }
    }

    interface Api {
        JSONObject call(Req r) throws Exception;
    }

    /** An app-level error: answered as 200 with the endpoint's code and message keys. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final class Part {
        String filename;
        byte[] data;
    }

    static final class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, List<Part>> files = new HashMap<>();
        JSONObject acct;

        String mid() {
            return acct.getString("managerid");
        }

        String cid() {
            return acct.getString("communityid");
        }

        String need(String k) {
            String v = p.get(k);
            if (v == null) throw new Fail(-1, "参数错误：缺少" + k);
            return v;
        }

        int needInt(String k) {
            try {
                return Integer.parseInt(need(k).trim());
            } catch (NumberFormatException e) {
                throw new Fail(-1, "参数错误：" + k);
            }
        }

        int intOr(String k, int def) {
            return p.containsKey(k) ? needInt(k) : def;
        }

        List<Part> files(String k) {
            return files.getOrDefault(k, Collections.emptyList());
        }
    }

    private static final class Route {
        final Kind kind;
        final boolean token;
        final Api api;

        Route(Kind kind, boolean token, Api api) {
            this.kind = kind;
            this.token = token;
            this.api = api;
        }
    }

    private final HttpServer http;
    private final String base;
    final JSONObject state;
    private final Map<String, byte[]> blobs = new HashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        state = loadSeed();
        for (JSONObject f : rows("files")) {
            byte[] data = "voice".equals(f.getString("kind")) ? wav(f.getIntValue("duration"))
                    : png(Integer.parseInt(f.getString("color"), 16));
            blobs.put(f.getString("id"), data);
            f.put("url", base + "/files/" + f.getString("id"));
            f.put("type", "voice".equals(f.getString("kind")) ? "audio/wav" : "image/png");
        }
        NoticeApi.register(this);
        ParkApi.register(this);
        PatrolApi.register(this);
        http.createContext("/", this::serve);
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.http.start();
        return s;
    }

    public String base() {
        return base;
    }

    /** The live state, for tests that look at what a request stored. Lock on it while reading. */
    public JSONObject state() {
        return state;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println(s.base());
    }

    /** Reads the seed, with ${base} as this server's base and ${N} as now plus N minutes. */
    private JSONObject loadSeed() throws IOException {
        Path path = Paths.get("stubs/server/seed.json");
        String text;
        if (Files.exists(path)) {
            text = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        } else {
            try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
                if (in == null) throw new IOException("seed.json not found (start from the project's root)");
                text = new String(readAll(in), StandardCharsets.UTF_8);
            }
        }
        text = text.replace("${base}", base);
        LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
        Matcher m = Pattern.compile("\\$\\{([+-]?\\d+)\\}").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, now.plusMinutes(Long.parseLong(m.group(1))).format(TIME));
        }
        m.appendTail(sb);
        return JSON.parseObject(sb.toString());
    }

    void on(Kind kind, boolean token, Api api, String... keys) {
        for (String k : keys) routes.put(k, new Route(kind, token, api));
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/files/")) {
                String id = path.substring(7);
                JSONObject f = find("files", "id", id);
                if (f == null || f.getIntValue("deleted") == 1) {
                    reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(ex, 200, f.getString("type"), blobs.get(id));
                }
                return;
            }
            String page = state.getJSONObject("pages").getString(path);
            if (page != null) {
                reply(ex, 200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            int slash = path.indexOf('/', 1);
            String host = slash < 0 ? "" : path.substring(1, slash).replaceFirst(":\\d+$", "");
            Route route = slash < 0 ? null : routes.get(host + path.substring(slash));
            if (route == null) {
                reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req r = parse(ex);
            JSONObject out;
            synchronized (state) {
                try {
                    if (route.token) {
                        String mid = state.getJSONObject("tokens").getString(r.p.get("token"));
                        r.acct = mid == null ? null : find("accounts", "managerid", mid);
                        if (r.acct == null) throw new Fail(10000, "登录已失效，请重新登录");
                    }
                    out = route.api.call(r);
                    if (!out.containsKey(route.kind.code)) out.put(route.kind.code, route.kind.value(0));
                } catch (Fail f) {
                    out = new JSONObject();
                    out.put(route.kind.code, route.kind.value(f.code));
                    out.put(route.kind.msg, f.getMessage());
                }
            }
            reply(ex, 200, "application/json;charset=UTF-8", out.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query string, then an urlencoded or multipart body (text parts and file parts). */
    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), r);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (m.find()) multipart(body, ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1), r);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), r);
        }
        return r;
    }

    private static void form(String text, Req r) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            r.p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void multipart(byte[] body, byte[] delim, Req r) {
        byte[] gap = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int head = indexOf(body, gap, start);
            if (next < 0 || head < 0 || head > next) break;
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, head + 4, next - 2);
            String name = attr(headers, "name"), filename = attr(headers, "filename");
            if (filename == null) {
                r.p.put(name, new String(data, StandardCharsets.UTF_8));
            } else {
                Part part = new Part();
                part.filename = filename;
                part.data = data;
                r.files.computeIfAbsent(name, k -> new ArrayList<>()).add(part);
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- shared helpers for the endpoint handlers ----

    @SuppressWarnings("unchecked")
    List<JSONObject> rows(String table) {
        return (List<JSONObject>) (List<?>) state.getJSONArray(table);
    }

    JSONObject find(String table, String key, Object value) {
        for (JSONObject o : rows(table)) if (String.valueOf(value).equals(o.getString(key))) return o;
        return null;
    }

    JSONObject must(String table, String key, Object value, String msg) {
        JSONObject o = find(table, key, value);
        if (o == null) throw new Fail(1, msg);
        return o;
    }

    String nextId(String prefix) {
        int seq = state.getIntValue("seq") + 1;
        state.put("seq", seq);
        return prefix + seq;
    }

    String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** Sorts by a time field, latest first; of equal times the one stored last comes first. */
    static void newestFirst(List<JSONObject> all, String key) {
        Collections.reverse(all);
        all.sort(Comparator.comparing((JSONObject o) -> o.getString(key)).reversed());
    }

    static long millis(String time) {
        return LocalDateTime.parse(time, TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** Rows of a 1-based page; empty past the end. */
    static <T> List<T> page(List<T> all, int page, int size) {
        int from = (page - 1) * size;
        if (page < 1 || from >= all.size()) return Collections.emptyList();
        return all.subList(from, Math.min(all.size(), from + size));
    }

    static List<String> split(String csv) {
        List<String> out = new ArrayList<>();
        if (csv != null) for (String s : csv.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    /** The live (not deleted) files among comma-joined ids. */
    List<JSONObject> liveFiles(String ids) {
        List<JSONObject> out = new ArrayList<>();
        for (String id : split(ids)) {
            JSONObject f = find("files", "id", id);
            if (f != null && f.getIntValue("deleted") == 0) out.add(f);
        }
        return out;
    }

    JSONObject saveFile(Part part, String kind, String owner, int duration) {
        String id = nextId("f");
        blobs.put(id, part.data);
        String type = URLConnection.guessContentTypeFromName(part.filename);
        try {
            if (type == null) type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(part.data));
        } catch (IOException ignored) {
        }
        JSONObject f = new JSONObject();
        f.put("id", id);
        f.put("kind", kind);
        f.put("owner", owner);
        f.put("duration", duration);
        f.put("name", part.filename);
        f.put("type", type == null ? "application/octet-stream" : type);
        f.put("deleted", 0);
        f.put("url", base + "/files/" + id);
        rows("files").add(f);
        return f;
    }

    /** A solid 48x48 PNG of one colour. */
    private static byte[] png(int rgb) throws IOException {
        int w = 48;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < w; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(d, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).array());
        chunk(d, "IDAT", raw.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return b.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** Silence as 8 kHz 16-bit mono WAV. */
    private static byte[] wav(int seconds) {
        int n = seconds * 16000;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.ISO_8859_1)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.ISO_8859_1));
        b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.ISO_8859_1)).putInt(n);
        return b.array();
    }
}
