// Stand-in for the app's API server (wallpapers, GIFs, users, reports), which can't be had here.
// It speaks the same protocol: a signed, Base64-encoded JSON request posted as the form field "data"
// to /api.php/, answered with {"HD_WALLPAPER": ...}; /images/<name> serves generated placeholder images.
// Everything it answers is computed from data.json (beside this file) plus what it was told since start.
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ApiServer {
    public static final String SIGN_KEY = "YOUR_SIGN_KEY";
    public static final int PAGE_SIZE = 6;

    /** A wallpaper or a GIF, with its mutable counters and ratings. */
    static final class Item {
        int id, views, downloads, width, height;
        long bytes;
        String cid, type, image, tags, colors;
        boolean featured;
        final List<Double> rates = new ArrayList<>();
    }

    private final HttpServer server;
    private final Object lock = new Object();
    private final JsonObject app;
    private final List<JsonObject> categories = new ArrayList<>(), colors = new ArrayList<>(), users = new ArrayList<>();
    private final List<Item> walls = new ArrayList<>(), gifs = new ArrayList<>();
    private final Map<String, Double> deviceRates = new HashMap<>();   // "wallpaper:<id>:<device>" -> rate
    private final List<Map<String, String>> reports = new ArrayList<>();
    private final Map<String, int[]> imageSizes = new HashMap<>();     // image file name -> placeholder size
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public ApiServer(InetSocketAddress addr, Reader data) throws IOException {
        JsonObject root = JsonParser.parseReader(data).getAsJsonObject();
        app = root.has("app") ? root.getAsJsonObject("app") : new JsonObject();
        for (String k : new String[]{"categories", "colors", "users"}) {
            List<JsonObject> into = k.equals("categories") ? categories : k.equals("colors") ? colors : users;
            if (root.has(k)) for (JsonElement e : root.getAsJsonArray(k)) into.add(e.getAsJsonObject());
        }
        for (JsonObject c : categories) {
            imageSizes.put(str(c, "image"), new int[]{160, 120});
            imageSizes.put(thumbName(str(c, "image")), new int[]{80, 60});
        }
        readItems(root.getAsJsonArray("wallpapers"), walls);
        readItems(root.getAsJsonArray("gifs"), gifs);
        server = HttpServer.create(addr, 0);
        server.createContext("/", this::handle);
    }

    private void readItems(JsonArray arr, List<Item> into) {
        if (arr == null) return;
        for (JsonElement e : arr) {
            JsonObject o = e.getAsJsonObject();
            Item it = new Item();
            it.id = o.get("id").getAsInt();
            it.cid = str(o, "cid");
            it.type = str(o, "type");
            it.image = str(o, "image");
            it.tags = str(o, "tags");
            it.colors = str(o, "colors");
            it.featured = o.has("featured") && o.get("featured").getAsBoolean();
            it.views = num(str(o, "views"));
            it.downloads = num(str(o, "downloads"));
            it.width = Math.max(1, num(str(o, "width")));
            it.height = Math.max(1, num(str(o, "height")));
            it.bytes = o.has("bytes") ? o.get("bytes").getAsLong() : 0;
            if (o.has("rates")) for (JsonElement r : o.getAsJsonArray("rates")) it.rates.add(r.getAsDouble());
            into.add(it);
            double scale = Math.min(1.0, 160.0 / Math.max(it.width, it.height));
            int w = Math.max(1, (int) Math.round(it.width * scale)), h = Math.max(1, (int) Math.round(it.height * scale));
            imageSizes.put(it.image, new int[]{w, h});
            imageSizes.put(thumbName(it.image), new int[]{Math.max(1, w / 2), Math.max(1, h / 2)});
        }
    }

    public ApiServer start() { server.start(); return this; }

    public void stop() { server.stop(0); }

    public int getPort() { return server.getAddress().getPort(); }

    /** A snapshot of the reports received so far (keys: report_type, item_id, user_id, report, device_id). */
    public List<Map<String, String>> reports() {
        synchronized (lock) { return new ArrayList<>(reports); }
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with data.json from the classpath or stubs/server/apistub/. */
    public static ApiServer startDefault(int port) throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("data.json");
        if (in == null) in = new FileInputStream(new File("stubs/server/apistub/data.json"));
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new ApiServer(new InetSocketAddress("127.0.0.1", port), r).start();
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java apistub.ApiServer <port> <data.json>");
            System.exit(2);
        }
        ApiServer s;
        try (Reader r = new InputStreamReader(new FileInputStream(args[1]), StandardCharsets.UTF_8)) {
            s = new ApiServer(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), r).start();
        }
        System.out.println("http://127.0.0.1:" + s.getPort() + "/api.php/");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            // raw request target: a doubled slash ("//images/x.png") must not be read as an authority
            String path = ex.getRequestURI().toString().replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/]*", "");
            path = URLDecoder.decode(path.replaceAll("[?#].*", "").replace("+", "%2B"), "UTF-8").replaceAll("/+", "/");
            synchronized (lock) {
                if (path.equals("/api.php") || path.equals("/api.php/")) {
                    String body = readAll(ex.getRequestBody());
                    if (body.isEmpty() && ex.getRequestURI().getRawQuery() != null) body = ex.getRequestURI().getRawQuery();
                    String host = ex.getRequestHeaders().getFirst("Host");
                    if (host == null || host.isEmpty()) host = "127.0.0.1:" + getPort();
                    JsonObject out = new JsonObject();
                    out.add("HD_WALLPAPER", api(parseRequest(body), host));
                    send(ex, 200, "application/json; charset=UTF-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/images/") && !path.endsWith("/")) {
                    String name = path.substring(path.lastIndexOf('/') + 1);
                    boolean gif = name.toLowerCase(Locale.ROOT).endsWith(".gif");
                    send(ex, 200, gif ? "image/gif" : "image/png", image(name, gif));
                } else {
                    send(ex, 404, "text/plain; charset=UTF-8", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Form body -> field "data" -> MIME Base64 -> JSON object; anything unreadable gives an empty object. */
    static JsonObject parseRequest(String form) {
        try {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0 || !URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals("data")) continue;
                // Base64 has no spaces: a space can only be a '+' that was not form-encoded
                String b64 = URLDecoder.decode(pair.substring(eq + 1), "UTF-8").replace(' ', '+');
                String json = new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8);
                JsonElement e = JsonParser.parseString(json);
                if (e.isJsonObject()) return e.getAsJsonObject();
            }
        } catch (Exception ignored) {
            // falls through to an empty request, which fails the signature check
        }
        return new JsonObject();
    }

    // ---------------------------------------------------------------- actions

    private JsonElement api(JsonObject rq, String host) {
        String salt = str(rq, "salt"), sign = str(rq, "sign");
        if (sign.isEmpty() || !sign.equals(md5(SIGN_KEY + salt))) return msg("0", "Invalid signature");
        String action = str(rq, "method_name"), type = str(rq, "type"), itemId = str(rq, "item_id");
        String device = str(rq, "device_id"), userOrColors = str(rq, "user_or_colors");
        String text = str(rq, "search_text").replace("%20", " ");
        int page = num(str(rq, "page"));
        List<Item> ws = ofType(type);
        switch (action) {
            case "get_home": {
                JsonObject home = new JsonObject();
                List<Item> featured = new ArrayList<>();
                for (Item w : byNewest(ws)) if (w.featured) featured.add(w);
                home.add("featured_wallpaper", wallArray(featured));
                home.add("latest_wallpaper", wallArray(page(byNewest(ws), 1)));
                home.add("popular_wallpaper", wallArray(page(byViews(ws), 1)));
                home.add("wallpaper_category", categoryArray(type));
                home.add("wallpaper_colors", colorArray());
                return home;
            }
            case "get_category": return categoryArray(type);
            case "get_latest": return wallArray(page(byNewest(withColors(ws, userOrColors)), page));
            case "get_wallpaper_most_viewed": return wallArray(page(byViews(withColors(ws, userOrColors)), page));
            case "get_wallpaper_most_rated": return wallArray(page(byRating(withColors(ws, userOrColors)), page));
            case "get_wallpaper": {
                List<Item> inCat = new ArrayList<>();
                for (Item w : withColors(ws, userOrColors)) if (w.cid.equals(str(rq, "cat_id"))) inCat.add(w);
                return wallArray(page(byNewest(inCat), page));
            }
            case "search_wallpaper": {
                List<Item> found = new ArrayList<>();
                for (Item w : withColors(ws, userOrColors))
                    if (contains(w.tags, text) || contains(categoryName(w.cid), text)) found.add(w);
                return wallArray(page(byNewest(found), page));
            }
            case "get_latest_gif": return gifArray(page(byNewest(gifs), page), host);
            case "get_gif_wallpaper_most_viewed": return gifArray(page(byViews(gifs), page), host);
            case "get_gif_wallpaper_most_rated": return gifArray(page(byRating(gifs), page), host);
            case "search_gif": {
                List<Item> found = new ArrayList<>();
                for (Item g : gifs) if (contains(g.tags, text)) found.add(g);
                return gifArray(page(byNewest(found), page), host);
            }
            case "get_single_wallpaper": case "download_wallpaper":
            case "get_single_gif": case "download_gif": {
                boolean gif = action.endsWith("gif");
                Item it = find(gif ? gifs : walls, itemId);
                if (it == null) return msg("0", "Item not found");
                if (action.startsWith("download")) it.downloads++; else it.views++;
                JsonObject o = gif ? new JsonObject() : wallObject(it);
                o.addProperty("id", String.valueOf(it.id));
                o.addProperty("total_views", String.valueOf(it.views));
                o.addProperty("total_download", String.valueOf(it.downloads));
                o.addProperty("resolution", it.width + "X" + it.height);
                o.addProperty("size", size(it.bytes));
                return arr(o);
            }
            case "gif_rate": case "wallpaper_rate": {
                String kind = action.startsWith("gif") ? "gif" : "wallpaper";
                Item it = find(kind.equals("gif") ? gifs : walls, itemId);
                if (it == null) return msg("0", "Item not found");
                if (device.isEmpty()) return msg("0", "Missing device id");
                double rate;
                try { rate = Double.parseDouble(str(rq, "rate")); } catch (NumberFormatException e) { rate = -1; }
                if (!(rate >= 0 && rate <= 5)) return msg("0", "Invalid rate");
                String key = kind + ":" + it.id + ":" + device;
                JsonObject o;
                if (deviceRates.containsKey(key)) {
                    o = msgObject("0", "You have already rated this");
                } else {
                    deviceRates.put(key, rate);
                    it.rates.add(rate);
                    o = msgObject("1", "Thanks for rating");
                }
                o.addProperty("rate_avg", avg(it));
                o.addProperty("rate", String.format(Locale.ROOT, "%.1f", deviceRates.get(key)));
                return arr(o);
            }
            case "get_gif_rate": case "get_wallpaper_rate": {
                Double r = deviceRates.get((action.contains("gif") ? "gif" : "wallpaper") + ":" + num(itemId) + ":" + device);
                JsonObject o = new JsonObject();
                o.addProperty("total_rate", r == null ? "0" : String.format(Locale.ROOT, "%.1f", r));
                return arr(o);
            }
            case "user_report": {
                if (text.trim().isEmpty()) return msg("0", "Please write what is wrong");
                Map<String, String> r = new LinkedHashMap<>();
                r.put("report_type", str(rq, "report_type"));
                r.put("item_id", itemId);
                r.put("user_id", userOrColors);
                r.put("report", text.trim());
                r.put("device_id", device);
                reports.add(Collections.unmodifiableMap(r));
                return msg("1", "Thanks, your report has been sent");
            }
            case "forgot_pass": {
                JsonObject u = user("email", str(rq, "email"));
                return u == null ? msg("0", "Email address not found")
                        : msg("1", "Password reset instructions have been sent to " + str(u, "email"));
            }
            case "user_login": {
                JsonObject u = user("email", str(rq, "email"));
                if (u == null || str(rq, "password").isEmpty() || !str(u, "password").equals(str(rq, "password")))
                    return msg("0", "Email or password is wrong");
                JsonObject o = msgObject("1", null);
                o.addProperty("user_id", str(u, "id"));
                o.addProperty("name", str(u, "name"));
                return arr(o);
            }
            case "user_profile": {
                JsonObject u = user("id", userOrColors);
                if (u == null) return msg("0", "User not found");
                JsonObject o = msgObject("1", null);
                o.addProperty("user_id", str(u, "id"));
                for (String k : new String[]{"name", "email", "phone"}) o.addProperty(k, str(u, k));
                return arr(o);
            }
            case "get_app_details": {
                String[] keys = {"app_name", "name", "app_logo", "logo", "app_description", "description",
                        "app_version", "version", "app_author", "author", "app_contact", "contact", "app_email", "email",
                        "app_website", "website", "app_privacy_policy", "privacy_policy", "app_developed_by", "developed_by",
                        "publisher_id", "publisher_id", "interstital_ad_id", "interstitial_ad_id", "banner_ad_id", "banner_ad_id",
                        "banner_ad", "banner_ad", "interstital_ad", "interstitial_ad", "interstital_ad_click", "interstitial_ad_click",
                        "portrait_enabled", "portrait_enabled", "landscape_enabled", "landscape_enabled", "square_enabled", "square_enabled"};
                JsonObject o = new JsonObject();
                for (int i = 0; i < keys.length; i += 2) o.addProperty(keys[i], str(app, keys[i + 1]));
                return arr(o);
            }
            default:
                return msg("0", "Unknown action: " + action);
        }
    }

    // ---------------------------------------------------------------- lists and objects

    private List<Item> ofType(String type) {
        List<Item> out = new ArrayList<>();
        for (Item w : walls) if (type.isEmpty() || w.type.equalsIgnoreCase(type)) out.add(w);
        return out;
    }

    /** Keeps the wallpapers having any of the comma-separated colour names (none given: all). */
    private static List<Item> withColors(List<Item> in, String names) {
        List<String> wanted = new ArrayList<>();
        for (String n : names.split(",")) if (!n.trim().isEmpty()) wanted.add(n.trim().toLowerCase(Locale.ROOT));
        if (wanted.isEmpty()) return in;
        List<Item> out = new ArrayList<>();
        for (Item w : in)
            for (String c : w.colors.split(","))
                if (wanted.contains(c.trim().toLowerCase(Locale.ROOT))) { out.add(w); break; }
        return out;
    }

    private static List<Item> sorted(List<Item> in, Comparator<Item> first) {
        List<Item> out = new ArrayList<>(in);
        out.sort(first.thenComparing((a, b) -> Integer.compare(b.id, a.id)));
        return out;
    }

    private static List<Item> byNewest(List<Item> in) { return sorted(in, (a, b) -> 0); }

    private static List<Item> byViews(List<Item> in) { return sorted(in, (a, b) -> Integer.compare(b.views, a.views)); }

    private static List<Item> byRating(List<Item> in) {
        Comparator<Item> byAvg = (a, b) -> Double.compare(avgOf(b), avgOf(a));
        return sorted(in, byAvg.thenComparing((a, b) -> Integer.compare(b.rates.size(), a.rates.size())));
    }

    /** Page N (from 1) of PAGE_SIZE items; page 0 or less means everything. */
    private static List<Item> page(List<Item> in, int page) {
        if (page <= 0) return in;
        int from = (page - 1) * PAGE_SIZE;
        return from >= in.size() ? Collections.<Item>emptyList() : in.subList(from, Math.min(in.size(), from + PAGE_SIZE));
    }

    private JsonObject wallObject(Item w) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(w.id));
        o.addProperty("cid", w.cid);
        o.addProperty("category_name", categoryName(w.cid));
        o.addProperty("wallpaper_image", w.image);
        o.addProperty("wallpaper_image_thumb", thumbName(w.image));
        o.addProperty("total_views", String.valueOf(w.views));
        o.addProperty("total_rate", String.valueOf(w.rates.size()));
        o.addProperty("rate_avg", avg(w));
        o.addProperty("wall_tags", w.tags);
        o.addProperty("wallpaper_type", w.type);
        o.addProperty("wall_colors", w.colors);
        return o;
    }

    private JsonArray wallArray(List<Item> ws) {
        JsonArray a = new JsonArray();
        for (Item w : ws) a.add(wallObject(w));
        return a;
    }

    private static JsonArray gifArray(List<Item> gs, String host) {
        JsonArray a = new JsonArray();
        for (Item g : gs) {
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(g.id));
            o.addProperty("gif_image", "http://" + host + "/images/" + g.image);
            o.addProperty("total_views", String.valueOf(g.views));
            o.addProperty("total_rate", String.valueOf(g.rates.size()));
            o.addProperty("rate_avg", avg(g));
            o.addProperty("gif_tags", g.tags);
            a.add(o);
        }
        return a;
    }

    private JsonArray categoryArray(String type) {
        JsonArray a = new JsonArray();
        List<Item> ws = ofType(type);
        for (JsonObject c : categories) {
            int count = 0;
            for (Item w : ws) if (w.cid.equals(str(c, "cid"))) count++;
            JsonObject o = new JsonObject();
            o.addProperty("cid", str(c, "cid"));
            o.addProperty("category_name", str(c, "name"));
            o.addProperty("category_image", str(c, "image"));
            o.addProperty("category_image_thumb", thumbName(str(c, "image")));
            o.addProperty("category_total_wall", String.valueOf(count));
            a.add(o);
        }
        return a;
    }

    private JsonArray colorArray() {
        JsonArray a = new JsonArray();
        for (JsonObject c : colors) {
            JsonObject o = new JsonObject();
            o.addProperty("color_id", str(c, "id"));
            o.addProperty("color_name", str(c, "name"));
            o.addProperty("color_code", str(c, "code"));
            a.add(o);
        }
        return a;
    }

    private String categoryName(String cid) {
        for (JsonObject c : categories) if (str(c, "cid").equals(cid)) return str(c, "name");
        return "";
    }

    private JsonObject user(String field, String value) {
        for (JsonObject u : users) if (!value.isEmpty() && str(u, field).equalsIgnoreCase(value)) return u;
        return null;
    }

    private static Item find(List<Item> items, String id) {
        for (Item it : items) if (String.valueOf(it.id).equals(id.trim())) return it;
        return null;
    }

    private static JsonObject msgObject(String success, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        if (message != null) o.addProperty("MSG", message);
        return o;
    }

    private static JsonArray msg(String success, String message) { return arr(msgObject(success, message)); }

    private static JsonArray arr(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    // ---------------------------------------------------------------- small helpers

    private static double avgOf(Item it) {
        double sum = 0;
        for (double r : it.rates) sum += r;
        return it.rates.isEmpty() ? 0 : sum / it.rates.size();
    }

    private static String avg(Item it) {
        return it.rates.isEmpty() ? "0" : String.format(Locale.ROOT, "%.1f", avgOf(it));
    }

    private static String size(long bytes) {
        if (bytes >= 1024 * 1024) return String.format(Locale.ROOT, "%.1f MB", bytes / (1024.0 * 1024.0));
        return Math.max(1, Math.round(bytes / 1024.0)) + " KB";
    }

    static String thumbName(String image) {
        int dot = image.lastIndexOf('.');
        return dot < 0 ? image + "_thumb" : image.substring(0, dot) + "_thumb" + image.substring(dot);
    }

    private static boolean contains(String haystack, String needle) {
        return haystack.toLowerCase(Locale.ROOT).contains(needle.trim().toLowerCase(Locale.ROOT));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(String s) {
        try { return (int) Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A solid circle, coloured from the name's hash, on a contrasting background. */
    private byte[] image(String name, boolean gif) throws IOException {
        int[] wh = imageSizes.containsKey(name) ? imageSizes.get(name) : new int[]{96, 160};
        BufferedImage img = new BufferedImage(wh[0], wh[1], gif ? BufferedImage.TYPE_BYTE_INDEXED : BufferedImage.TYPE_INT_RGB);
        Color fg = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.75f, 0.9f);
        Graphics2D g = img.createGraphics();
        g.setColor(fg.getRed() + fg.getGreen() + fg.getBlue() > 380 ? new Color(0x21, 0x21, 0x21) : new Color(0xFA, 0xFA, 0xFA));
        g.fillRect(0, 0, wh[0], wh[1]);
        g.setColor(fg);
        int d = Math.max(1, Math.min(wh[0], wh[1]) * 2 / 3);
        g.fillOval((wh[0] - d) / 2, (wh[1] - d) / 2, d, d);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(img, gif ? "gif" : "png", out)) throw new IOException("no image writer");
        return out.toByteArray();
    }
}
