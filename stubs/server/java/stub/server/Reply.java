package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a handler answers. The app's own API contract: {"code":0,"msg":"ok","data":...}; code 0 is success,
 * any other code a failure whose msg the app shows. API failures still go out as HTTP 200.
 */
public final class Reply {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    final int status;
    final String type;
    final byte[] bytes;
    final Map<String, String> headers = new LinkedHashMap<>();
    int rate;   // bytes a second the body goes out at; 0: all at once

    private Reply(int status, String type, byte[] bytes) {
        this.status = status;
        this.type = type;
        this.bytes = bytes;
    }

    public static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String type, byte[] bytes) {
        return new Reply(200, type, bytes);
    }

    public static Reply of(int status, String type, byte[] bytes) {
        return new Reply(status, type, bytes);
    }

    public static Reply html(String html) {
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends the body at this many bytes a second, in tenths of a second, as over a slow network. */
    public Reply rate(int bytesPerSecond) {
        rate = bytesPerSecond;
        return this;
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public static JsonObject ok(Object data) {
        return ok(data, "ok");
    }

    public static JsonObject ok(Object data, String msg) {
        return wrap(0, msg, GSON.toJsonTree(data));
    }

    public static JsonObject fail(int code, String msg) {
        return wrap(code, msg, null);
    }

    private static JsonObject wrap(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data);
        return o;
    }
}
