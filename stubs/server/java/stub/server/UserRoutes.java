package stub.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Users and sessions (uid + sid on each request), SMS codes, WeChat sign-in, tomatoes (the app's points) and their
 * history, daily tasks, withdrawals, feedback. A user row is the app's UserInfoDetail; sid is its share_id.
 */
final class UserRoutes {
    static final String API = "api.example";
    static final int NEW_USER_TOMATO = 100, SIGN_IN_TOMATO = 10, VIEW_TOMATO = 2, SHARE_TOMATO = 5, INVITE_TOMATO = 50;
    private static final SecureRandom RANDOM = new SecureRandom();

    private UserRoutes() {}

    static void register(Map<String, StubServer.Handler> r) {
        r.put(API + "/v2/send_code", UserRoutes::sendCode);
        r.put(API + "/user/login", UserRoutes::login);
        r.put(API + "/wx/bs/login", UserRoutes::wxLogin);
        r.put(API + "/wx/bs/bind", UserRoutes::wxBind);
        r.put(API + "/user/update", UserRoutes::update);
        r.put(API + "/user/update_nickname", UserRoutes::updateNickname);
        r.put(API + "/user/update_avatar", UserRoutes::updateAvatar);
        r.put(Routes.STATS + "/avatar/*", UserRoutes::avatar);
        r.put(API + "/user/bind_phone", UserRoutes::bindPhone);
        r.put(API + "/user/sign_in", UserRoutes::signIn);
        r.put(API + "/task/info", UserRoutes::taskInfo);
        r.put(API + "/task/open_income_detail", q -> Reply.ok(null, "收益明细已开启: " + id(user(q))));
        r.put(API + "/user/get_tomato", q -> Reply.ok(J.obj("tomato", J.i(user(q), "tomato"))));
        r.put(API + "/user/income_details", UserRoutes::incomeDetails);
        r.put(API + "/user/invite_income", UserRoutes::inviteIncome);
        r.put(API + "/wx/withdraw", UserRoutes::withdraw);
        r.put(API + "/user/get_order_withdraw", UserRoutes::orders);
        r.put(API + "/user/get_order_withdraw_info", UserRoutes::orderInfo);
        r.put(API + "/feedback", UserRoutes::feedback);
        r.put(API + "/ip", UserRoutes::ip);
        r.put(API + "/redbag", UserRoutes::redBag);
        r.put("promo-api.example/promotion/invite", UserRoutes::promotion);
    }

    /** The user whose id and share_id are the request's uid and sid, else null. */
    static JsonObject current(Request r) {
        String uid = r.param("uid"), sid = r.param("sid");
        if (uid == null || sid == null) return null;
        return State.first("users", u -> uid.equals(J.s(u, "id")) && sid.equals(J.s(u, "share_id")));
    }

    /** As current, but a request without a valid session fails with 401 "请先登录". */
    static JsonObject user(Request r) {
        JsonObject u = current(r);
        if (u == null) throw new J.Fail(401, "请先登录");
        return u;
    }

    static int id(JsonObject u) {
        return u == null ? 0 : J.i(u, "id");
    }

    /** Adds (or, negative, takes) tomatoes and writes the income row. */
    static void credit(JsonObject u, int tomato, String remark, String kind) {
        u.addProperty("tomato", J.i(u, "tomato") + tomato);
        if (tomato > 0) u.addProperty("total_tomato", J.i(u, "total_tomato") + tomato);
        State.insert("income", J.obj("user_id", id(u), "tomato", tomato, "remark", remark, "kind", kind,
                "day", J.today(), "timeline", J.now()));
    }

    static int today(String table, JsonObject u) {
        return State.count(table, x -> J.i(x, "user_id") == id(u) && J.today().equals(J.s(x, "day")));
    }

    static String phone(Request r) {
        String p = r.required("phone").trim();
        if (!p.matches("1\\d{10}")) throw J.fail("手机号格式不正确");
        return p;
    }

    /** A new 6-digit code for the phone, "sent" by printing it, as a development SMS gateway does. */
    static Object sendCode(Request r) {
        String phone = phone(r);
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        State.delete("sms", s -> phone.equals(J.s(s, "phone")));
        State.insert("sms", J.obj("phone", phone, "code", code, "time", J.now()));
        System.err.println("[sms] " + phone + " " + code);
        return Reply.ok(null, "验证码已发送");
    }

    /** Uses up the phone's code: a wrong code fails with 验证码错误, one older than 10 minutes with 验证码已过期. */
    static void useCode(String phone, String code) {
        JsonObject s = State.first("sms", x -> phone.equals(J.s(x, "phone")) && J.s(x, "code").equals(code));
        if (s == null) throw J.fail("验证码错误");
        State.delete("sms", x -> x == s);
        if (J.now() - J.i(s, "time") > 600) throw J.fail("验证码已过期，请重新获取");
    }

    static Object login(Request r) {
        String phone = phone(r);
        JsonObject u = State.first("users", x -> phone.equals(J.s(x, "phone")));
        String invite = u == null ? inviteCode(r) : null;
        useCode(phone, r.param("code"));
        if (u == null) u = newUser(invite, "用户" + phone.substring(7), "phone", phone, "phone_is_bind", true);
        return Reply.ok(u, "登录成功");
    }

    /** The invite code (an inviter's share_id or id); an unknown one fails. */
    static String inviteCode(Request r) {
        String c = r.param("invite_code");
        if (c == null || c.trim().isEmpty()) return null;
        if (State.first("users", x -> c.trim().equals(J.s(x, "share_id")) || c.trim().equals(J.s(x, "id"))) == null) {
            throw J.fail("邀请码无效");
        }
        return c.trim();
    }

    static JsonObject newUser(String invite, String nickname, Object... kv) {
        JsonObject u = State.insert("users", J.obj("nickname", nickname, "share_id", J.md5(nickname + System.nanoTime()).substring(0, 16),
                "avatar", "http://" + Routes.STATS + "/static/icon/avatar.png", "phone", null, "phone_is_bind", false,
                "wx_is_bind", false, "ali_is_bind", false, "wx_open_id", null, "wx_union_id", null, "alipay_user_id", null,
                "first_withdraw", true, "tomato", 0, "total_tomato", 0, "sex", 0, "birthday", null, "city_id", 0,
                "city_name", null, "description", null, "favorite_count", 0, "follow_count", 0, "invite_user_id", 0,
                "password", null, "create_time", String.valueOf(J.now())));
        for (int i = 0; i < kv.length; i += 2) u.add((String) kv[i], J.tree(kv[i + 1]));
        credit(u, NEW_USER_TOMATO, "新用户奖励", "new");
        JsonObject inviter = invite == null ? null
                : State.first("users", x -> invite.equals(J.s(x, "share_id")) || invite.equals(J.s(x, "id")));
        if (inviter != null && inviter != u) {
            u.addProperty("invite_user_id", id(inviter));
            credit(inviter, INVITE_TOMATO, "邀请好友 " + nickname, "invite");
        }
        return u;
    }

    /** The WeChat account a development code exchange yields: the code names the account. */
    static JsonObject wxAccount(String code) {
        // The stub accepts any non-empty code, and accepts it any number of times. The same code
        // always yields the same openid and unionid, hashed from it, with no call to WeChat.
        // WeChat's OAuth exchange, by contrast, accepts each code only once and rejects codes that
        // are unknown or have expired.
        if (code == null || code.trim().isEmpty()) throw J.fail("微信授权失败");
        String c = code.trim();
        return J.obj("openid", "o" + J.md5("openid:" + c).substring(0, 27), "unionid", "u" + J.md5("unionid:" + c).substring(0, 27),
                "nickname", "微信用户" + (c.length() > 8 ? c.substring(0, 8) : c), "sex", 0, "province", "北京", "city", "北京",
                "country", "中国", "headimgurl", "http://" + Routes.STATS + "/static/icon/wx-" + J.md5(c).substring(0, 8) + ".png",
                "privilege", new String[0]);
    }

    static Object wxLogin(Request r) {
        JsonObject wx = wxAccount(r.param("code"));
        JsonObject u = State.first("users", x -> J.s(wx, "openid").equals(J.s(x, "wx_open_id")));
        if (u == null) {
            u = newUser(inviteCode(r), J.s(wx, "nickname"), "avatar", wx.get("headimgurl"), "wx_open_id", wx.get("openid"),
                    "wx_union_id", wx.get("unionid"), "wx_is_bind", true);
        }
        return Reply.ok(u, "登录成功");
    }

    static Object wxBind(Request r) {
        JsonObject u = user(r);
        JsonObject wx = wxAccount(r.param("code"));
        JsonObject other = State.first("users", x -> J.s(wx, "openid").equals(J.s(x, "wx_open_id")));
        if (other != null && other != u) throw J.fail("该微信已绑定其他账号");
        u.add("wx_open_id", wx.get("openid"));
        u.add("wx_union_id", wx.get("unionid"));
        u.addProperty("wx_is_bind", true);
        return Reply.ok(u, "绑定成功");
    }

    static Object bindPhone(Request r) {
        JsonObject u = user(r);
        String phone = phone(r);
        JsonObject other = State.first("users", x -> phone.equals(J.s(x, "phone")));
        if (other != null && other != u) throw J.fail("该手机号已绑定其他账号");
        useCode(phone, r.param("code"));
        u.addProperty("phone", phone);
        u.addProperty("phone_is_bind", true);
        return Reply.ok(null, "绑定成功");
    }

    /** user/update: the fields sent (sex 0-2, birthday, city_id, description); city_name follows city_id. */
    static Object update(Request r) {
        JsonObject u = user(r);
        if (r.param("sex") != null) {
            int sex = r.intParam("sex", 0);
            if (sex < 0 || sex > 2) throw J.fail("性别不正确");
            u.addProperty("sex", sex);
        }
        if (r.param("birthday") != null) u.addProperty("birthday", r.param("birthday"));
        if (r.param("description") != null) u.addProperty("description", r.param("description"));
        if (r.param("city_id") != null) {
            int city = r.intParam("city_id", 0);
            JsonObject c = ThirdPartyRoutes.city(x -> J.i(x, "id") == city);
            u.addProperty("city_id", city);
            u.addProperty("city_name", c == null ? null : J.s(c, "city"));
        }
        return Reply.ok(null, "保存成功");
    }

    static Object updateNickname(Request r) {
        JsonObject u = user(r);
        String name = r.required("nickname").trim();
        if (name.isEmpty()) throw J.fail("昵称不能为空");
        if (name.length() > 16) throw J.fail("昵称不能超过16个字");
        u.addProperty("nickname", name);
        return Reply.ok(null, "修改成功");
    }

    /** Keeps the uploaded avatar and serves it at http://stats-api.example/avatar/<uid>-<n>.<ext>. */
    static Object updateAvatar(Request r) {
        JsonObject u = user(r);
        Request.Upload f = r.files.get("avatar");
        if (f == null || f.bytes.length == 0) throw J.fail("请选择头像图片");
        String ext = f.type.contains("png") ? "png" : "jpg";
        String path = "/avatar/" + id(u) + "-" + (State.uploads.size() + 1) + "." + ext;
        State.uploads.put(path, new Object[] {f.type, f.bytes});
        String url = "http://" + Routes.STATS + path;
        u.addProperty("avatar", url);
        return Reply.ok(J.obj("avatar", url), "头像已更新");
    }

    static Object avatar(Request r) {
        Object[] f = State.uploads.get(r.path);
        return f == null ? Reply.json(404, Reply.fail(404, "没有这个文件")) : Reply.bytes((String) f[0], (byte[]) f[1]);
    }

    static boolean signedIn(JsonObject u) {
        return State.first("income", x -> J.i(x, "user_id") == id(u) && "sign_in".equals(J.s(x, "kind"))
                && J.today().equals(J.s(x, "day"))) != null;
    }

    static Object signIn(Request r) {
        JsonObject u = user(r);
        if (signedIn(u)) throw J.fail("今天已经签到过了");
        credit(u, SIGN_IN_TOMATO, "每日签到", "sign_in");
        return Reply.ok(null, "签到成功，获得" + SIGN_IN_TOMATO + "番茄");
    }

    static Object taskInfo(Request r) {
        JsonObject u = user(r);
        return Reply.ok(J.obj("check_in", signedIn(u) ? 1 : 0, "view_count", today("views", u), "share_count", today("shares", u),
                "be_thumbs_up_count", State.count("likes", x -> J.i(x, "owner_uid") == id(u)), "tomato", J.i(u, "tomato")));
    }

    static Object incomeDetails(Request r) {
        JsonObject u = user(r);
        List<JsonObject> rows = State.where("income", x -> J.i(x, "user_id") == id(u));
        return Reply.ok(J.obj("count", rows.size(), "tomato", J.i(u, "tomato"), "total_tomato", J.i(u, "total_tomato"),
                "list", J.page(rows, r.intParam("page", 1), r.intParam("size", 30))));
    }

    static Object inviteIncome(Request r) {
        JsonObject u = user(r);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : State.where("users", x -> J.i(x, "invite_user_id") == id(u))) {
            out.add(J.obj("id", id(f), "user_id", id(u), "tomato", INVITE_TOMATO, "be_invited_user_id", id(f),
                    "be_invited_user_nickname", f.get("nickname"), "be_invited_user_avatar", f.get("avatar")));
        }
        return Reply.ok(J.page(out, r.intParam("page", 1), r.intParam("size", 30)));
    }

    /** wx/withdraw: needs a bound WeChat, a real name and amount (tomatoes) ≤ balance; the order waits for review (status 0). */
    static Object withdraw(Request r) {
        JsonObject u = user(r);
        if (!J.b(u, "wx_is_bind")) throw J.fail("请先绑定微信");
        int amount;
        try {
            amount = Integer.parseInt(r.required("amount").trim());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) throw J.fail("提现金额不正确");
        String name = r.param("re_user_name");
        if (name == null || name.trim().isEmpty()) throw J.fail("请填写真实姓名");
        if (amount > J.i(u, "tomato")) throw J.fail("番茄余额不足");
        credit(u, -amount, "提现", "withdraw");
        u.addProperty("first_withdraw", false);
        State.insert("withdraw_orders", J.obj("user_id", id(u), "tomato", amount, "re_user_name", name.trim(), "status", 0,
                "user_status", 0, "remark", "审核中", "from", "微信", "spbill_create_ip", r.remote, "check_admin_id", 0,
                "check_time", null, "create_time", String.valueOf(J.now())));
        return Reply.ok(u, "提现申请已提交，请等待审核");
    }

    /** The user's orders, newest first; status (0 waiting, 1 paid, 2 rejected) filters when given. */
    static Object orders(Request r) {
        JsonObject u = user(r);
        String status = r.param("status");
        List<JsonObject> rows = State.where("withdraw_orders", x -> J.i(x, "user_id") == id(u)
                && (status == null || !status.matches("\\d+") || status.equals(J.s(x, "status"))));
        return Reply.ok(J.page(rows, r.intParam("page", 1), r.intParam("size", 10)));
    }

    static Object orderInfo(Request r) {
        JsonObject u = user(r);
        int[] sum = new int[4];
        for (JsonObject o : State.where("withdraw_orders", x -> J.i(x, "user_id") == id(u))) {
            sum[Math.min(J.i(o, "status"), 2)] += J.i(o, "tomato");
            sum[3] += J.i(o, "tomato");
        }
        return Reply.ok(J.obj("unCheckTotal", sum[0], "checkTotal", sum[1], "rejectTotal", sum[2], "total", sum[3]));
    }

    static Object feedback(Request r) {
        String content = r.param("content");
        if (content == null || content.trim().isEmpty()) throw J.fail("请填写反馈内容");
        if (content.length() > 500) throw J.fail("反馈内容不能超过500字");
        State.insert("feedback", J.obj("phone", r.param("phone"), "content", content.trim(), "uid", r.intParam("uid", 0),
                "platform", r.param("platform"), "version_name", r.param("version_name"), "model", r.param("model"),
                "time", J.now()));
        return Reply.ok(null, "感谢您的反馈");
    }

    static Object ip(Request r) {
        if (!"tomato".equals(r.headers.getFirst("w"))) throw new J.Fail(403, "非法请求");
        JsonObject loc = ThirdPartyRoutes.locate(r.remote);
        return Reply.ok(J.obj("ip", r.remote, "uid", id(current(r)), "province", loc == null ? null : loc.get("province"),
                "city", loc == null ? null : loc.get("city")));
    }

    static Object redBag(Request r) {
        JsonObject bag = Data.json("explorer").getAsJsonObject().getAsJsonObject("redbag").deepCopy();
        JsonObject u = current(r);
        if (u != null) bag.addProperty("url", J.s(bag, "url") + "?uid=" + id(u));
        return Reply.ok(bag);
    }

    static Object promotion(Request r) {
        JsonObject p = Data.json("explorer").getAsJsonObject().getAsJsonObject("promotion");
        JsonObject u = current(r);
        return Reply.ok(J.obj("friends", State.count("users", x -> u != null && J.i(x, "invite_user_id") == id(u)),
                "image", p.get("image"), "url", J.s(p, "url") + (u == null ? "" : J.s(u, "share_id"))));
    }
}
