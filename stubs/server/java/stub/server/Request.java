package stub.server;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.Headers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** One request as a route handler sees it: query parameters, form, multipart or JSON body, headers. */
public final class Request {
    /** A file part of a multipart body. */
    public static final class Upload {
        public final String filename;
        public final String type;
        public final byte[] bytes;

        Upload(String filename, String type, byte[] bytes) {
            this.filename = filename;
            this.type = type;
            this.bytes = bytes;
        }
    }

    public final String method;
    public final String host;
    public final String path;
    public final Map<String, String> query;
    public final Map<String, String> form;
    public final JsonElement json;   // the body when it is JSON, else null
    public final byte[] body;
    public final Headers headers;
    public final Map<String, Upload> files;   // multipart file parts by part name
    public final String remote;               // the client's address

    Request(String method, String host, String path, Map<String, String> query, Map<String, String> form,
            JsonElement json, byte[] body, Headers headers, Map<String, Upload> files, String remote) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.query = query;
        this.form = form;
        this.json = json;
        this.body = body;
        this.headers = headers;
        this.files = files;
        this.remote = remote;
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

    /** Splits a multipart/form-data body: text parts into form, parts with a filename into files. */
    static void parseMultipart(byte[] body, String type, Map<String, String> form, Map<String, Upload> files) {
        int b = type.indexOf("boundary=");
        if (b < 0) return;
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        // ISO-8859-1 keeps one char per byte, so string offsets are byte offsets
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (int at = raw.indexOf(boundary); at >= 0; ) {
            int next = raw.indexOf(boundary, at + boundary.length());
            if (next < 0) break;
            int headEnd = raw.indexOf("\r\n\r\n", at);
            if (headEnd > 0 && headEnd < next) {
                String head = raw.substring(at, headEnd);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                String name = attr(head, "name"), filename = attr(head, "filename");
                if (filename != null) {
                    int ct = head.toLowerCase().indexOf("content-type:");
                    String ctype = ct < 0 ? "application/octet-stream" : head.substring(ct + 13).split("\r\n")[0].trim();
                    files.put(name, new Upload(filename, ctype, content));
                } else if (name != null) {
                    form.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static String attr(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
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
