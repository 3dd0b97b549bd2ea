/*
 * Stand-in for the game's server: answers the app's Api (GET /api/...) on 127.0.0.1 with the
 * {"resultCode":"OK","payload":...} envelope (bare rules JSON for /dic), keeps what each device_id
 * reports, ranks devices for /rating and serves placeholder PNGs for the images its data names.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class GameServer {
    /** Query params App.ApiInterceptor adds to every request. */
    private static final List<String> COMMON = Arrays.asList("device_id", "app_id", "app_version", "locale", "platform");
    /** JSON keys whose string values name images; they are rewritten to this server's /img URLs. */
    private static final List<String> IMAGE_KEYS = Arrays.asList("icon", "extra_icon", "image", "images");
    /** Seconds the app waits before showing the rate prompt. */
    private static final long RATE_DELAY = 1;

    private static final Map<String, List<String>> REQUIRED = new HashMap<>();
    private static final List<String> NUMERIC = Arrays.asList("level", "coins", "money_regular", "money_premium",
            "steps", "post_id", "uid");

    static {
        REQUIRED.put("auth", Collections.<String>emptyList());
        REQUIRED.put("bonus", Collections.<String>emptyList());
        REQUIRED.put("call_friend", Arrays.asList("friend_id"));
        REQUIRED.put("config", Collections.<String>emptyList());
        REQUIRED.put("dic", Collections.<String>emptyList());
        REQUIRED.put("feedback", Arrays.asList("stars", "level"));
        REQUIRED.put("gcm_token", Arrays.asList("gcm_token"));
        REQUIRED.put("iap", Arrays.asList("product_id", "level", "coins"));
        REQUIRED.put("name", Arrays.asList("name"));
        REQUIRED.put("progress", Arrays.asList("level", "money_regular", "money_premium", "steps"));
        REQUIRED.put("push_open", Arrays.asList("push_id"));
        REQUIRED.put("rate", Collections.<String>emptyList());
        REQUIRED.put("rating", Collections.<String>emptyList());
        REQUIRED.put("share_make", Arrays.asList("level", "share_type", "post_id"));
        REQUIRED.put("spend", Arrays.asList("level", "coins"));
        REQUIRED.put("store", Collections.<String>emptyList());
        REQUIRED.put("vk_auth", Arrays.asList("uid"));
        REQUIRED.put("vk_join_group", Collections.<String>emptyList());
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final HttpServer http;
    private final String base;
    /** device_id -> endpoint -> the query of its latest call there. */
    private final Map<String, Map<String, Map<String, String>>> devices = new LinkedHashMap<>();
    private JsonElement config;
    private String dictionary;
    private JsonElement store;
    private JsonElement bonus;

    private GameServer(HttpServer http) {
        this.http = http;
        InetSocketAddress address = http.getAddress();
        base = "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    /** Starts on the loopback address (port 0 = a free one) with the data files under the working directory. */
    public static GameServer start(int port) throws IOException {
        return start(port, new File(System.getProperty("user.dir")));
    }

    /**
     * Data defaults, relative to projectDir: config from src/main/res/raw/config.*, dictionary from
     * src/main/res/raw/dic2.*, store and bonus from stubs/server/store.json and bonus.json.
     */
    public static GameServer start(int port, File projectDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final GameServer server = new GameServer(http);
        File raw = new File(projectDir, "src/main/res/raw");
        File config = rawFile(raw, "config");
        File dic = rawFile(raw, "dic2");
        if (config != null) server.setConfig(read(config));
        if (dic != null) server.setDictionary(read(dic));
        File own = new File(projectDir, "stubs/server");
        if (new File(own, "store.json").isFile()) server.setStore(read(new File(own, "store.json")));
        if (new File(own, "bonus.json").isFile()) server.setBonus(read(new File(own, "bonus.json")));
        http.createContext("/", exchange -> server.handle(exchange));
        http.start();
        return server;
    }

    /** Usage: GameServer [port [projectDir]]; prints the endpoint and runs until killed. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dir = new File(args.length > 1 ? args[1] : System.getProperty("user.dir"));
        System.out.println(start(port, dir).endpoint());
    }

    public String endpoint() {
        return base + "/api";
    }

    public void stop() {
        http.stop(0);
    }

    /** The SBConfig JSON /config answers (dic_build tells the app whether /dic is newer). */
    public synchronized void setConfig(String json) {
        config = data(json);
    }

    /** The bare SBRules JSON /dic answers. */
    public synchronized void setDictionary(String json) {
        gson.fromJson(json, JsonElement.class);
        dictionary = json;
    }

    /** The SBStore JSON /store answers. */
    public synchronized void setStore(String json) {
        store = data(json);
    }

    /** The inner bonus (title, delay, image, info, value) /bonus gives once per device. */
    public synchronized void setBonus(String json) {
        bonus = data(json);
    }

    /** Parses a data file, dropping its top-level "_about" note. */
    private JsonElement data(String json) {
        JsonElement e = gson.fromJson(json, JsonElement.class);
        if (e.isJsonObject()) e.getAsJsonObject().remove("_about");
        return e;
    }

    /** The query of the device's latest call to endpoint (e.g. "progress"), or null if none. */
    public synchronized Map<String, String> lastQuery(String deviceId, String endpoint) {
        Map<String, Map<String, String>> device = devices.get(deviceId);
        Map<String, String> query = device == null ? null : device.get(endpoint);
        return query == null ? null : new HashMap<>(query);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/img/") && path.matches("/img/[A-Za-z0-9_-]+\\.png")) {
                send(exchange, 200, "image/png", png(path.substring(5, path.length() - 4)));
                return;
            }
            String name = path.startsWith("/api/") ? path.substring(5) : "";
            if (!REQUIRED.containsKey(name)) {
                error(exchange, 404, "NOT_FOUND", "unknown path " + path);
                return;
            }
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            String bad = !"GET".equals(exchange.getRequestMethod()) ? "GET only" : check(query, REQUIRED.get(name));
            if (bad != null) {
                error(exchange, 400, "BAD_REQUEST", bad);
                return;
            }
            answer(exchange, name, query);
        } catch (IllegalArgumentException e) {
            error(exchange, 400, "BAD_REQUEST", String.valueOf(e.getMessage()));
        }
    }

    private void answer(HttpExchange exchange, String name, Map<String, String> query) throws IOException {
        Map<String, Map<String, String>> device = devices.get(query.get("device_id"));
        if (device == null) {
            device = new HashMap<>();
            devices.put(query.get("device_id"), device);
        }
        JsonElement payload = null;
        switch (name) {
            case "dic":
                if (dictionary == null) {
                    error(exchange, 404, "NOT_FOUND", "no dictionary");
                } else {
                    send(exchange, 200, "application/json; charset=UTF-8", dictionary.getBytes(StandardCharsets.UTF_8));
                }
                return;
            case "config":
            case "store":
                JsonElement data = "config".equals(name) ? config : store;
                if (data == null) {
                    error(exchange, 404, "NOT_FOUND", "no " + name);
                    return;
                }
                payload = images(data.deepCopy());
                break;
            case "auth":
                payload = object("message", device.containsKey("auth") ? "signed in" : "registered");
                break;
            case "bonus":
                // One bonus per device; later calls get an empty payload (no "bonus" key), which
                // BonusTask treats as "nothing to show".
                payload = new JsonObject();
                if (bonus != null && !device.containsKey("bonus")) {
                    ((JsonObject) payload).add("bonus", images(bonus.deepCopy()));
                }
                break;
            case "rate":
                // Asks once per device, and never after it sent feedback.
                JsonObject rate = new JsonObject();
                rate.addProperty("status", !device.containsKey("rate") && !device.containsKey("feedback"));
                rate.addProperty("delay", RATE_DELAY);
                payload = rate;
                break;
            case "rating":
                payload = rating();
                break;
            default:
                break;
        }
        device.put(name, query);
        JsonObject reply = new JsonObject();
        reply.addProperty("resultCode", "OK");
        reply.add("payload", payload);
        send(exchange, 200, "application/json; charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** top_100: devices that signed in or reported, by level then rubles; friends: those signed in with VK. */
    private JsonObject rating() {
        List<String> ranked = new ArrayList<>();
        for (Map.Entry<String, Map<String, Map<String, String>>> e : devices.entrySet()) {
            Map<String, Map<String, String>> d = e.getValue();
            if (d.containsKey("auth") || d.containsKey("progress") || d.containsKey("name") || d.containsKey("vk_auth")) {
                ranked.add(e.getKey());
            }
        }
        Collections.sort(ranked, (a, b) -> {
            int c = Long.compare(number(b, "level"), number(a, "level"));
            return c != 0 ? c : Long.compare(number(b, "money_regular"), number(a, "money_regular"));
        });
        JsonArray top = new JsonArray();
        JsonArray friends = new JsonArray();
        for (String id : ranked) {
            if (top.size() < 100) top.add(user(id, top.size() + 1));
            if (devices.get(id).containsKey("vk_auth")) friends.add(user(id, friends.size() + 1));
        }
        JsonObject rating = new JsonObject();
        rating.add("friends", friends);
        rating.add("top_100", top);
        return rating;
    }

    private JsonObject user(String id, int place) {
        Map<String, Map<String, String>> d = devices.get(id);
        Map<String, String> vk = d.get("vk_auth");
        String username = id;
        if (d.containsKey("name")) {
            username = d.get("name").get("name");
        } else if (vk != null && vk.containsKey("first_name")) {
            username = (vk.get("first_name") + " " + (vk.containsKey("last_name") ? vk.get("last_name") : "")).trim();
        }
        String photo = vk == null ? null : vk.get("photo_100");
        JsonObject user = new JsonObject();
        user.addProperty("device_id", id);
        user.addProperty("score", String.valueOf(number(id, "money_regular")));
        user.addProperty("username", username);
        user.addProperty("avatar", photo != null && photo.startsWith("http") ? photo : image("avatar"));
        user.addProperty("level", String.valueOf(number(id, "level")));
        user.addProperty("place", place);
        // Every call carries the device's locale, so any stored query gives it.
        user.addProperty("flag", d.values().iterator().next().get("locale"));
        return user;
    }

    /** A number from the device's latest /progress report, 0 when it has sent none. */
    private long number(String id, String key) {
        Map<String, String> progress = devices.get(id).get("progress");
        return progress == null ? 0 : Long.parseLong(progress.get(key));
    }

    private static JsonObject object(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    /** Rewrites image names (or foreign URLs) under IMAGE_KEYS to this server's placeholder URLs. */
    private JsonElement images(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) images(item);
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                JsonElement v = entry.getValue();
                if (!IMAGE_KEYS.contains(entry.getKey())) {
                    images(v);
                } else if (v.isJsonPrimitive() && !v.getAsString().isEmpty()) {
                    entry.setValue(new JsonPrimitive(image(v.getAsString())));
                } else if (v.isJsonArray()) {
                    JsonArray urls = new JsonArray();
                    for (JsonElement item : v.getAsJsonArray()) urls.add(new JsonPrimitive(image(item.getAsString())));
                    entry.setValue(urls);
                }
            }
        }
        return e;
    }

    private String image(String name) {
        String last = name.substring(name.lastIndexOf('/') + 1);
        if (last.indexOf('.') > 0) last = last.substring(0, last.indexOf('.'));
        return base + "/img/" + last.replaceAll("[^A-Za-z0-9_-]", "_") + ".png";
    }

    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = name.hashCode() & 0xFFFFFF;
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (!query.containsKey(key)) query.put(key, value);
        }
        return query;
    }

    /** Null when the query has every common and required param and its numbers parse. */
    private static String check(Map<String, String> query, List<String> required) {
        List<String> all = new ArrayList<>(COMMON);
        all.addAll(required);
        for (String key : all) {
            if (query.get(key) == null || query.get(key).isEmpty()) return "missing " + key;
        }
        for (String key : NUMERIC) {
            if (query.containsKey(key) && !query.get(key).matches("-?\\d+")) return "not a number: " + key;
        }
        return null;
    }

    private void error(HttpExchange exchange, int code, String resultCode, String message) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("resultCode", resultCode);
        reply.addProperty("payload", message);
        send(exchange, code, "application/json; charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static File rawFile(File dir, String name) {
        File[] files = dir.listFiles((d, n) -> n.equals(name) || n.startsWith(name + "."));
        return files == null || files.length == 0 ? null : files[0];
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
