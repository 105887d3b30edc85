package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the stand-in has seen and its run-time settings, kept in memory while it runs.
 * Read it with GET http://127.0.0.1/__stub/state, clear it with POST http://127.0.0.1/__stub/reset.
 */
final class State {
    /** Settings a test may switch with POST http://127.0.0.1/__stub/config?name=on|off. */
    static final String[] SETTINGS = {"splash", "feedads"};

    static final JsonArray activations = new JsonArray();                       // guarded by State.class
    static final Map<String, Integer> requests = new ConcurrentHashMap<>();      // "host/path" -> count
    static final Map<String, JsonObject> last = new ConcurrentHashMap<>();       // "host/path" -> last query/form/json
    static final Map<String, Boolean> settings = new ConcurrentHashMap<>();

    static {
        reset();
    }

    private State() {}

    static synchronized void reset() {
        while (activations.size() > 0) activations.remove(0);
        requests.clear();
        last.clear();
        for (String s : SETTINGS) settings.put(s, true);
    }

    static boolean on(String setting) {
        return settings.get(setting);
    }

    static void seen(String route, Request r) {
        requests.merge(route, 1, Integer::sum);
        JsonObject o = new JsonObject();
        o.addProperty("method", r.method);
        o.add("query", Reply.GSON.toJsonTree(r.query));
        o.add("form", Reply.GSON.toJsonTree(r.form));
        o.add("json", r.json);
        last.put(route, o);
    }

    static synchronized void activated(JsonObject a) {
        activations.add(a);
    }

    static synchronized JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.add("activations", activations.deepCopy());
        o.add("requests", Reply.GSON.toJsonTree(requests));
        o.add("last", Reply.GSON.toJsonTree(last));
        o.add("settings", Reply.GSON.toJsonTree(settings));
        return o;
    }
}
