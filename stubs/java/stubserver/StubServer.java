/*
 * Stand-in backend for this project, written for it: one small loopback HTTP server (JDK HttpServer + Gson) that
 * serves both apps. App A lives under /api/tiptop/v1/ (AppA), App B under /api/ggshop/member/v3/ and
 * /api/shop/member/v3/ (AppB). State is in memory, seeded from stubs/data/seed.json (or -Dstubserver.seed=PATH).
 * Every reply is JSON {code, msg, data}; code 0 = ok, 403 = token missing or unknown.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final String A_PREFIX = "/api/tiptop/v1/";
    private static final String[] B_PREFIXES = {"/api/ggshop/member/v3/", "/api/shop/member/v3/"};

    private final HttpServer http;
    private final ExecutorService pool;
    final Db db;
    private final AppA appA;
    private final AppB appB;
    private final boolean verbose = Boolean.getBoolean("stubserver.verbose");

    private StubServer(int port, Db db) throws IOException {
        this.db = db;
        this.appA = new AppA(db);
        this.appB = new AppB(db);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port), seeded afresh from the seed file. */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port, Db.load(System.getProperty("stubserver.seed", "stubs/data/seed.json")));
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code made for this phone (any purpose), as the person would read it; null if none. */
    public String lastSmsCode(String phone) {
        synchronized (db) {
            return db.lastCode.get(phone);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
        System.out.println("Stub server running at " + s.baseUrl());
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void exchange(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex, read(ex.getRequestBody()));
            String path = r.path;
            if (path.startsWith(A_PREFIX)) {
                api(ex, r, path.substring(A_PREFIX.length()), true);
                return;
            }
            for (String p : B_PREFIXES) {
                if (path.startsWith(p)) {
                    api(ex, r, path.substring(p.length()), false);
                    return;
                }
            }
            staticFile(ex, r);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(err(500, "服务器错误: " + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, Req r, String sub, boolean isAppA) throws IOException {
        JsonObject reply;
        synchronized (db) {
            reply = isAppA ? appA.serve(sub, r) : appB.serve(sub, r);
        }
        int status = 200;
        if (reply == null) {
            reply = err(404, "接口不存在: " + r.path);
            status = 404;
        }
        if (!reply.has("data")) {
            boolean list = isAppA ? AppA.LISTS.contains(sub) : AppB.LISTS.contains(sub);
            reply.add("data", list ? new JsonArray() : new JsonObject());
        }
        for (Map.Entry<String, String> h : r.outHeaders.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        if (verbose) System.out.println(r.method + " " + r.path + " -> " + reply.get("code"));
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** Uploaded files, pages made from the data, and placeholder pictures for the seed's image paths. */
    private void staticFile(HttpExchange ex, Req r) throws IOException {
        String key = r.path.replaceFirst("^/+", "").replaceFirst("^static/(ggshop|shop)/v3/", "");
        String html = null;
        byte[] apk = null;
        synchronized (db) {
            byte[] f = db.files.get(key);
            if (f != null) {
                send(ex, 200, key.endsWith(".jpg") || key.endsWith(".jpeg") ? "image/jpeg" : "image/png", f);
                return;
            }
            if (key.equals("articleDetail")) html = db.page("news", r.str("nid"), "abstract");
            else if (key.equals("noticeDetail")) html = db.page("notices", r.str("id"), "desc");
            else if (key.equals("activityDetail")) html = db.page("activities", r.str("id"), "desc");
            else if (key.equals("about")) html = "<html><body><h3>关于我们</h3><p>版本 " + r.str("version") + "</p></body></html>";
            JsonObject v = db.find("versions", "update_url", key);
            if (v != null) apk = apk(str(v, "version_number"));
        }
        if (apk != null) {
            send(ex, 200, "application/vnd.android.package-archive", apk);
        } else if (html != null) {
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else if (key.matches("(?i).+\\.(png|jpe?g)")) {
            send(ex, 200, "image/png", png(240, 160, 0x404040 | (key.hashCode() & 0xBFBFBF)));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The installer package at a version's update_url: a small zip (as an APK is) holding its version name. */
    static byte[] apk(String version) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write(version.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    /** A solid-colour PNG, encoded by hand (no AWT). */
    static byte[] png(int w, int h, int rgb) {
        byte[] rows = new byte[h * (w * 3 + 1)];
        for (int y = 0, p = 0; y < h; y++) {
            rows[p++] = 0;
            for (int x = 0; x < w; x++) {
                rows[p++] = (byte) (rgb >> 16);
                rows[p++] = (byte) (rgb >> 8);
                rows[p++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(rows);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", new byte[]{(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        int n = data.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n}, 0, 4);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t, 0, 4);
        out.write(data, 0, n);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c}, 0, 4);
    }

    // ---------------------------------------------------------------- envelope and paging helpers

    static JsonObject ok(String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", msg == null ? "成功" : msg);
        if (data != null) o.add("data", data);
        return o;
    }

    static JsonObject err(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    /** One page (1-based) of the list; a limit of 0 or less means the whole list. */
    static JsonArray page(List<JsonObject> items, int limit, int page) {
        JsonArray out = new JsonArray();
        if (limit <= 0) limit = Integer.MAX_VALUE;
        long from = (long) (Math.max(page, 1) - 1) * limit;
        for (long i = from; i < items.size() && i < from + limit; i++) out.add(items.get((int) i));
        return out;
    }

    /** A copy of the object holding only the named keys (absent keys become ""). */
    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, src.has(k) && !src.get(k).isJsonNull() ? src.get(k).deepCopy() : new com.google.gson.JsonPrimitive(""));
        return o;
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? (o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : o.get(k).toString()) : "";
    }

    static int num(JsonObject o, String k, int def) {
        try {
            return Integer.parseInt(str(o, k).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static boolean phoneOk(String p) {
        return p != null && p.matches("1\\d{10}");
    }

    // ---------------------------------------------------------------- one request

    /** A parsed request: query, JSON (or form) body, multipart parts, headers; outHeaders go on the reply. */
    static final class Req {
        final String method, path, host;
        final Headers headers;
        final Map<String, String> query = new LinkedHashMap<>();
        JsonObject body = new JsonObject();
        final List<Part> parts = new ArrayList<>();
        final Map<String, String> outHeaders = new LinkedHashMap<>();

        Req(HttpExchange ex, byte[] raw) {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            headers = ex.getRequestHeaders();
            String h = headers.getFirst("Host");
            host = h != null ? h : "127.0.0.1:" + ex.getLocalAddress().getPort();
            form(ex.getRequestURI().getRawQuery(), query);
            String type = String.valueOf(headers.getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                multipart(raw, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            } else if (raw.length > 0) {
                String text = new String(raw, StandardCharsets.UTF_8).trim();
                try {
                    JsonElement e = new JsonParser().parse(text);
                    if (e.isJsonObject()) body = e.getAsJsonObject();
                } catch (RuntimeException notJson) {
                    Map<String, String> f = new LinkedHashMap<>();
                    form(text, f);
                    for (Map.Entry<String, String> en : f.entrySet()) body.addProperty(en.getKey(), en.getValue());
                }
            }
        }

        private static void form(String s, Map<String, String> into) {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                try {
                    into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException | IllegalArgumentException ignored) {
                }
            }
        }

        private void multipart(byte[] raw, String boundary) {
            byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(raw, sep, 0);
            while (at >= 0) {
                int start = at + sep.length + 2;
                int next = indexOf(raw, sep, start);
                if (next < 0 || start >= raw.length) break;
                int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd > 0 && headEnd < next) {
                    String head = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
                    Part p = new Part();
                    p.name = head.replaceFirst("(?s).*\\bname=\"([^\"]*)\".*", "$1");
                    p.filename = head.contains("filename=\"") ? head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1") : null;
                    int end = next - 2;
                    p.data = java.util.Arrays.copyOfRange(raw, headEnd + 4, Math.max(end, headEnd + 4));
                    if (p.filename == null) body.addProperty(p.name, new String(p.data, StandardCharsets.UTF_8));
                    parts.add(p);
                }
                at = next;
            }
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
                return i;
            }
            return -1;
        }

        String header(String name) {
            String v = headers.getFirst(name);
            return v == null ? "" : v.replaceFirst("(?i)^Bearer\\s+", "").trim();
        }

        /** The body's data object ({opr, data} requests), or an empty object. */
        JsonObject data() {
            return body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : new JsonObject();
        }

        /** cond at top level or inside data. */
        JsonObject cond() {
            if (body.has("cond") && body.get("cond").isJsonObject()) return body.getAsJsonObject("cond");
            JsonObject d = data();
            return d.has("cond") && d.get("cond").isJsonObject() ? d.getAsJsonObject("cond") : new JsonObject();
        }

        /** A value from the body, then body.data, then the query; "" when absent. */
        String str(String k) {
            if (body.has(k)) return StubServer.str(body, k);
            JsonObject d = data();
            if (d.has(k)) return StubServer.str(d, k);
            return query.containsKey(k) ? query.get(k) : "";
        }

        boolean has(String k) {
            return body.has(k) || data().has(k) || query.containsKey(k);
        }

        int num(String k, int def) {
            try {
                return Integer.parseInt(str(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        Part file(String field) {
            for (Part p : parts) if (p.filename != null && p.name.equals(field)) return p;
            return null;
        }
    }

    static final class Part {
        String name, filename;
        byte[] data;
    }
}
