/*
 * Stand-in for the app's cloud server (a server that commands the fans, so not rebuilt): a small HTTP
 * server on this machine that keeps its state in memory and answers the paths the app calls,
 * computed from what it is sent. It also serves the product web site's /download/json/ files, the
 * uploaded files' bytes (GET oss/{id}) and plain placeholder pictures for the site's and the catalogue's images.
 * stubs/hosts.txt (a JVM hosts file) maps the region hosts and homepage.example to 127.0.0.1.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class CloudServer {

    public static final int PORT = 80;
    static final Gson GSON = new Gson();

    /** One request as a handler sees it. */
    public static class Call {
        public String method;
        public String path;
        /** the {name} parts of the route pattern */
        public Map<String, String> vars = new HashMap<>();
        /** query parameters, then form or JSON body fields (JSON values as JsonElement) */
        public Map<String, JsonElement> params = new LinkedHashMap<>();
        public byte[] body;
        /** the logged-in user's name, or null */
        public String user;

        public String str(String key) {
            JsonElement e = params.get(key);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public int integer(String key, int def) {
            String s = str(key);
            try {
                return s == null ? def : (int) Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** the page of the list that the call asks for: page number (from 1) under pageKey, and pageSize */
        public <T> List<T> page(List<T> all, String pageKey, int defaultSize) {
            int size = Math.max(1, integer("pageSize", defaultSize));
            int from = Math.min(all.size(), (Math.max(1, integer(pageKey, 1)) - 1) * size);
            return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
        }

        /** the user, or an error 401 when the call carries no valid token */
        public String requireUser() throws ApiError {
            if (user == null) throw new ApiError(401, "unauthorized");
            return user;
        }
    }

    /** A business error: the reply carries this code (and data, when given) instead of 0. */
    public static class ApiError extends Exception {
        public final int code;
        public final Object data;

        public ApiError(int code, String message) {
            this(code, message, null);
        }

        public ApiError(int code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    public interface Handler {
        /** returns the reply's data (serialized with Gson; null leaves it out) */
        Object handle(Call call) throws ApiError;
    }

    private static class Route {
        String method;
        String[] parts;
        Handler handler;
    }

    private static final List<Route> ROUTES = new ArrayList<>();
    /** token -> user name */
    public static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private static HttpServer server;

    /** Registers a handler; a pattern part "{name}" matches one path segment. */
    public static synchronized void route(String method, String pattern, Handler handler) {
        Route r = new Route();
        r.method = method;
        r.parts = pattern.split("/");
        r.handler = handler;
        ROUTES.add(r);
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        AccountApi.register();
        FileObjectApi.register();
        DeviceApi.register();
        PlaylistApi.register();
        StoreApi.register();
        MineApi.register();
        UnityApi.register();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", CloudServer::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/download/json/")) {
                serveFile(ex, path.substring("/download/json/".length()));
                return;
            }
            if ("GET".equals(ex.getRequestMethod()) && path.matches("/oss/\\d+(/.*)?")) {
                byte[] bytes = FileObjectApi.bytes(Integer.parseInt(path.split("/")[2]));
                send(ex, bytes == null ? 404 : 200, "application/octet-stream", bytes == null ? new byte[0] : bytes);
                return;
            }
            if ("GET".equals(ex.getRequestMethod()) && path.matches("/(media|download/img)/.*")) {
                send(ex, 200, "image/png", placeholder(path));
                return;
            }
            Call call = new Call();
            call.method = ex.getRequestMethod();
            call.path = path.replaceAll("^/+", "");
            call.body = readAll(ex.getRequestBody());
            parseQuery(ex.getRequestURI().getRawQuery(), call.params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("application/x-www-form-urlencoded")) {
                parseQuery(new String(call.body, StandardCharsets.UTF_8), call.params);
            } else if (type != null && type.contains("json") && call.body.length > 0) {
                JsonElement json = JsonParser.parseString(new String(call.body, StandardCharsets.UTF_8));
                if (json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                        call.params.put(e.getKey(), e.getValue());
                    }
                }
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null) call.user = TOKENS.get(auth.replace("Bearer ", "").trim());
            JsonObject reply = new JsonObject();
            try {
                Object data = dispatch(call);
                reply.addProperty("code", 0);
                reply.addProperty("message", "ok");
                if (data != null) reply.add("data", GSON.toJsonTree(data));
            } catch (ApiError e) {
                reply.addProperty("code", e.code);
                reply.addProperty("message", e.getMessage());
                if (e.data != null) reply.add("data", GSON.toJsonTree(e.data));
            }
            send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Object dispatch(Call call) throws ApiError {
        String[] parts = call.path.split("/");
        List<Route> routes;
        synchronized (CloudServer.class) {
            routes = new ArrayList<>(ROUTES);
        }
        for (Route r : routes) {
            if (!r.method.equals(call.method) || r.parts.length != parts.length) continue;
            Map<String, String> vars = new HashMap<>();
            boolean match = true;
            for (int i = 0; i < parts.length && match; i++) {
                if (r.parts[i].startsWith("{")) vars.put(r.parts[i].replaceAll("[{}]", ""), parts[i]);
                else match = r.parts[i].equals(parts[i]);
            }
            if (match) {
                call.vars = vars;
                return r.handler.handle(call);
            }
        }
        throw new ApiError(404, "no such path: " + call.method + " " + call.path);
    }

    /** The site's and the catalogue's pictures: a plain placeholder, one solid colour per path. */
    private static byte[] placeholder(String path) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.35f, 0.85f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** products_zh.json -> res/raw/products_1.json, *_en.json -> *_2.json: the app ships the same files. */
    private static void serveFile(HttpExchange ex, String name) throws IOException {
        String raw = name.replace("_zh.json", "_1").replace("_en.json", "_2");
        Path dir = Paths.get(System.getProperty("user.dir"), "src/main/res/raw");
        Path file = null;
        if (Files.isDirectory(dir)) {
            try (java.util.stream.Stream<Path> s = Files.list(dir)) {
                file = s.filter(p -> p.getFileName().toString().replaceAll("\\.[^.]*$", "").equals(raw))
                        .findFirst().orElse(null);
            }
        }
        if (file == null) send(ex, 404, "text/plain", new byte[0]);
        else send(ex, 200, "application/json; charset=utf-8", Files.readAllBytes(file));
    }

    static void parseQuery(String query, Map<String, JsonElement> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            into.put(k, new JsonPrimitive(v));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
