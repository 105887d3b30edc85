package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Third-party services, in their own (unwrapped) formats: weather by city, IP location (Baidu, Sina) and the WeChat
 * OAuth code exchange. Cities and IP ranges come from weather.json. The 360 ad API: ads from ad360.json, each with its
 * impression and click tracking URLs (their calls show in the request counts).
 */
final class ThirdPartyRoutes {
    private ThirdPartyRoutes() {}

    static void register(Map<String, StubServer.Handler> r) {
        r.put("m.hchezhu.com/api/gettq.ashx", ThirdPartyRoutes::weather);
        r.put("api.map.baidu.com/location/ip", ThirdPartyRoutes::baidu);
        r.put("int.dpool.sina.com.cn/iplookup/iplookup.php", ThirdPartyRoutes::sina);
        r.put("api.weixin.qq.com/sns/oauth2/access_token", ThirdPartyRoutes::wxToken);
        r.put("api.weixin.qq.com/sns/userinfo", ThirdPartyRoutes::wxUserInfo);
        r.put("ad360.example/api/ad", ThirdPartyRoutes::ad360);
        r.put("ad360.example/api/imp", q -> J.obj("ok", true));
        r.put("ad360.example/api/clk", q -> J.obj("ok", true));
    }

    /** {"ads":[{title, desc, img, curl, imp:[url], clk:[url]}]}: the first num ads of ad360.json. */
    static Object ad360(Request r) {
        JsonArray ads = new JsonArray();
        for (JsonObject a : J.objects(Data.json("ad360"))) {
            if (ads.size() >= r.intParam("num", 1)) break;
            JsonObject o = a.deepCopy();
            String id = "?id=" + J.s(a, "id");
            o.add("imp", J.tree(new String[] {"http://ad360.example/api/imp" + id}));
            o.add("clk", J.tree(new String[] {"http://ad360.example/api/clk" + id}));
            ads.add(o);
        }
        return J.obj("ads", ads);
    }

    static JsonObject city(Predicate<JsonObject> p) {
        for (JsonObject c : J.objects(Data.json("weather").getAsJsonObject().get("cities"))) if (p.test(c)) return c;
        return null;
    }

    /** The location of an address: the first ip_locations entry whose prefix it starts with, else null. */
    static JsonObject locate(String ip) {
        for (JsonObject l : J.objects(Data.json("weather").getAsJsonObject().get("ip_locations"))) {
            if (ip != null && ip.startsWith(J.s(l, "prefix"))) return l;
        }
        return null;
    }

    /** {"code":"200","message":"ok","value":[{"city":..,"weathers":[one per day from today]}]}; unknown city: code 404. */
    static Object weather(Request r) {
        String name = r.param("city") == null ? "" : r.param("city").trim().replaceAll("市$", "");
        JsonObject c = city(x -> J.s(x, "city").equals(name));
        if (c == null) return J.obj("code", name.isEmpty() ? "400" : "404", "message", "未找到城市: " + name, "value", new JsonArray());
        JsonArray days = new JsonArray();
        long day = System.currentTimeMillis();
        for (JsonObject d : J.objects(c.get("days"))) {
            JsonObject o = d.deepCopy();
            o.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(day)));
            day += 86400000L;
            days.add(o);
        }
        return J.obj("code", "200", "message", "ok", "value", new JsonObject[] {J.obj("city", c.get("city"), "weathers", days)});
    }

    static JsonObject located(Request r) {
        return locate(r.param("ip") != null ? r.param("ip") : r.remote);
    }

    /** Baidu IP location: status 0 with address and content; setting baidu=off answers status 1 (service failure). */
    static Object baidu(Request r) {
        if (!State.on("baidu")) return J.obj("status", 1, "message", "服务内部错误");
        JsonObject l = located(r);
        if (l == null) return J.obj("status", 2, "message", "ip地址无法定位");
        return J.obj("status", 0, "address", "CN|" + J.s(l, "province") + "|" + J.s(l, "city") + "|None|None|0|0",
                "content", J.obj("address", l.get("city"), "address_detail", J.obj("province", l.get("province"),
                        "city", l.get("city"), "district", "", "street", "", "street_number", "", "city_code", l.get("city_code")),
                        "point", J.obj("x", l.get("x"), "y", l.get("y"))));
    }

    /** Sina IP lookup: {"ret":1,"country","province","city"} (names without 省/市), unknown: {"ret":-1}. */
    static Object sina(Request r) {
        JsonObject l = located(r);
        if (l == null) return J.obj("ret", -1);
        return J.obj("ret", 1, "country", l.get("country"), "province", J.s(l, "province").replaceAll("[省市]$", ""),
                "city", J.s(l, "city").replaceAll("市$", ""), "district", "", "isp", "", "type", "", "desc", "");
    }

    /** The code exchange: any non-empty code names a WeChat account (see UserRoutes.wxAccount). */
    static Object wxToken(Request r) {
        String code = r.param("code");
        if (r.param("appid") == null || r.param("secret") == null) return J.obj("errcode", 41002, "errmsg", "appid missing");
        if (code == null || code.trim().isEmpty()) return J.obj("errcode", 40029, "errmsg", "invalid code");
        JsonObject wx = UserRoutes.wxAccount(code);
        String token = "AT" + J.md5(code + System.nanoTime());
        State.insert("wx_tokens", J.obj("access_token", token, "openid", wx.get("openid"), "code", code));
        return J.obj("access_token", token, "expires_in", 7200, "refresh_token", "RT" + J.md5(token), "openid", wx.get("openid"),
                "scope", "snsapi_userinfo", "unionid", wx.get("unionid"));
    }

    static Object wxUserInfo(Request r) {
        String token = r.param("access_token"), openid = r.param("openid");
        JsonObject t = State.first("wx_tokens", x -> J.s(x, "access_token").equals(token) && J.s(x, "openid").equals(openid));
        if (t == null) return J.obj("errcode", 40001, "errmsg", "invalid credential, access_token is invalid or not latest");
        return UserRoutes.wxAccount(J.s(t, "code"));
    }
}
