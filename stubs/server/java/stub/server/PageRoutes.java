/*
 * Registers the page and file handlers and builds each HTML page as a string from the posts, the
 * novels data file and the users table. Novel URLs go two ways: the novel handler renders the
 * index and chapter pages, while novelPage, which ExplorerRoutes also calls, matches a URL against
 * the regex_xs and regex_index patterns of the same data and returns the book and chapter it
 * points to. A download's bytes are generated from its file name, so the same name always gives
 * the same bytes, and a Range header picks a slice answered with 206 or 416. The fastfiles setting
 * switches the reply rate from 2048 to 0.
 */
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pages and files: article pages of the posts, the novels (shelf, index and chapter pages that the regexes of
 * get_xs_regex match), the reader page (h5/ in the data folder), downloadable files (Range supported) and images.
 */
final class PageRoutes {
    static final String STATS = Routes.STATS;
    private static final String HEAD = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>";

    private PageRoutes() {}

    static void register(Map<String, StubServer.Handler> r) {
        r.put(STATS + "/article/*", PageRoutes::article);
        // the app's own post pages by ?pid=: below the video player, and the task centre's guide article
        for (String p : new String[] {"page.app.example/p/index.html", "post.example/p/index.html", "post.example//p/index.html"}) {
            r.put(p, q -> article(PostRoutes.byId(q.intParam("pid", 0))));
        }
        r.put("mission.example/html/mission/", PageRoutes::mission);
        r.put(STATS + "/novel/*", PageRoutes::shelf);
        r.put(STATS + "/novel/**", PageRoutes::novel);
        r.put(STATS + "/files/*", PageRoutes::file);
        r.put("files.example/apk/*", PageRoutes::file);
        r.put("download.example/h5/*", PageRoutes::h5);
        for (String h : new String[] {"download.example", "files.example", "cdn.example", "download.app.example"}) {
            r.put(h + "/img/*", Routes::icon);
        }
    }

    static String name(Request r) {
        return r.path.substring(r.path.lastIndexOf('/') + 1);
    }

    static Reply notFound(String what) {
        return Reply.of(404, "text/html; charset=utf-8", (HEAD + "404</title></head><body><h1>404</h1><p>" + J.html(what)
                + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** /article/<id>.html: title, media, time, video or images, text. */
    static Object article(Request r) {
        Matcher m = Pattern.compile("(\\d+)\\.html").matcher(name(r));
        return article(m.matches() ? PostRoutes.byId(Integer.parseInt(m.group(1))) : null);
    }

    static Object article(JsonObject post) {
        if (post == null) return notFound("文章不存在");
        JsonObject b = PostRoutes.bean(post);
        StringBuilder h = new StringBuilder(HEAD).append(J.html(J.s(b, "title"))).append("</title></head><body><article><h1>")
                .append(J.html(J.s(b, "title"))).append("</h1><p class=\"meta\">").append(J.html(J.s(b, "media_name")))
                .append(" · <time>").append(J.s(b, "create_time")).append("</time></p>");
        if (J.b(b, "has_video")) h.append("<video controls src=\"").append(J.s(b, "video_path")).append("\"></video>");
        else for (JsonElement i : b.getAsJsonArray("images")) h.append("<img src=\"").append(i.getAsString()).append("\">");
        return Reply.html(h.append(J.s(b, "content")).append("</article></body></html>").toString());
    }

    /**
     * The task centre (RankingFragment's tab): the signed-in user's tomatoes (from the uid/sid cookies the app sets) and
     * the tasks; each button calls the app's androidjs bridge.
     */
    static Object mission(Request r) {
        String cookie = String.valueOf(r.headers.getFirst("Cookie"));
        Matcher uid = Pattern.compile("\\buid=(\\d+)").matcher(cookie), sid = Pattern.compile("\\bsid=(\\w+)").matcher(cookie);
        JsonObject u = uid.find() && sid.find() ? State.first("users", x -> uid.group(1).equals(J.s(x, "id")) && sid.group(1).equals(J.s(x, "share_id"))) : null;
        StringBuilder h = new StringBuilder(HEAD).append("任务中心</title></head><body><h1>任务中心</h1><p>");
        h.append(u == null ? "<button onclick=\"androidjs.login()\">登录领番茄</button>" : J.html(J.s(u, "nickname")) + " 的番茄："
                + J.i(u, "tomato") + " <button onclick=\"androidjs.toIncomeDetails()\">收入明细</button>"
                + " <button onclick=\"androidjs.sunIncome()\">晒收入</button> <button onclick=\"androidjs.toWxReflect()\">提现</button>");
        h.append("</p><ul>");
        String[][] tasks = {{"新手任务：阅读一篇文章", "NoviceReadArticle"}, {"新手任务：分享一篇文章", "NoviceShareArticle"},
                {"新手任务：发表一条评论", "NoviceHighComments"}, {"每日签到", "signIn"}, {"阅读文章", "readArticle"},
                {"分享文章", "shareArticle"}, {"评论点赞", "commentLike"}, {"优质评论", "highComments"}, {"看视频", "toVideoBrowsing"},
                {"邀请好友", "InvitationDialog"}, {"意见反馈", "highFeedback"}};
        for (String[] t : tasks) h.append("<li>").append(t[0]).append(" <button onclick=\"androidjs.").append(t[1]).append("()\">去完成</button></li>");
        return Reply.html(h.append("</ul></body></html>").toString());
    }

    static List<JsonObject> books() {
        return J.objects(Data.json("novels").getAsJsonObject().get("books"));
    }

    /** /novel/ (or /novel/index.html): the shelf. */
    static Object shelf(Request r) {
        if (!name(r).isEmpty() && !name(r).equals("index.html")) return notFound("没有这个页面");
        StringBuilder h = new StringBuilder(HEAD).append("书架</title></head><body><h1>书架</h1><ul>");
        for (JsonObject b : books()) {
            h.append("<li><a href=\"").append(J.s(b, "id")).append("/index.html\">").append(J.html(J.s(b, "title")))
                    .append("</a> ").append(J.html(J.s(b, "author"))).append("</li>");
        }
        return Reply.html(h.append("</ul></body></html>").toString());
    }

    /**
     * /novel/<book>/index.html (or /novel/<book>/) lists the chapters; /novel/<book>/<n>.html is chapter n, with
     * 上一章 / 目录 / 下一章 links.
     */
    static Object novel(Request r) {
        Matcher m = Pattern.compile("/novel/([a-z]+)/(index\\.html|(\\d+)\\.html)?").matcher(r.path);
        JsonObject book = null;
        for (JsonObject b : m.matches() ? books() : J.objects(null)) if (J.s(b, "id").equals(m.group(1))) book = b;
        if (book == null) return notFound("没有这本书");
        String title = J.s(book, "title"), dir = "/novel/" + m.group(1) + "/";   // links as site paths, like novel sites
        List<JsonObject> chapters = J.objects(book.get("chapters"));
        if (m.group(3) == null) {
            StringBuilder h = new StringBuilder(HEAD).append(J.html(title)).append(" 目录</title></head><body><h1>")
                    .append(J.html(title)).append("</h1><p>作者：").append(J.html(J.s(book, "author"))).append("</p><ul class=\"chapters\">");
            for (int i = 0; i < chapters.size(); i++) {
                h.append("<li><a href=\"").append(dir).append(i + 1).append(".html\">").append(J.html(J.s(chapters.get(i), "title"))).append("</a></li>");
            }
            return Reply.html(h.append("</ul></body></html>").toString());
        }
        int n = Integer.parseInt(m.group(3));
        if (n < 1 || n > chapters.size()) return notFound("没有这一章");
        JsonObject c = chapters.get(n - 1);
        StringBuilder h = new StringBuilder(HEAD).append(J.html(J.s(c, "title"))).append(" - ").append(J.html(title))
                .append("</title></head><body><h1>").append(J.html(J.s(c, "title"))).append("</h1><div id=\"content\">");
        for (JsonElement p : c.getAsJsonArray("text")) h.append("<p>").append(J.html(p.getAsString())).append("</p>");
        return Reply.html(h.append("</div><div class=\"pager\"><a href=\"").append(dir).append(n > 1 ? n - 1 + ".html" : "")
                .append("\">上一章</a> <a href=\"").append(dir).append("\">目录</a> <a href=\"").append(dir)
                .append(n < chapters.size() ? n + 1 + ".html" : "").append("\">下一章</a></div></body></html>").toString());
    }

    /**
     * The novel a url shows (a chapter or index page the regexes match), as the app's Fiction plus book and
     * chapter; else null.
     */
    static JsonObject novelPage(String url) {
        JsonObject re = Data.json("novels").getAsJsonObject().getAsJsonObject("regex");
        boolean chapter = url.matches(J.s(re, "regex_xs"));
        if (!chapter && !url.matches(J.s(re, "regex_index"))) return null;
        Matcher m = Pattern.compile("/novel/([a-z]+)/(\\d+)?").matcher(url);
        if (!m.find()) return null;
        List<JsonObject> books = books();
        for (int i = 0; i < books.size(); i++) {
            JsonObject b = books.get(i);
            if (!J.s(b, "id").equals(m.group(1))) continue;
            List<JsonObject> chapters = J.objects(b.get("chapters"));
            int n = chapter ? Integer.parseInt(m.group(2)) : 0;
            if (n > chapters.size()) return null;
            return J.obj("id", i + 1, "title", n > 0 ? J.s(chapters.get(n - 1), "title") : J.s(b, "title"), "url", url,
                    "image", PostRoutes.image(J.s(b, "image")), "book", b.get("title"), "chapter", n, "chapters", chapters.size());
        }
        return null;
    }

    /** A downloadable file: a few KB of bytes fixed by its name, Content-Disposition, Range requests answered with 206. */
    static Object file(Request r) {
        String name = name(r);
        if (!name.matches("[\\w.-]+")) return notFound("没有这个文件");
        byte[] all = new byte[2048 + Math.abs(name.hashCode() % 6144)];
        for (int i = 0; i < all.length; i++) all[i] = (byte) (name.charAt(i % name.length()) + i / 251);
        String type = name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".txt") ? "text/plain" : "application/octet-stream";
        int from = 0, to = all.length - 1;
        String range = r.headers.getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range == null ? "" : range.trim());
        boolean partial = m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty());
        if (partial) {
            from = m.group(1).isEmpty() ? all.length - Integer.parseInt(m.group(2)) : Integer.parseInt(m.group(1));
            to = m.group(1).isEmpty() || m.group(2).isEmpty() ? to : Math.min(to, Integer.parseInt(m.group(2)));
            if (from < 0 || from > to) return Reply.of(416, type, new byte[0]).header("Content-Range", "bytes */" + all.length);
        }
        Reply reply = Reply.of(partial ? 206 : 200, type, Arrays.copyOfRange(all, from, to + 1))
                .header("Content-Disposition", "attachment; filename=\"" + name + "\"").header("Accept-Ranges", "bytes")
                .header("ETag", "\"" + J.md5(name) + "\"").rate(State.on("fastfiles") ? 0 : 2048);
        return partial ? reply.header("Content-Range", "bytes " + from + "-" + to + "/" + all.length) : reply;
    }

    /** The reader page from the data folder's h5/; analysis.js is the script inside analysis.html. */
    static Object h5(Request r) throws Exception {
        boolean js = name(r).endsWith(".js");
        byte[] b = Data.file("h5/" + name(r).replaceFirst("\\.js$", ".html"));
        if (b == null) return notFound("没有这个文件");
        if (!js) return Reply.bytes("text/html; charset=utf-8", b);
        Matcher m = Pattern.compile("(?s)<script>(.*?)</script>").matcher(new String(b, StandardCharsets.UTF_8));
        return m.find() ? Reply.bytes("application/javascript; charset=utf-8", m.group(1).getBytes(StandardCharsets.UTF_8)) : notFound("没有脚本");
    }
}
