package stub.server;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.Headers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** One request as a route handler sees it: query parameters, form or JSON body, headers. */
public final class Request {
    public final String method;
    public final String host;
    public final String path;
    public final Map<String, String> query;
    public final Map<String, String> form;
    public final JsonElement json;   // the body when it is JSON, else null
    public final byte[] body;
    public final Headers headers;

    Request(String method, String host, String path, Map<String, String> query, Map<String, String> form,
            JsonElement json, byte[] body, Headers headers) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.query = query;
        this.form = form;
        this.json = json;
        this.body = body;
        this.headers = headers;
    }

    /** A query parameter, else a form field, else null. */
    public String param(String name) {
        String v = query.get(name);
        return v != null ? v : form.get(name);
    }

    /** Like param, but a missing parameter is an error the client sees ("缺少参数 name"). */
    public String required(String name) {
        String v = param(name);
        if (v == null) throw new IllegalArgumentException("缺少参数 " + name);
        return v;
    }

    public int intParam(String name, int def) {
        String v = param(name);
        if (v == null || v.isEmpty()) return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("参数 " + name + " 不是数字: " + v);
        }
    }

    /** Parses a=1&b=2 (URL-encoded, UTF-8); the first value of a repeated name wins. */
    static Map<String, String> parsePairs(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!m.containsKey(k)) m.put(k, v);
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
