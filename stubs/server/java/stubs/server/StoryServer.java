// Stand-in for the app's story server (remote config, time, story APIs, comments, billing and
// static files), written for tests and the start command. It reads its data folder at start and
// keeps what the app posts (comments, likes, subscriptions, donations) in memory while it runs.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The story server stand-in. {@link #start(int)} binds 127.0.0.1; the served config points its
 * URLs at the host the request came to (Host header), so the app only needs {@code IRIS.server}
 * and {@code IRIS.config = url() + "/config/config.php"}.
 */
public final class StoryServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Fields that ApiClient adds to every call; left out of the request log. */
    private static final Set<String> COMMON = Set.of("t", "u", "i", "v", "f", "p", "vip", "sdk",
            "model", "brand", "debug", "uuid", "gaid", "fcm", "talkback");
    private static final Map<String, String> TYPES = Map.of("png", "image/png", "wav", "audio/wav",
            "mp3", "audio/mpeg", "html", "text/html; charset=utf-8", "json", "application/json; charset=utf-8",
            "txt", "text/plain; charset=utf-8");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path data;
    private final JsonObject baseConfig;
    private JsonObject override = new JsonObject();
    private volatile Library library;
    private volatile CommentBoard comments;
    private volatile Donations donations;
    /** Requests per path since the last reset, for tests that count what the app sends. */
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();

    private StoryServer(int port, Path data) throws IOException {
        this.data = data;
        this.baseConfig = readJson(data.resolve("config.json")).getAsJsonObject();
        loadState();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "story-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static StoryServer start(int port) {
        Path data = Paths.get(System.getProperty("stubs.server.data", "stubs/server/data"));
        try {
            return new StoryServer(port, data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Deep-merges a JSON object into the served config (objects merge, other values replace, null removes). */
    public synchronized void setConfigOverride(String json) {
        merge(override, JsonParser.parseString(json).getAsJsonObject());
    }

    public synchronized void resetConfig() {
        override = new JsonObject();
    }

    /** Back to the start: the config override and everything kept in memory are dropped. */
    public void reset() {
        hits.clear();
        resetConfig();
        loadState();
    }

    /** How many requests came to {@code path} since the last reset. */
    public int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    public static void main(String[] args) {
        StoryServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println(server.url());
    }

    private void loadState() {
        try {
            library = new Library(data, baseConfig.getAsJsonObject("filter").getAsJsonArray("arrCategory"));
            comments = new CommentBoard(data);
            donations = new Donations(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The served config: data/config.json, the override merged in, "{base}" replaced by this server's address. */
    synchronized JsonObject config(String base) {
        JsonObject c = baseConfig.deepCopy();
        merge(c, override);
        return withBase(c, base).getAsJsonObject();
    }

    // ---------------------------------------------------------------- routing

    private void exchange(HttpExchange ex) throws IOException {
        hits.merge(ex.getRequestURI().getPath(), 1, Integer::sum);
        Reply reply;
        Request req = null;
        try {
            req = Request.of(ex, url());
            reply = route(req);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, String.valueOf(e));
        }
        byte[] body = reply.body;
        ex.getResponseHeaders().set("Content-Type", reply.type);
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) ex.getResponseBody().write(body);
        ex.close();
        System.out.println("[story-server] " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath()
                + (req == null ? "" : req.summary()) + " -> " + reply.code + " (" + body.length + " B)");
    }

    private Reply route(Request r) throws IOException {
        String[] seg = Arrays.stream(r.path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
        String first = seg.length > 0 ? seg[0] : "", second = seg.length > 1 ? seg[1] : "";
        String action = seg.length > 2 ? seg[2] : "";
        return switch (first + "/" + second) {
            case "config/config.php" -> Reply.json(config(r.base));
            case "tools/timestemp.php" -> Reply.json(Map.of("timestamp", System.currentTimeMillis() / 1000));
            case "comment/comment.php" -> comments.handle(action, r);
            case "billing/billing.php" -> donations.handle(action, r, config(r.base));
            case "ads/ads.php" -> Reply.json(Map.of("status", "success"));
            case "/" -> Reply.json(Map.of("status", "success", "message", "Story server stand-in", "config", r.base + "/config/config.php"));
            default -> switch (first) {
                case "api" -> seg.length == 2 ? library.api(second, r) : Reply.notFound(r.path);
                case "audio" -> seg.length == 3 && library.chapter(second + "/" + action) != null
                        ? file(r, data.resolve("files/audio.wav")) : Reply.notFound(r.path);
                case "text" -> seg.length == 3 ? library.text(second + "/" + action) : Reply.notFound(r.path);
                case "files", "pages" -> seg.length == 2 ? file(r, data.resolve(first).resolve(second)) : Reply.notFound(r.path);
                case "admin" -> admin(second, r);
                default -> Reply.notFound(r.path);
            };
        };
    }

    private Reply admin(String what, Request r) {
        switch (what) {
            case "config":
                if (!r.body.isBlank() && r.body.trim().startsWith("{")) setConfigOverride(r.body);
                else if (!r.get("json").isEmpty()) setConfigOverride(r.get("json"));
                return Reply.json(config(r.base));
            case "reset":
                reset();
                return Reply.json(Map.of("status", "success", "message", "reset"));
            default:
                return Reply.notFound(r.path);
        }
    }

    /** A file of the data folder, with single byte ranges for the media player. */
    private Reply file(Request r, Path path) throws IOException {
        Path dir = data.toAbsolutePath().normalize();
        Path p = path.toAbsolutePath().normalize();
        if (!p.startsWith(dir) || !Files.isRegularFile(p)) return Reply.notFound(r.path);
        String name = p.getFileName().toString();
        String type = TYPES.getOrDefault(name.substring(name.lastIndexOf('.') + 1), "application/octet-stream");
        byte[] all = Files.readAllBytes(p);
        Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(r.header("Range"));
        if (!m.matches() || m.group(1).isEmpty()) return new Reply(200, type, all).with("Accept-Ranges", "bytes");
        int from = Integer.parseInt(m.group(1));
        int to = m.group(2).isEmpty() ? all.length - 1 : Math.min(all.length - 1, Integer.parseInt(m.group(2)));
        if (from >= all.length || from > to) return new Reply(416, type, new byte[0]).with("Content-Range", "bytes */" + all.length);
        return new Reply(206, type, Arrays.copyOfRange(all, from, to + 1))
                .with("Content-Range", "bytes " + from + "-" + to + "/" + all.length).with("Accept-Ranges", "bytes");
    }

    // ---------------------------------------------------------------- helpers

    static JsonElement readJson(Path path) throws IOException {
        return JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8));
    }

    static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            JsonElement old = into.get(e.getKey());
            if (e.getValue().isJsonNull()) into.remove(e.getKey());
            else if (old != null && old.isJsonObject() && e.getValue().isJsonObject())
                merge(old.getAsJsonObject(), e.getValue().getAsJsonObject());
            else into.add(e.getKey(), e.getValue().deepCopy());
        }
    }

    private static JsonElement withBase(JsonElement e, String base) {
        if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(x -> x.setValue(withBase(x.getValue(), base)));
        else if (e.isJsonArray()) for (int i = 0; i < e.getAsJsonArray().size(); i++)
            e.getAsJsonArray().set(i, withBase(e.getAsJsonArray().get(i), base));
        else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().contains("{base}"))
            return new JsonPrimitive(e.getAsString().replace("{base}", base));
        return e;
    }

    /** Lower case, no Vietnamese diacritics, single spaces: "Tấm Cám" and "TAM CAM" both give "tam cam". */
    static String fold(String s) {
        String n = Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
        return n.replace('đ', 'd').replace('Đ', 'D').toLowerCase(Locale.ROOT).trim().replaceAll("\\s+", " ");
    }

    static <T> List<T> page(List<T> all, int page, int limit) {
        int from = (Math.max(page, 1) - 1) * Math.max(limit, 1);
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + Math.max(limit, 1)));
    }

    // ---------------------------------------------------------------- request and reply

    /** One request: form body and query merged into params; base is this server as the client reached it. */
    static final class Request {
        final String method, path, body, base;
        final Map<String, String> params = new LinkedHashMap<>();
        private final HttpExchange ex;

        private Request(HttpExchange ex, String method, String path, String body, String base) {
            this.ex = ex;
            this.method = method;
            this.path = path;
            this.body = body;
            this.base = base;
        }

        static Request of(HttpExchange ex, String fallbackBase) throws IOException {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String host = ex.getRequestHeaders().getFirst("Host");
            Request r = new Request(ex, ex.getRequestMethod(), ex.getRequestURI().getPath(), body,
                    host == null || host.isBlank() ? fallbackBase : "http://" + host);
            r.parse(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) r.parse(body);
            return r;
        }

        private void parse(String form) {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                    params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                } catch (IllegalArgumentException malformed) {
                    // not form data (a JSON body without a content type): left to the caller's raw body
                }
            }
        }

        String get(String key) {
            return params.getOrDefault(key, "");
        }

        int getInt(String key, int fallback) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v.trim();
        }

        /** Who is asking: the install's uuid, else its install id. */
        String user() {
            String u = get("uuid");
            return !u.isEmpty() && !"none".equals(u) ? u : !get("i").isEmpty() ? get("i") : "anonymous";
        }

        String summary() {
            StringBuilder sb = new StringBuilder();
            params.forEach((k, v) -> {
                if (!COMMON.contains(k)) sb.append(' ').append(k).append('=').append(v.length() > 40 ? v.substring(0, 40) + "…" : v);
            });
            return sb.length() > 160 ? sb.substring(0, 160) + "…" : sb.toString();
        }
    }

    static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        Reply with(String header, String value) {
            headers.put(header, value);
            return this;
        }

        static Reply json(Object o) {
            return json(200, o);
        }

        static Reply json(int code, Object o) {
            String s = o instanceof JsonElement j ? GSON.toJson(j) : GSON.toJson(o);
            return new Reply(code, TYPES.get("json"), s.getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(String s) {
            return new Reply(200, TYPES.get("txt"), s.getBytes(StandardCharsets.UTF_8));
        }

        static Reply error(int code, String message) {
            return json(code, Map.of("status", "error", "message", message));
        }

        static Reply notFound(String what) {
            return error(404, "Not found: " + what);
        }
    }
}
