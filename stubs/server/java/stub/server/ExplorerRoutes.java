/*
 * Registers handlers for host-plus-path keys in the shared route map; each handler turns a Request
 * into a Reply or, for keywords, a bare JSON object. Read-only answers come from the loaded data
 * (Data.config and the named JSON files), while writes go through State tables such as
 * bookmark_opens, novels and collections. A handler that throws J.Fail carries an API code and
 * message. User calls first resolve the caller with owner, which takes the signed-in user from
 * UserRoutes and accepts the iid header only if it equals a double MD5 of that user's share_id and
 * id under one of the two salts. Statistics uploads must carry an MD5 of body plus salt before
 * their items are stored.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The browser's services: bookmarks and their counts, bottom-bar entries, search platforms and suggestions, app
 * catalogue and updates, statistics uploads (signed), the user's novels and collections (iid header), novel regexes,
 * page keywords, ad switches.
 */
final class ExplorerRoutes {
    static final String BM = "bookmarks-api.example", STATS = Routes.STATS;
    static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER", IID_SALT = "IID_SALT_PLACEHOLDER";   // the app's salts

    private ExplorerRoutes() {}

    static void register(Map<String, StubServer.Handler> r) {
        r.put(BM + "/bs/bookmarks", q -> Reply.ok(J.page(J.objects(config("bookmarks")), q.intParam("page", 1), q.intParam("size", 120))));
        r.put(BM + "/bs//bookmark_counts", ExplorerRoutes::bookmarkCounts);
        r.put(BM + "/bs/bookmark_counts", ExplorerRoutes::bookmarkCounts);
        r.put(BM + "/bs/enter", ExplorerRoutes::enter);
        r.put(BM + "/bs/search_platform", q -> Reply.ok(config("searchpl")));
        r.put(BM + "/bs/get_xiaoshuo_status", ExplorerRoutes::xiaoshuoStatus);
        r.put(STATS + "/api/search/aword", ExplorerRoutes::suggest);
        r.put(STATS + "/GOURL/Click_BookMark", ExplorerRoutes::clickBookmark);
        r.put(STATS + "/api/apps/recapps", ExplorerRoutes::recommendedApps);
        r.put(STATS + "/api/apps/GetUpdateAPPS", ExplorerRoutes::updateApps);
        r.put(STATS + "/api/config/update", ExplorerRoutes::appUpdate);
        r.put(STATS + "/api/motion/update", q -> signedUpload(q, "motion"));
        r.put(STATS + "/api/Search/UpdateSearchWord", q -> signedUpload(q, "search_words"));
        r.put(STATS + "/api/user/XSList", q -> Reply.ok(State.where("novels", x -> J.i(x, "user_id") == owner(q))));
        r.put(STATS + "/api/user/XSAdd", ExplorerRoutes::addNovel);
        r.put(STATS + "/api/user/XSDelete", ExplorerRoutes::deleteNovel);
        r.put(STATS + "/api/user/XSUpdate", ExplorerRoutes::updateNovel);
        r.put(STATS + "/api/user/CollectList", q -> Reply.ok(State.where("collections", x -> J.i(x, "user_id") == owner(q))));
        r.put(STATS + "/api/user/CollectAdd", ExplorerRoutes::addCollection);
        r.put(STATS + "/api/user/CollectDelete", ExplorerRoutes::deleteCollection);
        r.put(STATS + "/api/user/addCollectLists", ExplorerRoutes::addCollections);
        r.put("regex-api.example/bs/get_xs_regex", q -> Reply.ok(Data.json("novels").getAsJsonObject().get("regex")));
        r.put(STATS + "/api/jieba", ExplorerRoutes::keywords);
        r.put(STATS + "/api/ADEnabd", ExplorerRoutes::adSwitches);
        r.put(STATS + "/api/BDActivation/BroOpen", ExplorerRoutes::browserOpen);
    }

    static JsonElement config(String key) {
        return Data.config.getAsJsonObject().get(key);
    }

    static JsonArray parseArray(String text) {
        try {
            JsonElement e = new JsonParser().parse(text == null ? "" : text);
            if (e.isJsonArray()) return e.getAsJsonArray();
        } catch (RuntimeException ignored) {
            // falls through to the failure below
        }
        throw J.fail("数据格式错误");
    }

    /** bookmark_counts: form field data = the app's BookmarkCounts list; opens are added up per bookmark. */
    static Object bookmarkCounts(Request r) {
        JsonArray a = parseArray(r.required("data"));
        for (JsonObject c : J.objects(a)) {
            int id = J.i(c, "bookmark_id");
            JsonObject row = State.first("bookmark_opens", x -> J.i(x, "bookmark_id") == id);
            if (row == null) row = State.insert("bookmark_opens", J.obj("bookmark_id", id, "opens", 0));
            row.addProperty("opens", J.i(row, "opens") + J.i(c, "opens"));
        }
        return Reply.ok(null, "收到" + a.size() + "条");
    }

    /** The bottom-bar entry of a channel (pinyin), else the default one. */
    static Object enter(Request r) {
        String p = r.param("pinyin");
        JsonObject def = null;
        for (JsonObject e : J.objects(Data.json("explorer").getAsJsonObject().get("enter"))) {
            if (J.s(e, "pinyin").equals(p)) return Reply.ok(e);
            if (J.s(e, "pinyin").equals("default")) def = e;
        }
        return Reply.ok(def);
    }

    static Object xiaoshuoStatus(Request r) {
        JsonObject n = PageRoutes.novelPage(r.required("url"));
        if (n == null) throw J.fail("不是小说页面");
        return Reply.ok(n);
    }

    /** Up to 10 suggestions containing q: hot words, words users searched, post titles. */
    static Object suggest(Request r) {
        String q = r.required("q").trim().toLowerCase();
        Set<String> words = new LinkedHashSet<>();
        List<String> pool = new ArrayList<>();
        for (JsonElement w : Data.hotWords) pool.add(w.getAsString());
        for (JsonObject w : State.rows("search_words")) if (J.s(w, "wd") != null) pool.add(J.s(w, "wd"));
        for (JsonObject p : PostRoutes.all(p -> true)) pool.add(J.s(p, "title"));
        for (String w : pool) if (!q.isEmpty() && words.size() < 10 && w.toLowerCase().contains(q)) words.add(w);
        return Reply.ok(J.obj("words", words));
    }

    static Object clickBookmark(Request r) {
        int id = r.intParam("id", 0);
        boolean known = false;
        for (JsonObject b : J.objects(config("bookmarks"))) known |= J.i(b, "id") == id;
        if (!known) throw J.fail("书签不存在");
        State.insert("bookmark_clicks", J.obj("bookmark_id", id, "time", J.now()));
        return Reply.ok(null, String.valueOf(State.count("bookmark_clicks", x -> J.i(x, "bookmark_id") == id)));
    }

    static Object recommendedApps(Request r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : J.objects(Data.json("apps"))) if (J.b(a, "recommend")) out.add(a);
        return Reply.ok(J.page(out, 1, r.intParam("pagesize", 8)));
    }

    /** The installed apps sent ({pkg, verid, ...}) that the catalogue has in a higher version. */
    static Object updateApps(Request r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject mine : J.objects(parseArray(new String(r.body, java.nio.charset.StandardCharsets.UTF_8)))) {
            for (JsonObject a : J.objects(Data.json("apps"))) {
                if (J.s(a, "pkg").equals(J.s(mine, "pkg")) && J.i(a, "verid") > J.i(mine, "verid")) out.add(a);
            }
        }
        return Reply.ok(out);
    }

    /** The newest app version (update.json); with setting update=off, the asking app's own version. */
    static Object appUpdate(Request r) {
        r.required("appid");
        JsonObject u = Data.json("update").getAsJsonObject().deepCopy();
        if (!State.on("update")) {
            u.addProperty("version_code", r.intParam("version_code", 0));
            u.addProperty("version_name", r.param("version"));
            u.addProperty("description", "当前已是最新版本");
        }
        return Reply.ok(u);
    }

    /** Statistics uploads: header sign = md5(body + salt); the JSON list is kept, one row per item. */
    static Object signedUpload(Request r, String table) {
        String body = new String(r.body, java.nio.charset.StandardCharsets.UTF_8);
        if (!J.md5(body + SIGN_SALT).equals(r.headers.getFirst("sign"))) throw new J.Fail(403, "签名错误");
        JsonArray a = parseArray(body);
        for (JsonObject o : J.objects(a)) {
            o.addProperty("time", J.now());
            State.insert(table, o);
        }
        return Reply.ok(null, "收到" + a.size() + "条");
    }

    /** The user of a stats "user" call: a session (uid & sid) whose iid header matches it. */
    static int owner(Request r) {
        JsonObject u = UserRoutes.user(r);
        String base = J.s(u, "share_id") + J.i(u, "id"), iid = r.headers.getFirst("iid");
        for (String salt : new String[] {IID_SALT, SIGN_SALT}) {
            if (J.md5(J.md5(salt + base) + salt).toUpperCase().equals(iid)) return UserRoutes.id(u);
        }
        throw new J.Fail(403, "iid 校验失败");
    }

    static Object addNovel(Request r) {
        int uid = owner(r);
        String url = r.param("url"), title = r.param("title");
        if (url == null || url.trim().isEmpty()) throw J.fail("缺少小说地址");
        JsonObject n = State.first("novels", x -> J.i(x, "user_id") == uid && url.equals(J.s(x, "url")));
        if (n == null) n = State.insert("novels", J.obj("user_id", uid, "url", url, "title", title, "image", null));
        n.addProperty("title", title);
        return Reply.ok(null, String.valueOf(J.i(n, "id")));
    }

    static JsonObject novel(Request r, int uid) {
        int id = r.intParam("xs_id", 0);
        JsonObject n = State.first("novels", x -> J.i(x, "user_id") == uid && J.i(x, "id") == id);
        if (n == null) throw J.fail("小说不存在");
        return n;
    }

    static Object deleteNovel(Request r) {
        int uid = owner(r);
        JsonObject n = novel(r, uid);
        State.delete("novels", x -> x == n);
        return Reply.ok(null, "已删除");
    }

    static Object updateNovel(Request r) {
        JsonObject n = novel(r, owner(r));
        if (r.param("url") != null) n.addProperty("url", r.param("url"));
        if (r.param("title") != null) n.addProperty("title", r.param("title"));
        return Reply.ok(n);
    }

    static JsonObject collection(int uid, String title, String url) {
        if (url == null || url.trim().isEmpty()) throw J.fail("缺少网址");
        if (State.first("collections", x -> J.i(x, "user_id") == uid && url.equals(J.s(x, "url"))) != null) return null;
        return State.insert("collections", J.obj("user_id", uid, "title", title, "url", url, "isUpload", "true"));
    }

    static Object addCollection(Request r) {
        JsonObject c = collection(owner(r), r.param("title"), r.param("url"));
        if (c == null) throw J.fail("已经收藏过了");
        return Reply.ok(null, String.valueOf(J.i(c, "id")));
    }

    static Object deleteCollection(Request r) {
        int uid = owner(r), id = r.intParam("id", 0);
        if (!State.delete("collections", x -> J.i(x, "user_id") == uid && J.i(x, "id") == id)) throw J.fail("收藏不存在");
        return Reply.ok(null, "已删除");
    }

    /** The app's unsent collections (a JSON list of CollectionBean); ones with a url already kept are skipped. */
    static Object addCollections(Request r) {
        int uid = owner(r), added = 0;
        for (JsonObject c : J.objects(parseArray(new String(r.body, java.nio.charset.StandardCharsets.UTF_8)))) {
            if (collection(uid, J.s(c, "title"), J.s(c, "url")) != null) added++;
        }
        return Reply.ok(null, "新增" + added + "条");
    }

    /** Keywords of a page the stand-in serves (an article's keywords, a novel's title), else none. Not wrapped. */
    static Object keywords(Request r) {
        String url = r.required("url");
        List<String> words = new ArrayList<>();
        for (JsonObject p : PostRoutes.all(p -> true)) {
            if (url.equals(J.s(PostRoutes.bean(p), "url"))) for (String w : J.s(p, "keywords").split(",")) words.add(w.trim());
        }
        JsonObject n = PageRoutes.novelPage(url);
        if (n != null) words.add(J.s(n, "book"));
        return J.obj("url", url, "code", r.param("code"), "keywords", words);
    }

    /** The ad switches; settings splash / feedads off turn the splash (…KP) / feed (…XXL) ads off. */
    static Object adSwitches(Request r) {
        JsonArray out = new JsonArray();
        for (JsonObject a : J.objects(config("adenabled"))) {
            JsonObject o = a.deepCopy();
            String p = J.s(a, "pinyin");
            if (p.endsWith("KP") && !State.on("splash") || p.endsWith("XXL") && !State.on("feedads")) o.addProperty("enabled", 0);
            out.add(o);
        }
        return Reply.ok(out);
    }

    /** Counts browser opens per ip; answers the novel shelf address. */
    static Object browserOpen(Request r) {
        String ip = r.required("ip");
        State.insert("browser_opens", J.obj("ip", ip, "time", J.now()));
        return Reply.ok("http://" + STATS + "/novel/?from=" + ip, String.valueOf(State.count("browser_opens", x -> ip.equals(J.s(x, "ip")))));
    }
}
