/*
 * Stand-in for the app's own server and the ad server, which can't be had here: a small working
 * replacement on the JDK's HTTP server, listening where AppConstants.BASE_URL points (this machine).
 * It answers in the envelope the app reads ({"code","message","result"}, "200" is success), keeps its
 * users, tokens, coins and orders in memory, reads catalogue data from the files in stubs/server/data,
 * and computes every answer from the request. Each area registers its routes in start().
 */
package com.kk.bridetra.server;

import com.bridetra.alone.ssp.ads.AppConstants;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class StubServer {

    /** A route: computes the result of one call; the server wraps it in the envelope. */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    /** An answer in a given code other than "200". */
    public static class ApiError extends Exception {
        public final String code;

        public ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A reply written as it is, outside the envelope (pages, files). */
    public static class Raw {
        public int status = 200;
        public String contentType = "application/octet-stream";
        public byte[] body = new byte[0];
        public final Map<String, String> headers = new HashMap<>();
    }

    /** One received request. */
    public static class Call {
        public String method;
        public String path;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public byte[] body;
        /** The body parsed as a JSON object, or an empty one. */
        public JsonObject json = new JsonObject();

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        /** A parameter from the JSON body, else from the query string. */
        public String param(String name) {
            JsonElement e = json.get(name);
            if (e != null && !e.isJsonNull()) {
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return query.get(name);
        }

        public int intParam(String name, int fallback) {
            String v = param(name);
            try {
                return v == null ? fallback : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        public String bodyText() {
            return body == null ? "" : new String(body, StandardCharsets.UTF_8);
        }

        /** The signed-in user named by the Authorization header, or null. */
        public User user() {
            String auth = header("Authorization");
            return auth == null ? null : instance.usersByToken.get(auth);
        }

        /** The signed-in user, or the session-expired answer. */
        public User requireUser() throws ApiError {
            User u = user();
            if (u == null) {
                throw new ApiError("30003", "login expired");
            }
            return u;
        }
    }

    /** A user as the server keeps it. */
    public static class User {
        public long id;
        public String phone = "";
        public String token;
        public String nickname = "";
        public String avatar = "";
        public String intro = "";
        public int sex;
        public String birthday = "";
        public String wxOpenId = "";
        public String qqOpenId = "";
        public long coins;
        /** Cash in cents. */
        public long cashCents;
    }

    public static final Gson GSON = new Gson();
    private static StubServer instance;

    public final Map<String, Route> routes = new ConcurrentHashMap<>();
    public final Map<String, User> usersByToken = new ConcurrentHashMap<>();
    public final List<User> users = Collections.synchronizedList(new ArrayList<User>());
    /** Every call received, in order. */
    public final List<Call> received = Collections.synchronizedList(new ArrayList<Call>());
    private final AtomicLong ids = new AtomicLong(10000);
    /** While on, every route (raw ones too) answers the envelope with code 10001 and this message. */
    public volatile String maintenance;
    private HttpServer http;

    public static synchronized StubServer start() throws IOException {
        if (instance != null) {
            return instance;
        }
        StubServer s = new StubServer();
        URI base = URI.create(AppConstants.BASE_URL);
        s.http = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        s.http.createContext("/", s::serve);
        // One slow or held reply (a download, a test's latch) must not hold up the other calls.
        s.http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        s.http.start();
        instance = s;
        // Each area adds its routes here.
        AppRoutes.register(s);
        AdServerRoutes.register(s);
        AccountRoutes.register(s);
        WalletRoutes.register(s);
        GoodsRoutes.register(s);
        DownloadRoutes.register(s);
        TaskRoutes.register(s);
        return s;
    }

    public static StubServer get() {
        return instance;
    }

    public long nextId() {
        return ids.incrementAndGet();
    }

    /** A new user with a fresh token. */
    public User newUser() {
        User u = new User();
        u.id = nextId();
        u.token = "tk" + u.id + Long.toHexString(System.nanoTime());
        u.nickname = "user" + u.id;
        users.add(u);
        usersByToken.put(u.token, u);
        return u;
    }

    /** The path on this server of a URL that points at it. */
    static String path(String url) {
        return URI.create(url).getPath();
    }

    /** A file or folder in the data folder. */
    static Path dataPath(String name) {
        return Paths.get("stubs/server/data", name);
    }

    public static byte[] readData(String name) throws IOException {
        return Files.readAllBytes(dataPath(name));
    }

    /** A data file as UTF-8 text. */
    static String readText(String name) throws IOException {
        return new String(readData(name), StandardCharsets.UTF_8);
    }

    /** A data file parsed as a JSON object. */
    static JsonObject readJson(String name) throws IOException {
        return JsonParser.parseString(readText(name)).getAsJsonObject();
    }

    /** A data file as a raw reply of the given type. */
    static Raw dataFile(String name, String contentType) throws IOException {
        Raw raw = new Raw();
        raw.contentType = contentType;
        raw.body = readData(name);
        return raw;
    }

    private void serve(HttpExchange ex) throws IOException {
        Call call = new Call();
        call.method = ex.getRequestMethod();
        call.path = ex.getRequestURI().getPath();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    call.query.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            call.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        call.body = readAll(ex.getRequestBody());
        try {
            JsonElement e = JsonParser.parseString(call.bodyText());
            if (e.isJsonObject()) {
                call.json = e.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // not a JSON body
        }
        received.add(call);
        Route route = routes.get(call.path);
        JsonObject envelope = new JsonObject();
        try {
            if (route == null) {
                write(ex, 404, "text/plain", "no route".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object result;
            if (maintenance != null) {
                throw new ApiError("10001", maintenance);
            }
            result = route.handle(call);
            if (result instanceof Raw) {
                Raw raw = (Raw) result;
                for (Map.Entry<String, String> h : raw.headers.entrySet()) {
                    ex.getResponseHeaders().set(h.getKey(), h.getValue());
                }
                write(ex, raw.status, raw.contentType, raw.body);
                return;
            }
            envelope.addProperty("code", "200");
            envelope.addProperty("message", "ok");
            if (result != null) {
                envelope.add("result", GSON.toJsonTree(result));
            }
        } catch (ApiError e) {
            envelope.addProperty("code", e.code);
            envelope.addProperty("message", e.getMessage());
        } catch (Exception e) {
            envelope.addProperty("code", "500");
            envelope.addProperty("message", String.valueOf(e));
        }
        write(ex, 200, "application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void write(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
