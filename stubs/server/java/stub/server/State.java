package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * What the stand-in has seen and its run-time settings, kept in memory while it runs: request log, settings and
 * tables of rows (users, sms codes, comments, favourites, novels, orders...), each row a JSON object with an "id".
 * Handlers run one at a time (StubServer locks State.class), so rows may be changed in place.
 * Read it with GET http://127.0.0.1/__stub/state, clear it with POST http://127.0.0.1/__stub/reset.
 */
final class State {
    /** Settings a test may switch with POST http://127.0.0.1/__stub/config?name=on|off. */
    static final String[] SETTINGS = {"splash", "feedads", "update", "baidu", "fastfiles"};

    static final JsonArray activations = new JsonArray();                       // guarded by State.class
    static final Map<String, Integer> requests = new ConcurrentHashMap<>();      // "host/path" -> count
    static final Map<String, JsonObject> last = new ConcurrentHashMap<>();       // "host/path" -> last query/form/json
    static final Map<String, Boolean> settings = new ConcurrentHashMap<>();
    static final Map<String, List<JsonObject>> tables = new TreeMap<>();        // guarded by State.class
    static final Map<String, Integer> ids = new TreeMap<>();                    // last id per table
    static final Map<String, Object[]> uploads = new ConcurrentHashMap<>();      // path -> {type, bytes}

    static {
        reset();
    }

    private State() {}

    static synchronized void reset() {
        while (activations.size() > 0) activations.remove(0);
        requests.clear();
        last.clear();
        tables.clear();
        ids.clear();
        uploads.clear();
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

    static synchronized List<JsonObject> rows(String table) {
        return tables.computeIfAbsent(table, t -> new ArrayList<>());
    }

    /** Adds a row with the table's next id (users start at 10001, the rest at 1). */
    static synchronized JsonObject insert(String table, JsonObject row) {
        int id = ids.getOrDefault(table, table.equals("users") ? 10000 : 0) + 1;
        ids.put(table, id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        for (Map.Entry<String, com.google.gson.JsonElement> e : row.entrySet()) o.add(e.getKey(), e.getValue());
        rows(table).add(o);
        return o;
    }

    /** Matching rows, newest first. */
    static synchronized List<JsonObject> where(String table, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        List<JsonObject> all = rows(table);
        for (int i = all.size() - 1; i >= 0; i--) if (p.test(all.get(i))) out.add(all.get(i));
        return out;
    }

    static synchronized JsonObject first(String table, Predicate<JsonObject> p) {
        List<JsonObject> l = where(table, p);
        return l.isEmpty() ? null : l.get(0);
    }

    static synchronized int count(String table, Predicate<JsonObject> p) {
        return where(table, p).size();
    }

    static synchronized boolean delete(String table, Predicate<JsonObject> p) {
        boolean any = false;
        for (Iterator<JsonObject> it = rows(table).iterator(); it.hasNext(); ) {
            if (p.test(it.next())) {
                it.remove();
                any = true;
            }
        }
        return any;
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
        o.add("tables", Reply.GSON.toJsonTree(tables));
        return o;
    }
}
