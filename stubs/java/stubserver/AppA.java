/*
 * Stand-in backend for this project: App A's API (/api/tiptop/v1/...). Requests are POSTed JSON, mostly
 * {opr, data} or {cond, limit, page}; the token travels in the request header "authorization" and logins return
 * the new token in the response header "authorization". Passwords are stored as the triple-MD5 hex the app sends.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static stubserver.StubServer.err;
import static stubserver.StubServer.num;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.phoneOk;
import static stubserver.StubServer.pick;
import static stubserver.StubServer.str;

/**
 * Serves App A's API paths through a switch on the sub-path. Each handler reads and changes
 * member, address, invoice, order and other records held in the shared Db, and answers with an ok
 * or err object. The member is looked up from the token in the authorization header. On any path
 * outside OPEN, a missing or unknown token gets a 403 error, and a path the switch does not match
 * gives null. Some flows need their calls in order. For a password reset, a modify call carrying
 * the SMS code must come first: it marks the phone verified for the later password call. To change
 * the bound phone, the old phone's code is verified before a code is sent to, or checked on, the
 * new one.
 */
final class AppA {
    static final Set<String> OPEN = new HashSet<>(Arrays.asList("account/sms", "account/sms/login", "account/login",
            "account/password/sms", "account/password"));
    static final Set<String> LISTS = new HashSet<>(Arrays.asList("app/notice/list", "app/activity/list", "product/recommend",
            "app/news/type/list", "app/news/list", "app/operate/list", "app/order/list", "app/balance/list",
            "account/address/operation", "invoice/operation"));
    private static final String[] ADDRESS = {"id", "tag", "detail", "default", "area", "city", "province", "addressee", "tel"};
    private static final String[] INVOICE = {"id", "type", "invoice_name", "tel", "person_address", "email", "company_num"};
    private final Db db;

    AppA(Db db) {
        this.db = db;
    }

    JsonObject serve(String sub, StubServer.Req r) {
        Integer uid = db.tokensA.get(r.header("authorization"));
        JsonObject me = uid == null ? null : db.find("members", "user_id", uid);
        if (me == null && !OPEN.contains(sub)) return err(403, "登录已过期，请重新登录");
        String opr = r.str("opr");
        JsonObject d = r.data();
        switch (sub) {
            case "app/version/list": return version(r, me);
            case "account/sms": {
                String why = db.sendSms(str(d, "account").trim(), "login");
                return why == null ? ok("验证码已发送", null) : err(1, why);
            }
            case "account/sms/login": return smsLogin(r, d);
            case "account/login": {
                JsonObject m = db.find("members", "login_name", str(d, "account").trim());
                if (m == null || str(m, "password").isEmpty() || !str(m, "password").equalsIgnoreCase(str(d, "password")))
                    return err(1, "账号或密码错误");
                return login(r, m, d);
            }
            case "account/logout":
                db.tokensA.remove(r.header("authorization"));
                return ok("已退出登录", null);
            case "account/password/sms": return passwordSms(opr, d, me);
            case "account/password": {
                JsonObject m = db.find("members", "login_name", str(d, "mobile").trim());
                if (m == null) return err(1, "该手机号未注册");
                if (str(d, "password").isEmpty()) return err(1, "密码不能为空");
                if (!db.takeVerified("pw|" + str(m, "login_name"), true)) return err(1, "请先完成短信验证");
                m.addProperty("password", str(d, "password"));
                db.dropTokens(db.tokensA, m.get("user_id").getAsInt());
                return ok("密码设置成功，请重新登录", null);
            }
            case "account/info": return "modify".equals(opr) ? modifyInfo(me, d) : ok(null, info(me));
            case "account/login_name/operation": return loginName(opr, d, me);
            case "account/address/operation": return records(opr, d, me, "addresses", ADDRESS, r);
            case "invoice/operation": return records(opr, d, me, "invoices", INVOICE, r);
            case "uploads": {
                StubServer.Part f = r.file("file");
                if (f == null || f.data.length == 0) return err(1, "没有收到文件");
                String path = "static/upload/avatar_" + me.get("user_id").getAsInt() + "_" + System.currentTimeMillis()
                        + (f.filename.toLowerCase().matches(".*\\.jpe?g") ? ".jpg" : ".png");
                db.files.put(path, f.data);
                JsonObject o = new JsonObject();
                JsonArray urls = new JsonArray();
                urls.add(path);
                o.add("file_url", urls);
                return ok("上传成功", o);
            }
            case "app/notice/list": {
                JsonObject c = r.cond();
                List<JsonObject> l = db.where("notices", x -> (str(c, "message_type").isEmpty() || str(x, "message_type").equals(str(c, "message_type")))
                        && str(x, "title").contains(str(c, "title")));
                return list(l, r, "create_time", "effect_time", "create_time", "title", "pic", "message_type", "id", "desc");
            }
            case "app/activity/list": {
                JsonObject c = r.cond();
                List<JsonObject> l = db.where("activities", x -> (str(c, "status").isEmpty() || str(x, "status").equals(str(c, "status")))
                        && str(x, "title").contains(str(c, "title")));
                l.replaceAll(JsonObject::deepCopy);
                for (JsonObject x : l) if (str(x, "url").isEmpty()) x.addProperty("url", "http://" + r.host + "/activityDetail?id=" + str(x, "id"));
                return list(l, r, "start_time", "enable", "create_time", "end_time", "title", "url", "start_time", "pic", "type", "id", "desc");
            }
            case "product/recommend": return list(db.all("recommend"), r, null, "name", "pic_url", "product_id", "sku_id", "slogan");
            case "app/news/type/list": {
                List<JsonObject> l = db.all("news_types");
                l.sort(Comparator.comparingInt(x -> num(x, "index", 0)));
                return list(l, r, null, "id", "index", "name");
            }
            case "app/news/list": return news(r);
            case "app/operate/list": {
                int userId = me.get("user_id").getAsInt();
                return list(db.where("operates", x -> num(x, "user_id", 0) == userId), r, "create_time", "switch", "effect_time", "create_time", "user_id", "id");
            }
            case "app/order/switch": return orderSwitch(r, me);
            case "app/order/list": return orders(r, me);
            case "app/order/status/modify": return confirmReceipt(r, me);
            case "waybill/list": return waybill(r, me);
            case "app/balance/list": {
                int type = num(r.cond(), "type", 2), userId = me.get("user_id").getAsInt();
                List<JsonObject> l = db.where("balances", x -> num(x, "user_id", 0) == userId
                        && (type == 2 || (type == 0) == Arrays.asList(0, 3, 4).contains(num(x, "record_type", 0))));
                return list(l, r, "record_time", "record_time", "bean_num", "record_type");
            }
            default: return null;
        }
    }

    /** Paged by limit/page (at top level or in data), newest first by sortKey when given, fields picked. */
    private static JsonObject list(List<JsonObject> l, StubServer.Req r, String sortKey, String... keys) {
        if (sortKey != null) l.sort((x, y) -> str(y, sortKey).equals(str(x, sortKey)) ? num(y, "id", 0) - num(x, "id", 0) : str(y, sortKey).compareTo(str(x, sortKey)));
        JsonArray out = new JsonArray();
        for (JsonElement e : page(l, r.num("limit", 10), r.num("page", 1))) out.add(pick(e.getAsJsonObject(), keys));
        return ok(null, out);
    }

    /** The newest version for the platform; one listing login_names is a staged release offered to those accounts only. */
    private JsonObject version(StubServer.Req r, JsonObject me) {
        int platform = r.num("platform", 0);
        JsonObject best = null;
        for (JsonObject v : db.where("versions", x -> num(x, "platform", 0) == platform
                && (!x.has("login_names") || x.getAsJsonArray("login_names").contains(me.get("login_name")))))
            if (best == null || num(v, "version_code", 0) > num(best, "version_code", 0)) best = v;
        if (best == null) return ok("当前没有版本更新信息", new JsonObject());
        JsonObject o = pick(best, "type", "version_number", "update_url", "desc");
        if (!str(o, "update_url").startsWith("http")) o.addProperty("update_url", "http://" + r.host + "/" + str(o, "update_url"));
        return ok(null, o);
    }

    // ---------------------------------------------------------------- account

    private JsonObject smsLogin(StubServer.Req r, JsonObject d) {
        String phone = str(d, "account").trim();
        if (!phoneOk(phone)) return err(1, "手机号格式不正确");
        if (!db.checkSms(phone, "login", str(d, "code"))) return err(1, "验证码错误或已过期");
        JsonObject m = db.find("members", "login_name", phone);
        if (m == null) {
            m = new JsonObject();
            for (String k : new String[]{"password", "name", "sex", "birthday", "avatar"}) m.addProperty(k, k.equals("sex") ? "0" : "");
            for (String k : new String[]{"user_integral", "rest_day", "full_day"}) m.addProperty(k, 0);
            m.addProperty("login_name", phone);
            m.addProperty("tel", phone);
            m.addProperty("nick_name", "用户" + phone.substring(7));
            db.insert("members", "user_id", m);
        }
        return login(r, m, d);
    }

    private JsonObject login(StubServer.Req r, JsonObject m, JsonObject d) {
        if (d.has("registration_id")) m.addProperty("registration_id", str(d, "registration_id"));
        String token = db.newToken(db.tokensA, m.get("user_id").getAsInt());
        r.outHeaders.put("authorization", token);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("account", str(m, "login_name"));
        return ok("登录成功", o);
    }

    private boolean stopActive(JsonObject me) {
        JsonObject last = null;
        for (JsonObject x : db.where("operates", x -> num(x, "user_id", 0) == me.get("user_id").getAsInt()))
            if (last == null || str(x, "create_time").compareTo(str(last, "create_time")) >= 0) last = x;
        return last != null && num(last, "switch", 1) == 0;
    }

    private JsonObject info(JsonObject me) {
        JsonObject o = pick(me, "tel", "user_integral", "rest_day", "sex", "birthday", "full_day", "user_id", "name", "nick_name", "avatar");
        o.addProperty("switch", stopActive(me) ? 1 : 0);
        return o;
    }

    private JsonObject modifyInfo(JsonObject me, JsonObject d) {
        String field = str(d, "field"), v = str(d, "value").trim();
        switch (field) {
            case "nick_name": if (v.isEmpty() || v.length() > 15) return err(1, "昵称应为1到15个字"); break;
            case "name": if (v.isEmpty() || v.length() > 12) return err(1, "姓名应为1到12个字"); break;
            case "tel": if (!phoneOk(v)) return err(1, "手机号格式不正确"); break;
            case "sex": if (!v.equals("0") && !v.equals("1")) return err(1, "性别不正确"); break;
            case "birthday": case "avatar": if (v.isEmpty()) return err(1, "内容不能为空"); break;
            default: return err(1, "不支持修改该字段");
        }
        me.addProperty(field, v);
        return ok("修改成功", null);
    }

    private JsonObject passwordSms(String opr, JsonObject d, JsonObject me) {
        String mobile = str(d, "mobile").trim();
        if ("add".equals(opr)) {
            if (db.find("members", "login_name", mobile) == null) return err(1, phoneOk(mobile) ? "该手机号未注册" : "手机号格式不正确");
            String why = db.sendSms(mobile, "password");
            return why == null ? ok("验证码已发送", null) : err(1, why);
        }
        if (!"modify".equals(opr)) return err(1, "不支持的操作");
        if (d.has("code")) {
            if (!db.checkSms(mobile, "password", str(d, "code"))) return err(1, "验证码错误或已过期");
            db.verify("pw|" + mobile);
            return ok("验证成功", null);
        }
        if (me == null) return err(403, "登录已过期，请重新登录");
        if (!str(me, "login_name").equals(mobile)) return err(1, "手机号与当前账号不一致");
        if (str(d, "password").isEmpty()) return err(1, "密码不能为空");
        if (!db.takeVerified("pw|" + mobile, true)) return err(1, "请先完成短信验证");
        me.addProperty("password", str(d, "password"));
        db.dropTokens(db.tokensA, me.get("user_id").getAsInt());
        return ok("密码修改成功，请重新登录", null);
    }

    /** Changing the bound phone: a code to the old phone first, then a code to the new one. */
    private JsonObject loginName(String opr, JsonObject d, JsonObject me) {
        String old = str(me, "login_name"), uid = str(me, "user_id"), mobile = str(d, "mobile").trim();
        boolean newPhone = d.has("mobile");
        if ("add".equals(opr)) {
            if (newPhone) {
                if (!phoneOk(mobile)) return err(1, "手机号格式不正确");
                if (mobile.equals(old)) return err(1, "新手机号不能与原手机号相同");
                if (db.find("members", "login_name", mobile) != null) return err(1, "该手机号已被绑定");
                if (!db.takeVerified("bind|" + uid, false)) return err(1, "请先验证原手机号");
            }
            String why = db.sendSms(newPhone ? mobile : old, newPhone ? "bind_new" : "bind_old");
            return why == null ? ok("验证码已发送", null) : err(1, why);
        }
        if (!"modify".equals(opr)) return err(1, "不支持的操作");
        if (!newPhone) {
            if (!db.checkSms(old, "bind_old", str(d, "code"))) return err(1, "验证码错误或已过期");
            db.verify("bind|" + uid);
            return ok("验证成功", null);
        }
        if (!db.takeVerified("bind|" + uid, false)) return err(1, "请先验证原手机号");
        if (db.find("members", "login_name", mobile) != null) return err(1, "该手机号已被绑定");
        if (!db.checkSms(mobile, "bind_new", str(d, "code"))) return err(1, "验证码错误或已过期");
        db.takeVerified("bind|" + uid, true);
        me.addProperty("login_name", mobile);
        db.dropTokens(db.tokensA, me.get("user_id").getAsInt());
        return ok("手机号修改成功，请重新登录", null);
    }

    /** search / add / modify / delete on the user's own addresses or invoice titles. */
    private JsonObject records(String opr, JsonObject d, JsonObject me, String coll, String[] keys, StubServer.Req r) {
        int uid = me.get("user_id").getAsInt();
        boolean addr = coll.equals("addresses");
        List<JsonObject> mine = db.where(coll, x -> num(x, "user_id", 0) == uid);
        if ("search".equals(opr)) {
            String id = str(r.cond(), "id");
            List<JsonObject> l = db.where(coll, x -> num(x, "user_id", 0) == uid && (id.isEmpty() || str(x, "id").equals(id)));
            l.sort(addr ? Comparator.comparingInt((JsonObject x) -> num(x, "default", 1)).thenComparingInt(x -> num(x, "id", 0))
                    : Comparator.comparingInt((JsonObject x) -> -num(x, "id", 0)));
            JsonArray out = new JsonArray();
            for (JsonElement e : page(l, r.num("limit", 10), r.num("page", 1))) out.add(pick(e.getAsJsonObject(), keys));
            return ok(null, out);
        }
        JsonObject rec = null;
        if (!"add".equals(opr)) {
            for (JsonObject x : mine) if (str(x, "id").equals(str(d, "id"))) rec = x;
            if (rec == null) return err(1, addr ? "地址不存在" : "发票抬头不存在");
        }
        if ("delete".equals(opr)) {
            db.remove(coll, rec);
            mine.remove(rec);
            if (addr && num(rec, "default", 1) == 0 && !mine.isEmpty()) mine.get(0).addProperty("default", 0);
            return ok("删除成功", null);
        }
        if (!"add".equals(opr) && !"modify".equals(opr)) return err(1, "不支持的操作");
        JsonObject next = rec == null ? new JsonObject() : rec.deepCopy();
        for (String k : keys) if (!k.equals("id") && d.has(k) && !d.get(k).isJsonNull()) next.add(k, d.get(k));
        if (addr) {
            if (str(next, "addressee").trim().isEmpty()) return err(1, "收货人不能为空");
            if (!phoneOk(str(next, "tel").trim())) return err(1, "手机号格式不正确");
            if (str(next, "detail").trim().length() < 5) return err(1, "详细地址不能少于5个字");
            if (mine.isEmpty() || !next.has("default")) next.addProperty("default", mine.isEmpty() ? 0 : 1);
            if (num(next, "default", 1) == 0) for (JsonObject x : mine) x.addProperty("default", 1);
        } else {
            if (str(next, "invoice_name").trim().isEmpty()) return err(1, "抬头名称不能为空");
            if (num(next, "type", 0) == 1 && str(next, "company_num").trim().isEmpty()) return err(1, "税号不能为空");
        }
        if (rec == null) {
            next.addProperty("user_id", uid);
            db.insert(coll, "id", next);
            JsonObject o = new JsonObject();
            o.add("id", next.get("id"));
            return ok("添加成功", o);
        }
        for (String k : next.keySet()) rec.add(k, next.get(k));
        return ok("修改成功", null);
    }

    // ---------------------------------------------------------------- news, delivery, orders, waybills

    private JsonObject news(StubServer.Req r) {
        JsonObject c = r.cond();
        String type = str(c, "type_id"), title = str(c, "title");
        List<JsonObject> l = db.where("news", x -> (type.isEmpty() || str(x, "type_id").equals(type)) && str(x, "title").contains(title));
        l.replaceAll(JsonObject::deepCopy);
        for (JsonObject x : l) {
            JsonObject t = db.find("news_types", "id", str(x, "type_id"));
            x.addProperty("type_name", t == null ? "" : str(t, "name"));
        }
        if (num(c, "sort", 0) == 1) l.sort((x, y) -> num(y, "browser", 0) - num(x, "browser", 0));
        return list(l, r, num(c, "sort", 0) == 1 ? null : "create_time", "type_name", "author", "abstract", "pic", "tag",
                "source", "create_time", "type_id", "model", "title", "id", "browser");
    }

    private JsonObject orderSwitch(StubServer.Req r, JsonObject me) {
        int sw = r.num("switch", -1);
        if (sw != 0 && sw != 1) return err(1, "参数不正确");
        boolean active = stopActive(me);
        if (sw == 0 && active) return err(1, "停止送菜功能已经开启");
        if (sw == 1 && !active) return err(1, "停止送菜功能尚未开启");
        JsonObject o = new JsonObject();
        o.add("user_id", me.get("user_id"));
        o.addProperty("switch", sw);
        o.addProperty("create_time", Db.now());
        o.addProperty("effect_time", Db.time(System.currentTimeMillis() + 2 * 24 * 60 * Db.MINUTE));
        db.insert("operates", "id", o);
        return ok(sw == 0 ? "已开启停止送菜，两天后停止配送" : "已关闭停止送菜，两天后恢复配送", null);
    }

    private JsonObject orders(StubServer.Req r, JsonObject me) {
        JsonObject c = r.cond();
        String st = str(c, "order_status"), num = str(c, "order_num"), login = str(c, "login_name");
        String from = str(c, "start_time"), to = str(c, "end_time");
        int uid = me.get("user_id").getAsInt();
        List<JsonObject> l = db.where("orders", x -> num(x, "user_id", 0) == uid && (st.isEmpty() || str(x, "order_status").equals(st))
                && str(x, "order_num").contains(num) && (login.isEmpty() || login.equals(str(me, "login_name")))
                && (from.isEmpty() || str(x, "order_time").compareTo(from) >= 0) && (to.isEmpty() || str(x, "order_time").compareTo(to) <= 0));
        return list(l, r, "order_time", "order_num", "order_status", "order_time", "order_time_complete", "order_logistics_code",
                "order_logistics_num", "order_logistics_company", "package_info");
    }

    private JsonObject confirmReceipt(StubServer.Req r, JsonObject me) {
        JsonObject o = db.find("orders", "order_num", r.str("order_num"));
        if (o == null || num(o, "user_id", 0) != me.get("user_id").getAsInt()) return err(1, "订单不存在");
        if (r.num("order_status", -1) != 2 || num(o, "order_status", 0) != 1) return err(1, "订单当前状态不能确认收货");
        o.addProperty("order_status", 2);
        o.addProperty("order_time_complete", Db.now());
        JsonObject w = waybillOf(str(o, "order_logistics_code"), str(o, "order_logistics_num"));
        if (w != null) {
            JsonObject t = new JsonObject();
            t.addProperty("AcceptTime", Db.now());
            t.addProperty("AcceptStation", "已签收，签收人：本人");
            w.getAsJsonArray("Traces").add(t);
        }
        return ok("确认收货成功", null);
    }

    private JsonObject waybillOf(String code, String num) {
        for (JsonObject w : db.all("waybills")) if (str(w, "code").equals(code) && str(w, "num").equals(num)) return w;
        return null;
    }

    private JsonObject waybill(StubServer.Req r, JsonObject me) {
        String code = r.str("order_logistics_code"), num = r.str("order_logistics_num");
        JsonObject order = null;
        for (JsonObject o : db.all("orders"))
            if (num(o, "user_id", 0) == me.get("user_id").getAsInt() && str(o, "order_logistics_code").equals(code) && str(o, "order_logistics_num").equals(num)) order = o;
        JsonObject w = order == null ? null : waybillOf(code, num);
        JsonObject d = new JsonObject();
        d.addProperty("ShipperCode", code);
        d.addProperty("LogisticCode", num);
        d.addProperty("State", order != null && num(order, "order_status", 0) == 2 ? "3" : "2");
        d.add("Traces", w == null ? new JsonArray() : w.getAsJsonArray("Traces").deepCopy());
        return ok(w == null ? "暂无物流信息" : null, d);
    }
}
