package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The app's endpoints, "host/path" -> handler ("/*" matches any last path segment, "/**" anything below). Splash,
 * ads, configuration and hot words here; the other areas in UserRoutes, PostRoutes, ExplorerRoutes, PageRoutes and
 * ThirdPartyRoutes.
 */
final class Routes {
    static final String STATS = "stats-api.example";

    private Routes() {}

    static void register(Map<String, StubServer.Handler> r) {
        r.put(STATS + "/api/adinfo", Routes::adinfo);
        r.put(STATS + "/static/splash.png", q -> Reply.bytes("image/png", Data.splashPng));
        r.put(STATS + "/static/icon/*", Routes::icon);
        r.put(STATS + "/api/config/Browser", Routes::browserConfig);
        r.put(STATS + "/api/BDActivation/Activate", Routes::activate);
        r.put(STATS + "/api/search/hword", Routes::hotWords);
        UserRoutes.register(r);
        PostRoutes.register(r);
        ExplorerRoutes.register(r);
        PageRoutes.register(r);
        ThirdPartyRoutes.register(r);
    }

    /** The ads of the asked typeid, at most limit; setting "splash" (typeid 1) or "feedads" (typeid 0) off hides them. */
    static Object adinfo(Request r) {
        r.required("typeid");
        int typeid = r.intParam("typeid", 0);
        int limit = r.intParam("limit", Integer.MAX_VALUE);
        boolean shown = typeid == 1 ? State.on("splash") : typeid != 0 || State.on("feedads");
        JsonArray out = new JsonArray();
        for (JsonElement e : Data.ads) {
            if (shown && out.size() < limit && e.getAsJsonObject().get("typeid").getAsInt() == typeid) out.add(e);
        }
        return Reply.ok(out);
    }

    /** A small square icon whose colour follows from its file name. */
    static Object icon(Request r) throws Exception {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        int h = name.hashCode();
        int rgb = ((h & 0x7F) + 0x40) << 16 | ((h >> 8 & 0x7F) + 0x40) << 8 | ((h >> 16 & 0x7F) + 0x40);
        return Reply.bytes("image/png", Data.png(96, 96, rgb));
    }

    /** The Browser configuration: bookmarks, search platforms, ad switches, float label. */
    static Object browserConfig(Request r) {
        r.required("appid");
        return Reply.ok(Data.config);
    }

    /** Records a first-launch activation (imei, channel, time). The app names the channel "channal". */
    static Object activate(Request r) {
        JsonObject a = new JsonObject();
        a.addProperty("imei", r.param("imei"));
        a.addProperty("channel", r.param("channal") != null ? r.param("channal") : r.param("channel"));
        a.addProperty("typeid", r.param("typeid"));
        a.addProperty("time", System.currentTimeMillis());
        State.activated(a);
        return Reply.ok(null);
    }

    /** The hot search words, in the order of the data file. */
    static Object hotWords(Request r) {
        JsonObject words = new JsonObject();
        words.add("words", Data.hotWords);
        return Reply.ok(words);
    }
}
