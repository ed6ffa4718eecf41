/*
 * Stand-in backend for this project: App B's API (/api/ggshop/member/v3/... and /api/shop/member/v3/...).
 * Token in the request header "token"; GET query or JSON body; upload as multipart field "file".
 * Order status: 0 closed, 1 done, 2 awaiting payment, 3 paid/awaiting merchant, 4 to station, 5 awaiting pickup.
 * Timeline steps (order/status): 0 cancelled, 1 done, 2 submitted, 3 paid, 4 accepted, 5 pickup, 6-9 refund states.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static stubserver.StubServer.err;
import static stubserver.StubServer.num;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.pick;
import static stubserver.StubServer.str;

/**
 * Serves App B's store, goods, login and order paths through a switch on the sub-path, over
 * records held in the shared Db. Paths outside OPEN need a user found from the token header, or
 * they get a 403 error; a path the switch does not match gives null. Before any order/ path runs,
 * unpaid orders older than PAY_WINDOW are closed and restocked, so order state is brought up to
 * date only when an order call arrives. Creating an order takes the stock off at once and returns
 * WeChat pay parameters. Cancelling or expiring an order puts the stock back, and each status
 * change appends a timestamped step to the order's statuses.
 */
final class AppB {
    static final Set<String> OPEN = new HashSet<>(Arrays.asList("vendor/list", "vendor/vendor_round", "vendor/list_presell",
            "vendor/list_burst", "vendor/presell_get", "vendor/burst_get", "user/send_sms", "user/sms_login"));
    static final Set<String> LISTS = new HashSet<>(Arrays.asList("vendor/list", "vendor/vendor_round", "vendor/list_presell",
            "vendor/list_burst", "order/list"));
    /** order/list tab (全部, 待付款, 待取货, 待提货, 售罄) -> order statuses; MineFragment's badges use tabs 1-4 then "done". */
    private static final int[][] TABS = {{0, 1, 2, 3, 4, 5}, {2}, {3, 4}, {5}, {0}, {1}};
    private static final long PAY_WINDOW = 15 * Db.MINUTE;
    /** vendor/list lists the stores within this many metres of the given position, nearest first. */
    private static final long NEARBY = 30000;
    private final Db db;

    AppB(Db db) {
        this.db = db;
    }

    JsonObject serve(String sub, StubServer.Req r) {
        JsonObject me = null;
        if (!OPEN.contains(sub)) {
            Integer uid = db.tokensB.get(r.header("token"));
            me = uid == null ? null : db.find("b_users", "id", uid);
            if (me == null) return err(403, "登录已过期，请重新登录");
        }
        if (sub.startsWith("order/")) expireUnpaid();
        switch (sub) {
            case "vendor/list": return vendorList(r);
            case "vendor/vendor_round": return banners(r);
            case "vendor/list_presell": return goods(r, true);
            case "vendor/list_burst": return goods(r, false);
            case "vendor/presell_get": return goodsDetail(r, true);
            case "vendor/burst_get": return goodsDetail(r, false);
            case "user/send_sms": return sendSms(r);
            case "user/sms_login": return smsLogin(r);
            case "user/detail": return detail(me);
            case "user/logout":
                db.tokensB.remove(r.header("token"));
                return ok("退出登录成功", null);
            case "image/upload": return upload(r, me);
            case "user/update": return update(r, me);
            case "order/create": return create(r, me);
            case "order/list": return orderList(r, me);
            case "order/detail": return orderDetail(r, me);
            case "order/cancel": return cancel(r, me);
            case "order/pay/again": return payAgain(r, me);
            case "order/status": return timeline(r, me);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- stores and goods

    private JsonObject vendorList(StubServer.Req r) {
        double lng, lat;
        try {
            lng = Double.parseDouble(r.str("longitude"));
            lat = Double.parseDouble(r.str("latitude"));
        } catch (NumberFormatException e) {
            return err(1, "缺少定位信息");
        }
        List<JsonObject> stores = new ArrayList<>();
        for (JsonObject st : db.all("stores")) {
            long d = Math.round(metres(lat, lng, st.get("latitude").getAsDouble(), st.get("longitude").getAsDouble()));
            if (d > NEARBY) continue;
            JsonObject o = pick(st, "id", "name", "address", "longitude", "latitude", "logo_path", "tel");
            o.addProperty("distance", d);
            stores.add(o);
        }
        stores.sort((x, y) -> Long.compare(x.get("distance").getAsLong(), y.get("distance").getAsLong()));
        return ok(null, page(stores, r.num("limit", 10), r.num("page", 1)));
    }

    /** Great-circle distance in metres (haversine). */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371008.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JsonObject banners(StubServer.Req r) {
        JsonObject st = db.find("stores", "id", r.str("vendor_id"));
        if (st == null) return err(1, "店铺不存在");
        JsonArray out = new JsonArray();
        for (JsonElement o : st.getAsJsonArray("banners")) out.add(pick(o.getAsJsonObject(), "pic_path"));
        return ok(null, out);
    }

    private JsonObject goods(StubServer.Req r, boolean presell) {
        String vid = r.str("vendor_id");
        if (db.find("stores", "id", vid) == null) return err(1, "店铺不存在");
        String now = Db.now();
        List<JsonObject> l = db.where("products", p -> str(p, "vendor_id").equals(vid) && p.get("presell").getAsBoolean() == presell
                && (!presell || str(p, "end_time").compareTo(now) > 0));
        JsonArray out = new JsonArray();
        for (JsonElement o : page(l, r.num("limit", 0), r.num("page", 1)))
            out.add(pick(o.getAsJsonObject(), "id", "product_name", "real_price", "end_time", "pic_path", "left_inventory", "presell"));
        return ok(null, out);
    }

    private JsonObject goodsDetail(StubServer.Req r, boolean presell) {
        JsonObject p = db.find("products", "id", r.str("id"));
        if (p == null || p.get("presell").getAsBoolean() != presell) return err(1, "商品不存在");
        JsonObject st = db.find("stores", "id", str(p, "vendor_id"));
        JsonObject d = pick(p, "product_name", "vendor_id", "end_time", "presell", "expect_reach_time", "pic_path",
                "left_inventory", "real_price", "description");
        d.add("product_id", p.get("id"));
        d.addProperty("logo_path", str(st, "logo_path"));
        d.addProperty("vendor_name", str(st, "name"));
        d.addProperty("vendor_address", str(st, "address"));
        return ok(null, d);
    }

    // ---------------------------------------------------------------- login and account

    private JsonObject sendSms(StubServer.Req r) {
        String why = db.sendSms(r.str("phone").trim(), "b_" + (r.has("code_type") ? r.str("code_type") : "login"));
        return why == null ? ok("验证码已发送", null) : err(1, why);
    }

    private JsonObject smsLogin(StubServer.Req r) {
        String phone = r.str("phone").trim();
        if (!StubServer.phoneOk(phone)) return err(1, "手机号格式不正确");
        if (!db.checkSms(phone, "b_login", r.str("sms_code"))) return err(1, "验证码错误或已过期");
        JsonObject u = db.find("b_users", "tel", phone);
        if (u == null) {
            u = new JsonObject();
            u.addProperty("tel", phone);
            u.addProperty("nick_name", "用户" + phone.substring(7));
            u.addProperty("profile_photo", "");
            db.insert("b_users", "id", u);
        }
        JsonObject d = new JsonObject();
        d.addProperty("token", db.newToken(db.tokensB, u.get("id").getAsInt()));
        return ok("登录成功", d);
    }

    private JsonObject detail(JsonObject me) {
        JsonObject d = pick(me, "profile_photo", "nick_name", "tel");
        JsonArray nums = new JsonArray();
        for (int t = 1; t < TABS.length; t++) nums.add(mine(me, TABS[t]).size());
        d.add("order_nums", nums);
        return ok(null, d);
    }

    private JsonObject upload(StubServer.Req r, JsonObject me) {
        StubServer.Part f = r.file("file");
        if (f == null || f.data.length == 0) return err(1, "没有收到图片");
        String ext = f.filename.toLowerCase().matches(".*\\.jpe?g") ? ".jpg" : ".png";
        String path = "upload/avatar_" + me.get("id").getAsInt() + "_" + System.currentTimeMillis() + ext;
        db.files.put(path, f.data);
        JsonObject d = new JsonObject();
        d.addProperty("image_url", path);
        return ok("上传成功", d);
    }

    private JsonObject update(StubServer.Req r, JsonObject me) {
        boolean any = false;
        if (r.has("nick_name")) {
            String nick = r.str("nick_name").trim();
            if (nick.isEmpty() || nick.length() > 15) return err(1, "昵称应为1到15个字");
            me.addProperty("nick_name", nick);
            any = true;
        }
        if (r.has("profile_photo")) {
            if (r.str("profile_photo").trim().isEmpty()) return err(1, "头像不能为空");
            me.addProperty("profile_photo", r.str("profile_photo").trim());
            any = true;
        }
        return any ? ok("修改成功", null) : err(1, "没有要修改的内容");
    }

    // ---------------------------------------------------------------- orders

    private List<JsonObject> mine(JsonObject me, int[] statuses) {
        int uid = me.get("id").getAsInt();
        List<JsonObject> l = db.where("b_orders", o -> o.get("user_id").getAsInt() == uid && in(o.get("status").getAsInt(), statuses));
        l.sort((x, y) -> str(y, "pay_time").compareTo(str(x, "pay_time")) != 0 ? str(y, "pay_time").compareTo(str(x, "pay_time"))
                : y.get("id").getAsInt() - x.get("id").getAsInt());
        return l;
    }

    private static boolean in(int v, int[] set) {
        for (int x : set) if (x == v) return true;
        return false;
    }

    private JsonObject order(JsonObject me, String id) {
        JsonObject o = db.find("b_orders", "id", id);
        return o != null && o.get("user_id").getAsInt() == me.get("id").getAsInt() ? o : null;
    }

    private static void step(JsonObject o, int status) {
        JsonObject st = new JsonObject();
        st.addProperty("time", Db.now());
        st.addProperty("status", status);
        o.getAsJsonArray("statuses").add(st);
    }

    private void restock(JsonObject o) {
        JsonObject p = db.find("products", "id", str(o, "product_id"));
        if (p != null) p.addProperty("left_inventory", num(p, "left_inventory", 0) + num(o, "qty", 1));
    }

    /** Unpaid orders past the 15-minute window are closed and their goods go back on the shelf. */
    private void expireUnpaid() {
        long now = System.currentTimeMillis();
        for (JsonObject o : db.where("b_orders", x -> x.get("status").getAsInt() == 2 && now - Db.millis(str(x, "pay_time")) > PAY_WINDOW)) {
            o.addProperty("status", 0);
            o.addProperty("close_type", 3);
            step(o, 0);
            restock(o);
        }
    }

    private JsonObject create(StubServer.Req r, JsonObject me) {
        JsonObject st = db.find("stores", "id", r.str("vendor_id"));
        JsonObject p = db.find("products", "id", r.str("id"));
        if (st == null) return err(1, "店铺不存在");
        if (p == null || !str(p, "vendor_id").equals(str(st, "id"))) return err(1, "商品不存在");
        int qty = r.num("qty", 1);
        boolean presell = p.get("presell").getAsBoolean();
        if (qty < 1) return err(1, "购买数量不正确");
        if (presell && str(p, "end_time").compareTo(Db.now()) <= 0) return err(1, "预售已结束");
        if (num(p, "left_inventory", 0) < qty) return err(1, presell ? "预售数量不足" : "库存不足");
        if (r.str("description").length() > 50) return err(1, "备注信息应少于50字");
        p.addProperty("left_inventory", num(p, "left_inventory", 0) - qty);
        JsonObject o = new JsonObject();
        o.addProperty("user_id", me.get("id").getAsInt());
        db.insert("b_orders", "id", o);
        int id = o.get("id").getAsInt();
        o.addProperty("order_no", "GG" + Db.now().replaceAll("\\D", "") + String.format("%04d", id));
        o.add("vendor_id", st.get("id"));
        o.addProperty("vendor_name", str(st, "name"));
        o.addProperty("logo_path", str(st, "logo_path"));
        o.addProperty("address", str(st, "address"));
        o.addProperty("tel", str(st, "tel"));
        o.add("product_id", p.get("id"));
        o.addProperty("product_name", str(p, "product_name"));
        o.addProperty("presell", presell);
        o.addProperty("expect_reach_time", presell ? str(p, "expect_reach_time") : Db.day(0, "18:00:00"));
        o.addProperty("qty", qty);
        o.addProperty("subtotal", num(p, "real_price", 0) * qty);
        o.addProperty("description", r.str("description"));
        o.addProperty("pay_time", Db.now());
        o.addProperty("status", 2);
        o.addProperty("close_type", 0);
        o.addProperty("refund_status", "0");
        o.addProperty("code", "qrcode/" + str(o, "order_no") + ".png");
        o.add("statuses", new JsonArray());
        step(o, 2);
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        d.addProperty("order_no", str(o, "order_no"));
        d.add("hash_result", payParams(o));
        return ok("下单成功，请尽快支付", d);
    }

    /** WeChat app-pay parameters for the order, signed the way WeChat signs them (MD5 over the sorted pairs + key). */
    private JsonObject payParams(JsonObject o) {
        JsonObject cfg = db.root.getAsJsonObject("wechat_pay");
        // The prepay id is made up here from the current time and a nonce. WeChat issues prepay
        // ids only through its own unified-order API, so it would not recognise one built this
        // way, although the sign below follows WeChat's own scheme.
        String prepay = "wx" + Db.now().replaceAll("\\D", "") + db.nonce(8);
        o.addProperty("prepayid", prepay);
        Map<String, String> p = new TreeMap<>();
        p.put("appid", str(cfg, "appid"));
        p.put("partnerid", str(cfg, "partnerid"));
        p.put("prepayid", prepay);
        p.put("package", "Sign=WXPay");
        p.put("noncestr", db.nonce(16));
        p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder sb = new StringBuilder();
        JsonObject out = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            out.addProperty(e.getKey(), e.getValue());
        }
        out.addProperty("sign", Db.md5(sb + "key=" + str(cfg, "key")).toUpperCase());
        return out;
    }

    private JsonObject orderList(StubServer.Req r, JsonObject me) {
        int tab = r.num("status", 0);
        if (tab < 0 || tab > 4) return err(1, "订单状态不正确");
        JsonArray out = new JsonArray();
        for (JsonElement o : page(mine(me, TABS[tab]), r.num("limit", 10), r.num("page", 1)))
            out.add(pick(o.getAsJsonObject(), "id", "logo_path", "vendor_name", "presell", "expect_reach_time", "product_name",
                    "subtotal", "status", "close_type", "refund_status", "product_id", "tel", "order_no", "pay_time"));
        return ok(null, out);
    }

    private JsonObject orderDetail(StubServer.Req r, JsonObject me) {
        JsonObject o = order(me, r.str("id"));
        if (o == null) return err(1, "订单不存在");
        JsonObject d = pick(o, "id", "logo_path", "vendor_name", "presell", "product_name", "subtotal", "address", "order_no",
                "pay_time", "description", "status", "close_type", "refund_status", "code", "product_id", "tel", "expect_reach_time");
        d.add("order_id", o.get("id"));
        return ok(null, d);
    }

    private JsonObject cancel(StubServer.Req r, JsonObject me) {
        JsonObject o = order(me, r.str("id"));
        if (o == null) return err(1, "订单不存在");
        int st = o.get("status").getAsInt();
        if (st != 2 && st != 3) return err(1, "当前订单不能取消");
        o.addProperty("status", 0);
        step(o, 0);
        if (st == 2) {
            o.addProperty("close_type", 3);
        } else {
            o.addProperty("close_type", 1);
            o.addProperty("refund_status", "2");
            step(o, 7);
        }
        restock(o);
        return ok(st == 2 ? "订单已取消" : "订单已取消，退款处理中", null);
    }

    private JsonObject payAgain(StubServer.Req r, JsonObject me) {
        JsonObject o = order(me, r.str("order_id"));
        if (o == null) return err(1, "订单不存在");
        if (o.get("status").getAsInt() != 2) return err(1, o.get("status").getAsInt() == 0 ? "订单已关闭" : "订单已支付");
        JsonObject d = new JsonObject();
        d.add("id", o.get("id"));
        d.add("hash_result", payParams(o));
        return ok(null, d);
    }

    private JsonObject timeline(StubServer.Req r, JsonObject me) {
        JsonObject o = order(me, r.str("order_id"));
        if (o == null) return err(1, "订单不存在");
        JsonObject d = pick(o, "order_no", "presell", "statuses");
        d.add("pay_amount", o.get("subtotal"));
        return ok(null, d);
    }
}
