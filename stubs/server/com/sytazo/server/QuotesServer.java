package com.sytazo.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stands in for the quotes web service: answers POST <url>/php_web_services/api.php (multipart form
 * fields method_name, page, device_id, quote_id, quote, like, cat_id, search_text, email, password,
 * name, phone, user_id, package_name and the file part quote_image) with {"QUOTES_DIARY": ...} as
 * the app's tasks parse it, and serves every image URL it hands out as a small plain PNG.
 * It listens on 127.0.0.1 on a free port and keeps its state (users, likes per device,
 * uploads) in memory, starting from the seed file stubs/server/quotes-seed.json.
 */
public class QuotesServer extends NanoHTTPD {

    private static final String API_PATH = "/php_web_services/api.php";
    private static final int PAGE_SIZE = 10;

    private static class Item {
        int id;
        String type;
        String catId;
        String quote = "";
        int color;
        byte[] upload;
        int views;
        int likes;
        int downloads;
        boolean featured;
        Set<String> likedBy = new HashSet<>();
    }

    private final String packageName;
    private final Map<String, Object> appDetails = new LinkedHashMap<>();
    private final int logoColor;
    private final List<JSONObject> categories = new ArrayList<>();
    private final List<Item> quotes = new ArrayList<>();
    private final List<Map<String, String>> users = new ArrayList<>();
    private int nextQuoteId = 1;
    private int nextUserId = 1;

    /** Loads stubs/server/quotes-seed.json, relative to the working directory (the project). */
    public QuotesServer() throws IOException {
        this(new File("stubs/server/quotes-seed.json"));
    }

    public QuotesServer(File seedFile) throws IOException {
        super("127.0.0.1", 0);
        try {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
            packageName = seed.getString("package_name");
            JSONObject details = seed.getJSONObject("app_details");
            for (java.util.Iterator<String> keys = details.keys(); keys.hasNext(); ) {
                String key = keys.next();
                appDetails.put(key, details.getString(key));
            }
            logoColor = color(seed.getString("logo_color"));
            JSONArray cats = seed.getJSONArray("categories");
            for (int i = 0; i < cats.length(); i++) {
                categories.add(cats.getJSONObject(i));
            }
            for (String type : new String[]{"image", "text"}) {
                JSONArray list = seed.getJSONArray(type + "_quotes");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.getJSONObject(i);
                    Item q = new Item();
                    q.id = o.getInt("id");
                    q.type = type;
                    q.catId = o.getString("cat_id");
                    q.quote = o.optString("quote", "");
                    q.color = color(o.optString("color", "#607D8B"));
                    q.views = o.getInt("views");
                    q.likes = o.getInt("likes");
                    q.downloads = o.getInt("downloads");
                    q.featured = o.optBoolean("featured");
                    quotes.add(q);
                    nextQuoteId = Math.max(nextQuoteId, q.id + 1);
                }
            }
            JSONArray list = seed.getJSONArray("users");
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                Map<String, String> user = new LinkedHashMap<>();
                for (String key : new String[]{"user_id", "name", "email", "password", "phone"}) {
                    user.put(key, o.getString(key));
                }
                users.add(user);
                nextUserId = Math.max(nextUserId, Integer.parseInt(user.get("user_id")) + 1);
            }
        } catch (JSONException e) {
            throw new IOException("Bad seed file " + seedFile, e);
        }
    }

    /** The base URL, "http://127.0.0.1:PORT/"; valid once started. */
    public String url() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    /** One quote as the service answers it to the given device, or null when there is none. */
    public synchronized JSONObject quote(String id, String deviceId) {
        Item q = find(null, id);
        return q == null ? null : toJson(q, deviceId);
    }

    /** All quotes of a type ("image" or "text"), newest first, as answered to the given device. */
    public synchronized JSONArray quotes(String type, String deviceId) {
        return toJson(sorted(select(type, "", null), "latest"), deviceId);
    }

    /** The user registered with this email (user_id, name, email, password, phone), or null. */
    public synchronized JSONObject user(String email) {
        Map<String, String> user = userBy("email", email);
        return user == null ? null : new JSONObject(user);
    }

    @Override
    @SuppressWarnings("deprecation")
    public Response serve(IHTTPSession session) {
        try {
            String uri = session.getUri();
            if (uri.equals(API_PATH)) {
                // Form fields without a charset of their own are read as UTF-8 (OkHttp sends UTF-8).
                String contentType = session.getHeaders().get("content-type");
                if (contentType != null && !contentType.contains("charset")) {
                    session.getHeaders().put("content-type", contentType + "; charset=UTF-8");
                }
                Map<String, String> files = new HashMap<>();
                session.parseBody(files);
                byte[] upload = files.containsKey("quote_image") ? Files.readAllBytes(Paths.get(files.get("quote_image"))) : null;
                Object answer;
                synchronized (this) {
                    answer = answer(session.getParms(), upload);
                }
                byte[] body = new JSONObject(Collections.singletonMap("QUOTES_DIARY", answer)).toString().getBytes(StandardCharsets.UTF_8);
                return newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8", new ByteArrayInputStream(body), body.length);
            }
            byte[] image;
            synchronized (this) {
                image = image(uri);
            }
            if (image != null) {
                String mime = image[0] == (byte) 0xFF ? "image/jpeg" : "image/png";
                return newFixedLengthResponse(Response.Status.OK, mime, new ByteArrayInputStream(image), image.length);
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found: " + uri);
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
        }
    }

    private Object answer(Map<String, String> p, byte[] upload) {
        if (!packageName.equals(p.get("package_name"))) {
            return status("-1", "Unauthorised access: this app is not registered with the service.");
        }
        String method = field(p, "method_name");
        String device = field(p, "device_id");
        String type = method.startsWith("image") || method.startsWith("get_image") ? "image" : "text";
        switch (method) {
            case "get_app_details":
                return new JSONArray(Collections.singletonList(new JSONObject(appDetails)));
            case "user_login":
                return login(field(p, "email"), field(p, "password"));
            case "user_register":
                return register(field(p, "name"), field(p, "email"), field(p, "password"), field(p, "phone"));
            case "forgot_pass":
                return userBy("email", field(p, "email")) != null
                        ? status("1", "Your password has been sent to your email.")
                        : status("0", "Email address not found.");
            case "user_profile":
                return profile(field(p, "user_id"));
            case "get_home":
                return home(device);
            case "get_cat_list":
                Map<String, Object> lists = new LinkedHashMap<>();
                lists.put("image_categories", categoryList("image"));
                lists.put("text_categories", categoryList("text"));
                return new JSONObject(lists);
            case "get_category_users":
                return categoryList(null);
            case "get_image_like":
            case "get_text_like":
                return like(type, field(p, "quote_id"), device, "1".equals(p.get("like")));
            case "image_quotes":
            case "text_quotes":
                return upload(type, field(p, "user_id"), field(p, "cat_id"), field(p, "quote"), upload);
            default:
                String list = method.substring(method.indexOf('_') + 1);
                if (method.equals(type + "_" + list) && Arrays.asList("quotes_latest", "quotes_popular", "quotes_top_likes",
                        "quotes_by_cat", "quotes_search").contains(list)) {
                    String order = list.substring(7);
                    return page(select(type, order.equals("by_cat") ? field(p, "cat_id") : "", order.equals("search") ? field(p, "search_text") : null),
                            order, device, field(p, "page"));
                }
                return status("0", "Unknown method: " + method);
        }
    }

    private JSONArray login(String email, String password) {
        Map<String, String> user = userBy("email", email);
        if (user == null || !user.get("password").equals(password)) {
            return status("0", "Wrong email or password.");
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("success", "1");
        o.put("msg", "Login successful.");
        o.put("user_id", user.get("user_id"));
        o.put("name", user.get("name"));
        return new JSONArray(Collections.singletonList(new JSONObject(o)));
    }

    private JSONArray register(String name, String email, String password, String phone) {
        if (name.trim().isEmpty() || email.trim().isEmpty() || password.isEmpty()) {
            return status("0", "Please enter name, email and password.");
        }
        if (userBy("email", email) != null) {
            return status("0", "This email is already registered.");
        }
        Map<String, String> user = new LinkedHashMap<>();
        user.put("user_id", String.valueOf(nextUserId++));
        user.put("name", name.trim());
        user.put("email", email.trim());
        user.put("password", password);
        user.put("phone", phone.trim());
        users.add(user);
        return status("1", "Registration successful.");
    }

    private JSONArray profile(String userId) {
        Map<String, String> user = userBy("user_id", userId);
        if (user == null) {
            return status("0", "User not found.");
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("success", "1");
        o.put("user_id", user.get("user_id"));
        o.put("name", user.get("name"));
        o.put("email", user.get("email"));
        o.put("phone", user.get("phone"));
        return new JSONArray(Collections.singletonList(new JSONObject(o)));
    }

    private JSONObject home(String device) {
        List<Item> featured = new ArrayList<>();
        for (Item q : sorted(select("image", "", null), "latest")) {
            if (q.featured) {
                featured.add(q);
            }
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("featured_image_quotes", toJson(featured, device));
        o.put("latest_image_quotes", page(select("image", "", null), "latest", device, "1"));
        o.put("popular_image_quotes", page(select("image", "", null), "popular", device, "1"));
        o.put("top_liked_image_quotes", page(select("image", "", null), "top_likes", device, "1"));
        o.put("latest_text_quotes", page(select("text", "", null), "latest", device, "1"));
        return new JSONObject(o);
    }

    private JSONArray like(String type, String quoteId, String device, boolean like) {
        Item q = find(type, quoteId);
        if (q == null) {
            return status("0", "Quote not found.");
        }
        if (like && q.likedBy.add(device)) {
            q.likes++;
        } else if (!like && q.likedBy.remove(device)) {
            q.likes--;
        }
        return like ? status("1", "You liked this quote.") : status("0", "You unliked this quote.");
    }

    private JSONArray upload(String type, String userId, String catId, String text, byte[] image) {
        if (userBy("user_id", userId) == null) {
            return status("0", "Please log in to upload quotes.");
        }
        if (category(catId) == null) {
            return status("0", "Please choose a category.");
        }
        if (type.equals("image") ? image == null || image.length == 0 : text.trim().isEmpty()) {
            return status("0", type.equals("image") ? "Please choose an image." : "Please enter a quote.");
        }
        Item q = new Item();
        q.id = nextQuoteId++;
        q.type = type;
        q.catId = catId;
        q.quote = type.equals("text") ? text.trim() : "";
        q.upload = type.equals("image") ? image : null;
        quotes.add(q);
        return status("1", "Your quote has been uploaded.");
    }

    /** Quotes of a type, of one category when catId is not empty, matching search when not null. */
    private List<Item> select(String type, String catId, String search) {
        String needle = search == null ? null : search.trim().toLowerCase(Locale.ROOT);
        List<Item> result = new ArrayList<>();
        for (Item q : quotes) {
            if (!q.type.equals(type) || (!catId.isEmpty() && !q.catId.equals(catId))) {
                continue;
            }
            if (needle != null) {
                String hay = q.type.equals("image") ? categoryName(q.catId) : q.quote;
                if (needle.isEmpty() || !hay.toLowerCase(Locale.ROOT).contains(needle)) {
                    continue;
                }
            }
            result.add(q);
        }
        return result;
    }

    private List<Item> sorted(List<Item> list, String order) {
        Comparator<Item> newest = (a, b) -> Integer.compare(b.id, a.id);
        if (order.equals("popular")) {
            list.sort(Comparator.<Item>comparingInt(q -> -q.views).thenComparing(newest));
        } else if (order.equals("top_likes")) {
            list.sort(Comparator.<Item>comparingInt(q -> -q.likes).thenComparing(newest));
        } else {
            list.sort(newest);
        }
        return list;
    }

    /** One page (10 a page, pages from 1) of the list in the given order; empty past the end. */
    private JSONArray page(List<Item> list, String order, String device, String page) {
        int number;
        try {
            number = Math.max(1, Integer.parseInt(page.trim()));
        } catch (NumberFormatException e) {
            number = 1;
        }
        sorted(list, order);
        int from = Math.min(list.size(), (number - 1) * PAGE_SIZE);
        return toJson(list.subList(from, Math.min(list.size(), from + PAGE_SIZE)), device);
    }

    private JSONArray toJson(List<Item> list, String device) {
        List<JSONObject> result = new ArrayList<>();
        for (Item q : list) {
            result.add(toJson(q, device));
        }
        return new JSONArray(result);
    }

    private JSONObject toJson(Item q, String device) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", String.valueOf(q.id));
        o.put("cat_id", q.catId);
        o.put("category_name", categoryName(q.catId));
        if (q.type.equals("image")) {
            o.put("quote_image_b", url() + "images/quotes/" + q.id + "_b.png");
            o.put("quote_image_s", url() + "images/quotes/" + q.id + "_s.png");
        } else {
            o.put("quote", q.quote);
        }
        o.put("already_like", String.valueOf(q.likedBy.contains(device)));
        o.put("total_views", String.valueOf(q.views));
        o.put("quotes_likes", String.valueOf(q.likes));
        o.put("total_download", String.valueOf(q.downloads));
        return new JSONObject(o);
    }

    /** Categories for a type ("image" or "text"), or all of them when type is null. */
    private JSONArray categoryList(String type) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject c : categories) {
            if (type == null || c.optBoolean(type)) {
                Map<String, Object> o = new LinkedHashMap<>();
                String cid = c.optString("cid");
                o.put("cid", cid);
                o.put("category_name", c.optString("category_name"));
                o.put("category_image", url() + "images/categories/" + cid + ".png");
                o.put("category_image_thumb", url() + "images/categories/" + cid + "_thumb.png");
                result.add(new JSONObject(o));
            }
        }
        return new JSONArray(result);
    }

    private JSONObject category(String cid) {
        for (JSONObject c : categories) {
            if (c.optString("cid").equals(cid)) {
                return c;
            }
        }
        return null;
    }

    private String categoryName(String cid) {
        JSONObject c = category(cid);
        return c == null ? "" : c.optString("category_name");
    }

    /** The quote with this id, of the given type ("image"/"text") unless type is null. */
    private Item find(String type, String id) {
        for (Item q : quotes) {
            if (String.valueOf(q.id).equals(id) && (type == null || q.type.equals(type))) {
                return q;
            }
        }
        return null;
    }

    private Map<String, String> userBy(String key, String value) {
        for (Map<String, String> user : users) {
            if (user.get(key).equalsIgnoreCase(value.trim())) {
                return user;
            }
        }
        return null;
    }

    private static String field(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    private static JSONArray status(String success, String message) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("success", success);
        o.put("msg", message);
        return new JSONArray(Collections.singletonList(new JSONObject(o)));
    }

    /** The bytes of an image URL this server hands out, or null when the path is not one. */
    private byte[] image(String uri) throws IOException {
        if (uri.equals("/" + appDetails.get("app_logo"))) {
            return png(96, 96, logoColor);
        }
        String[] parts = uri.split("/");
        if (parts.length != 4 || !parts[1].equals("images") || !parts[3].endsWith(".png")) {
            return null;
        }
        String name = parts[3].substring(0, parts[3].length() - 4);
        String id = name.contains("_") ? name.substring(0, name.indexOf('_')) : name;
        String size = name.substring(id.length());
        if (parts[2].equals("quotes") && (size.equals("_b") || size.equals("_s"))) {
            Item q = find("image", id);
            if (q == null) {
                return null;
            }
            return q.upload != null ? q.upload : png(size.equals("_b") ? 160 : 80, size.equals("_b") ? 160 : 80, q.color);
        }
        JSONObject c = category(id);
        if (parts[2].equals("categories") && c != null && (size.isEmpty() || size.equals("_thumb"))) {
            return png(size.isEmpty() ? 120 : 60, size.isEmpty() ? 120 : 60, color(c.optString("color", "#607D8B")));
        }
        return null;
    }

    private static int color(String hex) {
        return Integer.parseInt(hex.substring(1), 16);
    }

    /** A plain PNG of one colour (8-bit RGB, no filtering). */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < height; y++) {
                deflate.write(row);
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream png = new DataOutputStream(out);
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
