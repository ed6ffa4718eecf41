/*
 * Stand-in backend for this project: the in-memory state of the stub server (seed data, SMS codes, tokens,
 * uploaded files). All access happens while holding the Db's monitor (see StubServer.api).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Db {
    static final long MINUTE = 60_000L;
    final JsonObject root;
    final Map<String, Integer> tokensA = new HashMap<>(), tokensB = new HashMap<>();   // token -> user id
    final Map<String, String> lastCode = new HashMap<>();                              // phone -> last SMS code
    final Map<String, byte[]> files = new HashMap<>();                                 // stored uploads by path
    final Map<String, Long> verified = new HashMap<>();                                // "what|who" -> valid until
    private final Map<String, String[]> codes = new HashMap<>();                       // phone|purpose -> {code, until, sentAt}
    private final SecureRandom rnd = new SecureRandom();

    private Db(JsonObject root) {
        this.root = root;
    }

    static Db load(String path) throws IOException {
        try (Reader r = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            Db db = new Db(new JsonParser().parse(r).getAsJsonObject());
            // Sale windows in the seed are relative to today, so the shop always has goods on sale.
            for (JsonObject p : db.all("products")) {
                if (p.has("end_in_days")) p.addProperty("end_time", day(p.get("end_in_days").getAsInt(), "20:00:00"));
                if (p.has("reach_in_days")) p.addProperty("expect_reach_time", day(p.get("reach_in_days").getAsInt(), "08:00:00"));
            }
            return db;
        }
    }

    // ---------------------------------------------------------------- collections

    JsonArray arr(String name) {
        if (!root.has(name)) root.add(name, new JsonArray());
        return root.getAsJsonArray(name);
    }

    List<JsonObject> all(String name) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(name)) l.add(e.getAsJsonObject());
        return l;
    }

    List<JsonObject> where(String name, Predicate<JsonObject> p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : all(name)) if (p.test(o)) l.add(o);
        return l;
    }

    /** First record whose key equals the value (compared as text), or null. */
    JsonObject find(String name, String key, Object value) {
        for (JsonObject o : all(name)) if (StubServer.str(o, key).equals(String.valueOf(value))) return o;
        return null;
    }

    /** Adds the record with the next free id (key "id" unless given). */
    JsonObject insert(String name, String idKey, JsonObject o) {
        int max = 0;
        for (JsonObject x : all(name)) max = Math.max(max, StubServer.num(x, idKey, 0));
        o.addProperty(idKey, max + 1);
        arr(name).add(o);
        return o;
    }

    void remove(String name, JsonObject o) {
        arr(name).remove(o);
    }

    // ---------------------------------------------------------------- SMS codes

    /** Makes, keeps and prints a 6-digit code; null when sent, else the reason it was refused. */
    String sendSms(String phone, String purpose) {
        if (!StubServer.phoneOk(phone)) return "手机号格式不正确";
        long now = System.currentTimeMillis();
        String[] old = codes.get(phone + "|" + purpose);
        if (old != null && now - Long.parseLong(old[2]) < MINUTE) return "验证码发送过于频繁，请稍后再试";
        String code = String.format("%06d", rnd.nextInt(1_000_000));
        codes.put(phone + "|" + purpose, new String[]{code, String.valueOf(now + 5 * MINUTE), String.valueOf(now)});
        lastCode.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return null;
    }

    /** Checks a code once: a right, unexpired code is used up. */
    boolean checkSms(String phone, String purpose, String code) {
        String[] c = codes.get(phone + "|" + purpose);
        if (c == null || code == null || !c[0].equals(code.trim()) || System.currentTimeMillis() > Long.parseLong(c[1])) return false;
        codes.remove(phone + "|" + purpose);
        return true;
    }

    void verify(String key) {
        verified.put(key, System.currentTimeMillis() + 10 * MINUTE);
    }

    /** True (once) when the key was verified in the last 10 minutes. */
    boolean takeVerified(String key, boolean consume) {
        Long until = verified.get(key);
        boolean ok = until != null && until >= System.currentTimeMillis();
        if (consume || !ok) verified.remove(key);
        return ok;
    }

    // ---------------------------------------------------------------- tokens, ids, hashing, time

    String newToken(Map<String, Integer> tokens, int userId) {
        byte[] b = new byte[16];
        rnd.nextBytes(b);
        String t = hex(b);
        tokens.put(t, userId);
        return t;
    }

    void dropTokens(Map<String, Integer> tokens, int userId) {
        tokens.values().removeIf(v -> v == userId);
    }

    String nonce(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        return hex(b);
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    static String day(int plusDays, String clock) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " " + clock;
    }

    static long millis(String t) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(t).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    /** A plain HTML page for one record (news article, notice, activity) opened in the apps' WebViews. */
    String page(String coll, String id, String textKey) {
        JsonObject o = find(coll, "id", id);
        if (o == null) return "<html><body><p>内容不存在</p></body></html>";
        return "<html><head><meta charset=\"utf-8\"></head><body><h3>" + esc(StubServer.str(o, "title")) + "</h3><p>"
                + esc(StubServer.str(o, "create_time")) + "</p><p>" + esc(StubServer.str(o, textKey)) + "</p></body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
