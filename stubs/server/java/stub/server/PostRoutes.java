/*
 * Serves the app's post, media, comment and like routes from JSON data files plus mutable State
 * tables, and lets a test publish new posts on demand. Every list starts from all(), which merges
 * posts.json, videos.json, feeds.json's archive list and the "published" table, then sorts newest
 * first by rowkey, a zero-padded create_time followed by the id. Each handler filters that merged
 * list and pages it, then turns rows into app beans through bean(). bean() works out views and
 * comment_count from the clicks and comments tables each time it runs. publish() copies the next
 * unpublished posts of feeds.json's incoming list into "published", so the next refresh returns
 * them.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * News and video posts from posts.json / videos.json and the older ones of feeds.json (paged by time, page or rowkey),
 * media accounts, favourites, follows, clicks, views, shares, comments, replies and likes, and comments on any web page
 * by its url. New posts come in as an editor publishes them: POST http://127.0.0.1/__stub/publish?channel=CODE[&count=N]
 * (CODE a news type such as shehui, or a video category id such as 97) publishes the next N of feeds.json's incoming
 * posts of that channel, stamped with the current time, so a refresh finds them.
 */
final class PostRoutes {
    static final String API = UserRoutes.API;

    private PostRoutes() {}

    static void register(Map<String, StubServer.Handler> r) {
        r.put(API + "/post/category", q -> timePage(all(p -> J.i(p, "category_id") == q.intParam("category_id", 0)), q));
        r.put(API + "/recommend", q -> timePage(all(p -> true), q));
        r.put(API + "/videos", q -> timePage(all(p -> p.has("video")), q));
        r.put(API + "/articles", q -> timePage(all(p -> !p.has("video")), q));
        r.put(API + "/v2/recommend", PostRoutes::v2Recommend);
        r.put(API + "/media/posts", PostRoutes::mediaPosts);
        r.put(Routes.STATS + "/api/posts", PostRoutes::thirdParty);
        r.put(API + "/search", PostRoutes::search);
        r.put(API + "/post/state", PostRoutes::postState);
        r.put(API + "/user/collect", q -> mark(UserRoutes.user(q), "favorites", "post_id", J.i(post(q), "id"),
                "favorite_count", true, "收藏"));
        r.put(API + "/user/collect/cancel", q -> mark(UserRoutes.user(q), "favorites", "post_id", q.intParam("pid", 0),
                "favorite_count", false, "收藏"));
        r.put(API + "/user/favorites", PostRoutes::favorites);
        r.put(API + "/media/state", q -> Reply.ok(J.obj("isCollected", false, "isFollowed", followed(UserRoutes.current(q), media(q)))));
        r.put(API + "/user/follow", q -> mark(UserRoutes.user(q), "follows", "media_id", J.i(media(q), "id"),
                "follow_count", true, "关注"));
        r.put(API + "/user/follow/cancel", q -> mark(UserRoutes.user(q), "follows", "media_id", q.intParam("mid", 0),
                "follow_count", false, "关注"));
        r.put(API + "/user/follows", PostRoutes::follows);
        r.put(API + "/post/click", PostRoutes::click);
        r.put(API + "/user/ad_click", q -> {
            State.insert("ad_clicks", J.obj("user_id", UserRoutes.id(UserRoutes.current(q)), "time", J.now()));
            return Reply.ok(null);
        });
        r.put(API + "/v2/user/add_view", q -> reward(q, "views", UserRoutes.VIEW_TOMATO, "观看视频"));
        r.put(API + "/v2/user/add_share", q -> reward(q, "shares", UserRoutes.SHARE_TOMATO, "分享文章"));
        r.put(API + "/v2/post/comments", PostRoutes::comments);
        r.put(API + "/v2/post/comment", PostRoutes::comment);
        r.put(API + "/v2/post/replies", PostRoutes::replies);
        r.put(API + "/v2/post/reply", PostRoutes::reply);
        r.put(API + "/user/thumbs_up", PostRoutes::thumbsUp);
        r.put(Routes.STATS + "/api/postscom/get", PostRoutes::pageComments);
        r.put(Routes.STATS + "/api/postscom/insert", PostRoutes::pageComment);
        r.put(StubServer.IP + "/__stub/publish", PostRoutes::publish);
    }

    /** Raw posts and videos matching p, newest first. */
    static List<JsonObject> all(Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : J.objects(Data.json("posts").getAsJsonObject().get("posts"))) if (p.test(o)) out.add(o);
        for (JsonObject o : J.objects(Data.json("videos"))) if (p.test(o)) out.add(o);
        for (JsonObject o : feeds("archive", 3001, J.i(Data.json("feeds").getAsJsonObject(), "archive_time"))) if (p.test(o)) out.add(o);
        for (JsonObject o : State.where("published", x -> true)) if (p.test(o)) out.add(o);
        out.sort((a, b) -> rowkey(b).compareTo(rowkey(a)));
        return out;
    }

    /**
     * The posts of feeds.json's list (archive or incoming) as raw posts: ids counted from firstId over the whole list,
     * each channel's posts an hour apart back from time.
     */
    static List<JsonObject> feeds(String list, int firstId, int time) {
        List<JsonObject> out = new ArrayList<>();
        int id = firstId;
        for (JsonObject c : J.objects(Data.json("feeds").getAsJsonObject().get(list))) {
            boolean video = "video".equals(J.s(c, "type"));
            JsonArray titles = c.getAsJsonArray("titles");
            for (int i = 0; i < titles.size(); i++, id++) {
                String title = titles.get(i).getAsString(), name = (video ? "video-" : J.s(c, "type") + "-") + id;
                JsonArray images = new JsonArray(), content = new JsonArray();
                for (int k = 0; k < (video ? 1 : new int[]{1, 3, 0}[i % 3]); k++) images.add(k == 0 ? name : name + (char) ('a' + k));
                content.add(title + "。");
                content.add("更多详情，请持续关注后续报道。");
                JsonObject p = J.obj("id", id, "title", title, "abstract", J.s(media(J.i(c, "media_id")), "name") + "：" + title,
                        "keywords", title, "type", c.get("type"), "category_id", c.get("category_id"), "media_id", c.get("media_id"),
                        "images", images, "create_time", time - i * 3600, "views", 10 * (i + 1), "content", content);
                if (video) {
                    p.addProperty("video", name + ".mp4");
                    p.addProperty("duration", String.format("01:%02d", i % 60));
                }
                out.add(p);
            }
        }
        return out;
    }

    /** Publishes the next count incoming posts of the channel, each a second newer than the last one published. */
    static Object publish(Request r) {
        String channel = r.required("channel");
        int count = r.intParam("count", 1);
        JsonObject newest = State.first("published", x -> true);
        int time = Math.max(J.now(), newest == null ? 0 : J.i(newest, "create_time") + 1);
        JsonArray out = new JsonArray();
        for (JsonObject p : feeds("incoming", 4001, 0)) {
            if (out.size() == count) break;
            if (!channel.equals(J.s(p, "type")) && !channel.equals(J.s(p, "category_id"))) continue;
            if (State.first("published", x -> J.i(x, "id") == J.i(p, "id")) != null) continue;
            p.addProperty("create_time", time++);
            State.insert("published", p);   // the row keeps the post's own id
            out.add(J.i(p, "id"));
        }
        if (out.size() == 0) throw J.fail("没有待发布的内容: " + channel);
        return Reply.ok(out);
    }

    static String rowkey(JsonObject p) {
        return String.format("%010d-%06d", J.i(p, "create_time"), J.i(p, "id"));
    }

    /** The post (news or video) with this id, or the task centre's novice-guide article (posts.json "guides", in no list); else null. */
    static JsonObject byId(int id) {
        List<JsonObject> l = all(p -> J.i(p, "id") == id);
        if (!l.isEmpty()) return l.get(0);
        for (JsonObject g : J.objects(Data.json("posts").getAsJsonObject().get("guides"))) if (J.i(g, "id") == id) return g;
        return null;
    }

    static JsonObject post(Request r) {
        JsonObject p = byId(r.intParam("pid", 0));
        if (p == null) throw J.fail("文章不存在");
        return p;
    }

    static JsonObject media(int id) {
        for (JsonObject m : J.objects(Data.json("posts").getAsJsonObject().get("media"))) if (J.i(m, "id") == id) return m;
        return null;
    }

    static JsonObject media(Request r) {
        JsonObject m = media(r.intParam("mid", 0));
        if (m == null) throw J.fail("媒体号不存在");
        return m;
    }

    static String image(String name) {
        return "http://" + Routes.STATS + "/static/icon/" + name + ".png";
    }

    /** A post as the app's PostsBean, with its clicks and comments counted. */
    static JsonObject bean(JsonObject p) {
        int id = J.i(p, "id"), t = J.i(p, "create_time");
        JsonObject m = media(J.i(p, "media_id"));
        JsonArray images = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("images")) images.add(image(e.getAsString()));
        StringBuilder content = new StringBuilder();
        for (JsonElement e : p.getAsJsonArray("content")) content.append("<p>").append(J.html(e.getAsString())).append("</p>");
        boolean video = p.has("video");
        return J.obj("id", id, "title", p.get("title"), "abstract", p.get("abstract"), "keywords", p.get("keywords"),
                "content", content.toString(), "url", "http://" + Routes.STATS + "/article/" + id + ".html", "images", images,
                "typeName", p.get("type"), "category_id", p.get("category_id"), "media_id", m.get("id"),
                "media_name", m.get("name"), "media_avatar", image(J.s(m, "avatar")), "media_desc", m.get("description"),
                "create_time", String.valueOf(t), "timeline", t, "rowkey", rowkey(p),
                "views", J.i(p, "views") + State.count("clicks", c -> J.i(c, "post_id") == id),
                "comment_count", State.count("comments", c -> J.i(c, "post_id") == id && J.i(c, "comment_id") == 0),
                "has_video", video, "video_path", video ? "http://" + Routes.STATS + "/files/" + J.s(p, "video") : null,
                "video_duration", p.get("duration"));
    }

    static JsonArray beans(List<JsonObject> raw) {
        JsonArray a = new JsonArray();
        for (JsonObject p : raw) a.add(bean(p));
        return a;
    }

    /**
     * Time paging (CategoryPost). Answer maxTime = oldest post the client holds, minTime = newest. up=1 with maxTime:
     * posts older than maxTime (load more); up=0 with minTime: posts newer than minTime (refresh); else the newest.
     */
    static Object timePage(List<JsonObject> raw, Request r) {
        int max = r.intParam("maxTime", 0), min = r.intParam("minTime", 0), up = r.intParam("up", 0);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : raw) {
            int t = J.i(p, "create_time");
            if (up == 1 && max > 0 ? t < max : up != 1 && min > 0 ? t > min : true) out.add(p);
        }
        out = J.page(out, 1, r.intParam("size", 12));
        int oldest = out.isEmpty() ? max : J.i(out.get(out.size() - 1), "create_time");
        int newest = out.isEmpty() ? min : J.i(out.get(0), "create_time");
        return Reply.ok(J.obj("posts", beans(out), "maxTime", max > 0 ? Math.min(max, oldest) : oldest,
                "minTime", Math.max(min, newest)));
    }

    /** v2/recommend: page `down` of everything, older than `timeline` when given. */
    static Object v2Recommend(Request r) {
        int timeline = r.intParam("timeline", 0);
        return Reply.ok(beans(J.page(all(p -> timeline <= 0 || J.i(p, "create_time") < timeline),
                Math.max(1, r.intParam("down", 1)), r.intParam("size", 10))));
    }

    static Object mediaPosts(Request r) {
        int mid = J.i(media(r), "id");
        return Reply.ok(beans(J.page(all(p -> J.i(p, "media_id") == mid), r.intParam("page", 1), r.intParam("size", 15))));
    }

    /** Third-party news by channel type ("toutiao" = everything), paged by rowkey: posts after startkey. */
    static Object thirdParty(Request r) {
        String type = r.required("type"), start = r.param("startkey");
        boolean known = false;
        for (JsonObject c : J.objects(Data.json("channels").getAsJsonObject().get("news"))) known |= type.equals(J.s(c, "code"));
        if (!known) throw J.fail("未知频道: " + type);
        List<JsonObject> out = J.page(all(p -> (type.equals("toutiao") || type.equals(J.s(p, "type")))
                && (start == null || start.isEmpty() || rowkey(p).compareTo(start) < 0)), 1, r.intParam("num", 16));
        return Reply.ok(J.obj("posts", beans(out), "maxTime", out.isEmpty() ? 0 : J.i(out.get(out.size() - 1), "create_time"),
                "minTime", out.isEmpty() ? 0 : J.i(out.get(0), "create_time")));
    }

    static Object search(Request r) {
        String k = r.required("keyword").trim().toLowerCase();
        if (k.isEmpty()) throw J.fail("请输入搜索关键词");
        List<JsonObject> hits = all(p -> (J.s(p, "title") + " " + J.s(p, "abstract") + " " + J.s(p, "keywords")).toLowerCase().contains(k));
        return Reply.ok(J.obj("keyword", k, "count", hits.size(), "posts", beans(J.page(hits, r.intParam("page", 1), r.intParam("size", 10)))));
    }

    static boolean collected(JsonObject u, int pid) {
        return u != null && State.first("favorites", f -> J.i(f, "user_id") == UserRoutes.id(u) && J.i(f, "post_id") == pid) != null;
    }

    static boolean followed(JsonObject u, JsonObject m) {
        return u != null && State.first("follows", f -> J.i(f, "user_id") == UserRoutes.id(u) && J.i(f, "media_id") == J.i(m, "id")) != null;
    }

    static Object postState(Request r) {
        JsonObject p = post(r), u = UserRoutes.current(r);
        return Reply.ok(J.obj("isCollected", collected(u, J.i(p, "id")), "isFollowed", followed(u, media(J.i(p, "media_id")))));
    }

    /** Adds (or removes) the user's row {user_id, key: id} in table (favorites, follows); recounts countField. */
    static Object mark(JsonObject u, String table, String key, int id, String countField, boolean add, String msg) {
        Predicate<JsonObject> mine = f -> J.i(f, "user_id") == UserRoutes.id(u) && J.i(f, key) == id;
        if ((State.first(table, mine) != null) == add) throw J.fail(add ? "已经" + msg + "过了" : "还没有" + msg);
        if (!add) State.delete(table, mine);
        else State.insert(table, J.obj("user_id", UserRoutes.id(u), key, id,
                table.equals("follows") ? "follow_time" : "collect_time", String.valueOf(J.now())));
        u.addProperty(countField, State.count(table, f -> J.i(f, "user_id") == UserRoutes.id(u)));
        return Reply.ok(null, add ? msg + "成功" : "已取消" + msg);
    }

    static Object favorites(Request r) {
        JsonObject u = UserRoutes.user(r);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : State.where("favorites", x -> J.i(x, "user_id") == UserRoutes.id(u))) {
            JsonObject o = f.deepCopy();
            o.add("post", bean(byId(J.i(f, "post_id"))));
            out.add(o);
        }
        return Reply.ok(J.page(out, r.intParam("page", 1), r.intParam("size", 15)));
    }

    static Object follows(Request r) {
        JsonObject u = UserRoutes.user(r);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : State.where("follows", x -> J.i(x, "user_id") == UserRoutes.id(u))) {
            JsonObject o = f.deepCopy(), m = media(J.i(f, "media_id")).deepCopy();
            m.addProperty("avatar", image(J.s(m, "avatar")));
            o.add("media", m);
            out.add(o);
        }
        return Reply.ok(J.page(out, r.intParam("page", 1), r.intParam("size", 30)));
    }

    static Object click(Request r) {
        int pid = J.i(post(r), "id");
        State.insert("clicks", J.obj("post_id", pid, "user_id", UserRoutes.id(UserRoutes.current(r)), "time", J.now()));
        return Reply.ok(null, "views " + J.i(bean(post(r)), "views"));
    }

    /** add_view / add_share: recorded per user and day; the first one of a post each day earns tomatoes. */
    static Object reward(Request r, String table, int tomato, String remark) {
        JsonObject u = UserRoutes.user(r);
        int pid = J.i(post(r), "id");
        boolean first = State.first(table, x -> J.i(x, "user_id") == UserRoutes.id(u) && J.i(x, "post_id") == pid
                && J.today().equals(J.s(x, "day"))) == null;
        State.insert(table, J.obj("user_id", UserRoutes.id(u), "post_id", pid, "day", J.today(), "time", J.now()));
        if (!first) return Reply.ok(null, "今天已经奖励过了");
        UserRoutes.credit(u, tomato, remark, table);
        return Reply.ok(null, "获得" + tomato + "番茄");
    }

    /** A comment or reply row as the app's Comment, thumbs_up for the asking user. */
    static JsonObject comment(JsonObject c, JsonObject u) {
        JsonObject o = c.deepCopy();
        o.addProperty("reply_count", State.count("comments", x -> J.i(x, "comment_id") == J.i(c, "id")));
        o.addProperty("thumbs_up", u != null && State.first("likes", x -> J.i(x, "user_id") == UserRoutes.id(u)
                && J.i(x, "comment_id") == J.i(c, "id")) != null);
        return o;
    }

    static Object commentCount(List<JsonObject> rows, Request r, int size) {
        JsonObject u = UserRoutes.current(r);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : J.page(rows, r.intParam("page", 1), r.intParam("size", size))) out.add(comment(c, u));
        return Reply.ok(J.obj("count", rows.size(), "comments", out));
    }

    static Object comments(Request r) {
        int pid = J.i(post(r), "id");
        return commentCount(State.where("comments", c -> J.i(c, "post_id") == pid && J.i(c, "comment_id") == 0), r, 10);
    }

    static Object replies(Request r) {
        int pid = J.i(post(r), "id"), cid = r.intParam("cid", 0);
        if (State.first("comments", c -> J.i(c, "id") == cid && J.i(c, "post_id") == pid) == null) throw J.fail("评论不存在");
        return commentCount(State.where("comments", c -> J.i(c, "comment_id") == cid), r, 20);
    }

    static String content(Request r) {
        String c = r.param("content");
        if (c == null || c.trim().isEmpty()) throw J.fail("评论内容不能为空");
        if (c.length() > 500) throw J.fail("评论不能超过500字");
        return c.trim();
    }

    static JsonObject newComment(JsonObject u, int pid, String content, int commentId, int replyId, JsonObject to) {
        return State.insert("comments", J.obj("post_id", pid, "from_uid", UserRoutes.id(u), "from_user_nickname", u.get("nickname"),
                "from_user_avatar", u.get("avatar"), "content", content, "create_time", String.valueOf(J.now()), "likes", 0,
                "comment_id", commentId, "reply_id", replyId, "reply_type", replyId > 0 ? 1 : commentId > 0 ? 2 : 0,
                "to_uid", to == null ? 0 : J.i(to, "from_uid"), "to_user_nickname", to == null ? null : to.get("from_user_nickname"),
                "to_user_avatar", to == null ? null : to.get("from_user_avatar")));
    }

    static Object comment(Request r) {
        JsonObject u = UserRoutes.user(r);
        int pid = J.i(post(r), "id");
        return Reply.ok(comment(newComment(u, pid, content(r), 0, 0, null), u), "评论成功");
    }

    /**
     * A reply to comment_id, or, with reply_id, to that reply (under the same comment). reply_type: 0 a comment, 2 a reply
     * to the comment, 1 a reply to a reply (the app shows it as "回复@name:" and takes no likes or replies on it).
     */
    static Object reply(Request r) {
        JsonObject u = UserRoutes.user(r);
        int pid = J.i(post(r), "id"), rid = r.intParam("reply_id", 0), cid = r.intParam("comment_id", 0);
        String content = content(r);
        JsonObject to = State.first("comments", c -> J.i(c, "post_id") == pid && J.i(c, "id") == (rid > 0 ? rid : cid));
        if (to == null) throw J.fail("回复的评论不存在");
        boolean toReply = J.i(to, "comment_id") != 0;
        JsonObject c = newComment(u, pid, content, toReply ? J.i(to, "comment_id") : J.i(to, "id"), toReply ? J.i(to, "id") : 0, to);
        return Reply.ok(comment(c, u), "回复成功");
    }

    /** Likes the comment or reply cid (rid, when sent, names the comment a reply belongs to). */
    static Object thumbsUp(Request r) {
        JsonObject u = UserRoutes.user(r);
        int cid = r.intParam("cid", 0), pid = r.intParam("pid", 0);
        JsonObject c = State.first("comments", x -> J.i(x, "id") == cid && J.i(x, "post_id") == pid);
        if (c == null) throw J.fail("评论不存在");
        if (State.first("likes", x -> J.i(x, "user_id") == UserRoutes.id(u) && J.i(x, "comment_id") == cid) != null) throw J.fail("已经点过赞了");
        State.insert("likes", J.obj("user_id", UserRoutes.id(u), "comment_id", cid, "owner_uid", c.get("from_uid")));
        c.addProperty("likes", J.i(c, "likes") + 1);
        return Reply.ok(null, "点赞成功");
    }

    static Object pageComments(Request r) {
        String url = r.required("url");
        return Reply.ok(J.page(State.where("page_comments", c -> url.equals(J.s(c, "url"))), r.intParam("page", 1), r.intParam("pagesize", 15)));
    }

    static Object pageComment(Request r) {
        JsonObject u = UserRoutes.user(r);
        String url = r.required("url"), con = r.param("con"), fid = r.param("f_id");
        if (con == null || con.trim().isEmpty()) throw J.fail("评论内容不能为空");
        JsonObject to = fid == null || fid.isEmpty() || fid.equals("0") ? null
                : State.first("page_comments", c -> url.equals(J.s(c, "url")) && fid.equals(J.s(c, "id")));
        if (fid != null && !fid.isEmpty() && !fid.equals("0") && to == null) throw J.fail("回复的评论不存在");
        if (to != null) to.addProperty("reply_count", J.i(to, "reply_count") + 1);
        State.insert("page_comments", J.obj("url", url, "pk", J.md5(url), "post_id", 0, "from_uid", UserRoutes.id(u),
                "from_user_nickname", u.get("nickname"), "from_user_avatar", u.get("avatar"), "content", con.trim(),
                "create_time", String.valueOf(J.now()), "likes", 0, "reply_count", 0, "thumbs_up", false,
                "f_id", to == null ? 0 : J.i(to, "id"), "f_con", to == null ? null : to.get("content"),
                "f_uid", to == null ? 0 : J.i(to, "from_uid"), "f_uname", to == null ? null
                        : r.param("f_uname") != null ? r.param("f_uname") : J.s(to, "from_user_nickname")));
        return Reply.ok(null, "评论成功");
    }
}
