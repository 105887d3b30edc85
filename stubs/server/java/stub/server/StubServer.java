package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/*
 * Stand-in for the app's backend servers (not available): the own API on api.example, stats-api.example,
 * bookmarks-api.example, regex-api.example, promo-api.example and the third-party hosts the app calls. Plain HTTP
 * on 127.0.0.1:80 and HTTPS on 127.0.0.1:443; the JVM's hosts file (-Djdk.net.hosts.file, see stubs/server/hosts)
 * points the app's host names here and -Djavax.net.ssl.trustStore makes the app trust the certificate in
 * -Dstub.keystore. Requests are routed by Host header + path (extra query parameters are ignored); answers are
 * computed from the request, the data files in -Dstub.data and the state kept while it runs.
 *
 * Control routes on http://127.0.0.1 (usable from any Robolectric sandbox, which each load these classes anew):
 *   GET  /__stub                         {"stub":true}
 *   GET  /__stub/state                   activations, request counts and last parameters per route, settings, tables
 *                                        (users, sms codes, comments, favorites, novels, withdraw_orders, uploads...)
 *   POST /__stub/config?splash=off       switch a setting: splash (the splash image ad), feedads (the feed ads),
 *                                        update (off: api/config/update answers the app's own version),
 *                                        baidu (off: Baidu IP location fails, so the app falls back to Sina),
 *                                        fastfiles (off: downloadable files go out at 2 KB a second, a slow network)
 *   POST /__stub/reset                   clear the state, all settings back on
 * Run in the test JVM (ensureStarted) or as its own process (main).
 */
public final class StubServer {
    /** Answers a request: a Reply, or any object sent as JSON (usually Reply.ok(..) / Reply.fail(..)). */
    public interface Handler {
        Object handle(Request r) throws Exception;
    }

    /** The loopback address it listens on (the hosts file maps the app's names to it); -Dstub.ip lets runs side by side. */
    static final String IP = System.getProperty("stub.ip", "127.0.0.1");
    private static final String FLAG = "stub.server.running";   // JVM-wide, shared by all Robolectric sandboxes
    static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();

    static {
        ROUTES.put(IP + "/__stub", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("stub", true);
            return o;
        });
        ROUTES.put(IP + "/__stub/state", r -> State.toJson());
        ROUTES.put(IP + "/__stub/config", StubServer::configure);
        ROUTES.put(IP + "/__stub/reset", r -> {
            State.reset();
            return Reply.ok(null);
        });
        Routes.register(ROUTES);
    }

    private StubServer() {}

    /** Idempotent per JVM: binds 80 and 443 once; accepts a stand-in that is already listening (separate process). */
    public static synchronized void ensureStarted() throws Exception {
        if (System.getProperty(FLAG) != null) return;
        if (isStub()) {
            System.setProperty(FLAG, "external");
        } else {
            start();
            System.setProperty(FLAG, "in-jvm");
        }
    }

    private static HttpServer[] running = new HttpServer[0];

    /** Stops an in-JVM stand-in, so the app meets a server that does not answer; ensureStarted() starts it again. */
    public static synchronized void stop() {
        for (HttpServer s : running) s.stop(0);
        running = new HttpServer[0];
        System.clearProperty(FLAG);
    }

    public static void start() throws Exception {
        Data.load();
        SSLContext tls = serverTls();
        InetAddress lo = InetAddress.getByName(IP);
        HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
        HttpsServer https;
        try {
            https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
        } catch (IOException e) {
            http.stop(0);
            throw e;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        running = new HttpServer[] {http, https};
        for (HttpServer s : running) {
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
    }

    private static SSLContext serverTls() throws Exception {
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub/server.p12"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS", tlsProvider());
        ctx.init(kmf.getKeyManagers(), null, null);
        System.err.println("[stub] TLS provider " + ctx.getProvider().getName());
        return ctx;
    }

    /** Conscrypt when present (under Robolectric SunJSSE breaks once Conscrypt is the first provider), else SunJSSE. */
    private static Provider tlsProvider() {
        Provider p = Security.getProvider("Conscrypt");
        if (p != null) return p;
        try {
            return (Provider) Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null);
        } catch (ReflectiveOperationException | LinkageError e) {
            return Security.getProvider("SunJSSE");
        }
    }

    /** POST /__stub/config?setting=on|off: switches settings, answers all of them. */
    private static Object configure(Request r) {
        for (Map.Entry<String, String> e : r.query.entrySet()) {
            if (!State.settings.containsKey(e.getKey())) return Reply.fail(1, "unknown setting " + e.getKey());
            if (!e.getValue().matches("on|off")) return Reply.fail(1, e.getKey() + " must be on or off");
            State.settings.put(e.getKey(), e.getValue().equals("on"));
        }
        return Reply.ok(State.settings);
    }

    private static void handle(HttpExchange ex) {
        String route = "?";
        Reply reply;
        try {
            Request r = read(ex);
            route = r.host + r.path;
            if (!route.startsWith(IP + "/__stub")) State.seen(route, r);
            Handler h = find(route);
            if (h == null) {
                reply = Reply.json(404, Reply.fail(404, "no stub for " + route));
            } else {
                Object o;
                synchronized (State.class) {   // one handler at a time: the state needs no finer locking
                    o = h.handle(r);
                }
                reply = o instanceof Reply ? (Reply) o
                        : Reply.json(200, o instanceof JsonElement ? (JsonElement) o : Reply.GSON.toJsonTree(o));
            }
        } catch (J.Fail e) {   // a refused request: an API failure the app shows
            reply = Reply.json(200, Reply.fail(e.code, e.getMessage()));
        } catch (IllegalArgumentException e) {   // a missing or malformed parameter: an API failure the app shows
            reply = Reply.json(200, Reply.fail(1, e.getMessage()));
        } catch (Throwable t) {
            t.printStackTrace();
            reply = Reply.json(500, Reply.fail(500, String.valueOf(t)));
        }
        System.err.println("[stub] " + ex.getRequestMethod() + " " + route
                + (ex.getRequestURI().getRawQuery() != null ? "?" + ex.getRequestURI().getRawQuery() : "")
                + " -> " + reply.status);
        try (OutputStream out = ex.getResponseBody()) {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(reply.status, head || reply.bytes.length == 0 ? -1 : reply.bytes.length);
            int step = reply.rate > 0 ? Math.max(1, reply.rate / 10) : Math.max(1, reply.bytes.length);
            for (int i = 0; !head && i < reply.bytes.length; i += step) {
                out.write(reply.bytes, i, Math.min(step, reply.bytes.length - i));
                if (reply.rate > 0) {
                    out.flush();
                    Thread.sleep(100);
                }
            }
        } catch (IOException | InterruptedException e) {
            System.err.println("[stub] " + route + ": " + e);
        } finally {
            ex.close();
        }
    }

    /** The route for "host/path": exact, else "host/dir/*" (any last segment), else "host/dir/**" for any parent dir. */
    private static Handler find(String route) {
        Handler h = ROUTES.get(route);
        if (h != null) return h;
        String dir = route.substring(0, route.lastIndexOf('/'));
        h = ROUTES.get(dir + "/*");
        while (h == null && dir.indexOf('/') > 0) {
            h = ROUTES.get(dir + "/**");
            dir = dir.substring(0, dir.lastIndexOf('/'));
        }
        return h;
    }

    private static Request read(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? ex.getLocalAddress().getAddress().getHostAddress()
                : host.replaceFirst(":\\d+$", "").toLowerCase();
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        String text = new String(body, StandardCharsets.UTF_8);
        Map<String, String> form = type.contains("application/x-www-form-urlencoded")
                ? Request.parsePairs(text) : new LinkedHashMap<String, String>();
        JsonElement json = type.contains("json") && body.length > 0 ? new JsonParser().parse(text) : null;
        Map<String, Request.Upload> files = new LinkedHashMap<>();
        if (type.startsWith("multipart/form-data")) Request.parseMultipart(body, type, form, files);
        return new Request(ex.getRequestMethod(), host, ex.getRequestURI().getPath(),
                Request.parsePairs(ex.getRequestURI().getRawQuery()), form, json, body, ex.getRequestHeaders(),
                files, ex.getRemoteAddress().getAddress().getHostAddress());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** For tests: calls a control route over HTTP, e.g. admin("POST", "/__stub/config?splash=off"), admin("GET", "/__stub/state"). */
    public static JsonObject admin(String method, String pathAndQuery) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + IP + pathAndQuery).openConnection();
        c.setConnectTimeout(2000);
        c.setReadTimeout(5000);
        c.setRequestMethod(method);
        if ("POST".equals(method)) {
            c.setDoOutput(true);
            c.setFixedLengthStreamingMode(0);
            c.getOutputStream().close();
        }
        try (Reader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        } finally {
            c.disconnect();
        }
    }

    private static boolean isStub() {
        try {
            return admin("GET", "/__stub").has("stub");
        } catch (Exception e) {
            return false;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.err.println("[stub] listening on 127.0.0.1:80 (http) and :443 (https)");
    }
}
