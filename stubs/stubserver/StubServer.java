// Small working replacement of the app's server for local runs and tests: the endpoints AddFriendsApi
// calls, on the JDK's HTTP server, with all state (users, photos, likes, coins, ...) kept in memory.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class StubServer {
    // Values sent as the global params; the server charges and rewards exactly these.
    private static final int NUMBER_OF_CELL = 3;
    private static final int UNLOCK_POPULAR_COIN = 20;
    private static final int UNLOCK_LIKE_COIN = 10;
    private static final int UNLOCK_VISITOR_COIN = 10;
    private static final int FEATURE_ME_COIN = 50;
    private static final int FEATURE_ME_TIME = 6 * 60 * 60;
    private static final int TASK_PHOTO_COIN = 10;
    private static final int TASK_BIO_COIN = 5;
    private static final int TASK_TAGS_COIN = 5;
    private static final int RATE_TASK_COIN = 20;
    private static final int R_TIMES = 5;
    private static final int R_DAYS = 1;
    private static final String VIP_ID = "vip_monthly";
    private static final int VIP_DAYS = 30;
    // product_id, price, coins, original_coins, discount, is_activity, is_best_deal
    private static final Object[][] IAPS = {
            {"coins_100", "$0.99", 100, 100, "", false, false},
            {"coins_600", "$4.99", 600, 500, "20% more", false, true},
            {"coins_1500", "$9.99", 3000, 1500, "", true, false},
    };
    private static final int INITIAL_COINS = 50;
    private static final int CHECK_IN_COINS = 10;
    private static final int POPULAR_LIKES = 3;
    private static final int PAGE = 30;
    private static final int LOCK_NONE = 0, LOCK_POPULAR = 1, LOCK_ALWAYS = 2;

    private static final Pattern EMAIL = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");
    private static final Pattern PART_NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");

    private static class User {
        int id, age, gender, interestedIn, showToGender, showToAgeMin = 13, showToAgeMax = 99, coins;
        String email, password, name = "", photo = "", bio = "", sc = "", ig = "", kik = "", checkInDay = "";
        long vipUntil, featureUntil;
        List<String> tags = new ArrayList<>();
        Set<Integer> tasks = new HashSet<>();
    }

    private static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final Map<Integer, User> users = new TreeMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    // ordered oldest to newest: {liker, likee}, {visitor, visited}, {reporter, reported}
    private final List<int[]> likes = new ArrayList<>();
    private final List<int[]> visits = new ArrayList<>();
    private final List<int[]> reports = new ArrayList<>();
    private final Set<String> unlocks = new HashSet<>();
    private final Set<String> orders = new HashSet<>();
    private int nextUserId = 1;
    // the current promotion (the pack with is_activity), its times in epoch seconds, and its picture
    private long promotionStart, promotionEnd;
    private String promotionPhoto;

    private StubServer(HttpServer server) {
        this.server = server;
    }

    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer stub = new StubServer(http);
        stub.seed();
        http.createContext("/", stub::handle);
        http.start();
        return stub;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(stub.url());
    }

    /********************************** Seed ************************************/

    private void seed() throws IOException {
        Object[][] rows = {
                // name, age, gender, interested_in, snapchat, instagram, kik, tags, colour
                {"Emma", 22, 2, 1, "emma.snaps", "", "", "fun music", 0xE57373},
                {"Liam", 25, 1, 2, "", "liam.gram", "", "music travel", 0x64B5F6},
                {"Olivia", 19, 2, 0, "olivia.sc", "", "olivia_k", "art fun", 0xBA68C8},
                {"Noah", 28, 1, 1, "noah.sc", "noah.ig", "", "gaming", 0x81C784},
                {"Ava", 24, 2, 2, "", "ava.travels", "", "travel photography", 0xFFB74D},
                {"Mason", 31, 1, 0, "", "", "mason_kik", "fitness music", 0x4DB6AC},
        };
        for (Object[] row : rows) {
            User u = new User();
            u.id = nextUserId++;
            u.name = (String) row[0];
            u.email = u.name.toLowerCase() + "@example.com";
            u.password = "secret1";
            u.age = (Integer) row[1];
            u.gender = (Integer) row[2];
            u.interestedIn = (Integer) row[3];
            u.sc = (String) row[4];
            u.ig = (String) row[5];
            u.kik = (String) row[6];
            u.tags = parseTags((String) row[7]);
            u.bio = "Hi, I'm " + u.name + ".";
            u.coins = INITIAL_COINS;
            u.photo = storePhoto(solidJpeg((Integer) row[8]));
            u.tasks.addAll(Arrays.asList(11, 13, 14));
            users.put(u.id, u);
        }
        // Ava (5) gets enough likes to be popular; Mason (6) is featured.
        for (int liker = 1; liker <= 4; liker++) {
            likes.add(new int[]{liker, 5});
        }
        users.get(6).featureUntil = now() + FEATURE_ME_TIME;
        promotionStart = now() - 60 * 60;
        promotionEnd = now() + 7 * 24 * 60 * 60;
        promotionPhoto = storePhoto(solidJpeg(0xFFD54F));
    }

    private static byte[] solidJpeg(int rgb) throws IOException {
        int w = 120, h = 160;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private String storePhoto(byte[] bytes) {
        String key = UUID.randomUUID().toString().replace("-", "") + ".jpg";
        photos.put(key, bytes);
        return key;
    }

    /********************************** HTTP ************************************/

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/photos/") && photos.containsKey(path.substring(8))) {
                send(ex, "image/jpeg", photos.get(path.substring(8)));
                return;
            }
            if (path.equals("/terms")) {
                send(ex, "text/html; charset=utf-8", ("<html><body><h1>Terms of Service</h1><p>Be kind, share only"
                        + " your own usernames, and report anyone who bothers you.</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[][] photo = new byte[1][];
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), p, photo);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            JSONObject answer;
            try {
                Object data = route(ex.getRequestMethod(), path, p, photo[0],
                        viewer(ex.getRequestHeaders().getFirst("Authorization")));
                answer = new JSONObject().put("code", 0).put("message", "").put("data", data);
            } catch (ApiError e) {
                answer = new JSONObject().put("code", e.code).put("message", e.getMessage());
            }
            send(ex, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, "application/json; charset=utf-8",
                    ("{\"code\":1,\"message\":\"Server error\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Text parts go into p; the content of any part carrying a filename becomes the photo.
     */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, byte[][] photo) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            int next = indexOf(body, sep, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, blank, start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                Matcher m = PART_NAME.matcher(head);
                if (head.contains("filename=")) {
                    if (content.length > 0) {
                        photo[0] = content;
                    }
                } else if (m.find()) {
                    p.put(m.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * The header is "token-userId"; an unknown or missing one gives null (anonymous).
     */
    private User viewer(String auth) {
        int i = auth == null ? -1 : auth.lastIndexOf('-');
        if (i < 0) {
            return null;
        }
        Integer id = tokens.get(auth.substring(0, i));
        return id != null && auth.substring(i + 1).equals(String.valueOf(id)) ? users.get(id) : null;
    }

    private static User need(User viewer) {
        if (viewer == null) {
            throw new ApiError(1001, "Please log in again.");
        }
        return viewer;
    }

    /********************************** Routes ************************************/

    private Object route(String method, String path, Map<String, String> p, byte[] photo, User viewer)
            throws Exception {
        switch (method + " " + path) {
            case "GET /v1/zhipei/juquan":
                return globalParams();
            case "POST /v1/account/validation":
                validate(p);
                return new JSONObject();
            case "POST /v1/account/register": {
                validate(p);
                User u = new User();
                u.id = nextUserId++;
                u.email = str(p, "email");
                u.password = str(p, "password");
                u.coins = INITIAL_COINS;
                saveProfile(u, p, photo);
                users.put(u.id, u);
                return session(u);
            }
            case "POST /v1/account/login":
                for (User u : users.values()) {
                    if (u.email.equalsIgnoreCase(str(p, "email")) && u.password.equals(str(p, "password"))) {
                        return session(u);
                    }
                }
                throw new ApiError(1, "Incorrect email or password.");
            case "GET /v1/users/me":
                return userJson(need(viewer), viewer, false);
            case "POST /v1/users/me":
                saveProfile(need(viewer), p, photo);
                return userJson(viewer, viewer, false);
            case "DELETE /v1/users/me": {
                int id = need(viewer).id;
                users.remove(id);
                tokens.values().removeIf(v -> v == id);
                Predicate<int[]> involved = r -> r[0] == id || r[1] == id;
                likes.removeIf(involved);
                visits.removeIf(involved);
                reports.removeIf(involved);
                unlocks.removeIf(k -> k.startsWith(id + ":") || k.endsWith(":" + id));
                return new JSONObject();
            }
            case "GET /v1/users":
                return page(filtered(p, viewer, u -> true), p, viewer, LOCK_NONE);
            case "GET /v1/users/popular":
                return page(filtered(p, viewer, this::popular), p, viewer, LOCK_POPULAR);
            case "GET /v1/users/search": {
                JSONObject data = new JSONObject().put("all", new JSONArray()).put("popular", new JSONArray());
                String tag = normTag(str(p, "tag"));
                if (!tag.isEmpty()) {
                    List<User> popular = filtered(p, viewer, u -> u.tags.contains(tag) && popular(u));
                    data.put("all", page(filtered(p, viewer, u -> u.tags.contains(tag)), p, viewer, LOCK_NONE));
                    data.put("popular", page(popular.subList(0, Math.min(12, popular.size())), new HashMap<>(),
                            viewer, LOCK_POPULAR));
                }
                return data;
            }
            case "GET /v1/users/search/popular": {
                String tag = normTag(str(p, "tag"));
                return page(filtered(p, viewer, u -> u.tags.contains(tag) && popular(u)), p, viewer, LOCK_POPULAR);
            }
            case "GET /v1/users/me/liked":
                return page(related(likes, need(viewer).id, 1), p, viewer, LOCK_ALWAYS);
            case "GET /v1/users/me/likes":
                return page(related(likes, need(viewer).id, 0), p, viewer, LOCK_NONE);
            case "GET /v1/users/me/viewed":
                return page(related(visits, need(viewer).id, 1), p, viewer, LOCK_ALWAYS);
            case "POST /v1/users/me/reports":
                reports.add(new int[]{need(viewer).id, target(p.get("uid")).id});
                return new JSONObject();
            case "POST /v1/users/me/features": {
                need(viewer);
                if (viewer.photo.isEmpty()) {
                    throw new ApiError(1051, "Please upload a photo first!");
                }
                spend(viewer, FEATURE_ME_COIN);
                viewer.featureUntil = Math.max(now(), viewer.featureUntil) + FEATURE_ME_TIME;
                return new JSONObject().put("expire_time", viewer.featureUntil);
            }
            case "POST /v1/tasks/sign-ins": {
                String today = LocalDate.now().toString();
                if (today.equals(need(viewer).checkInDay)) {
                    return new JSONObject().put("coins", 0).put("message", "");
                }
                viewer.checkInDay = today;
                viewer.coins += CHECK_IN_COINS;
                return new JSONObject().put("coins", CHECK_IN_COINS)
                        .put("message", "Daily check-in +" + CHECK_IN_COINS + " coins");
            }
            case "GET /v1/tasks": {
                JSONArray tasks = new JSONArray();
                for (String id : str(p, "task_ids").trim().split("\\s+")) {
                    if (!id.isEmpty()) {
                        int taskId = Integer.parseInt(id);
                        tasks.put(new JSONObject().put("id", taskId)
                                .put("complete", viewer != null && viewer.tasks.contains(taskId)));
                    }
                }
                return tasks;
            }
            case "POST /v1/tasks/records":
                completeTask(need(viewer), num(p, "task_id", 0), true);
                return new JSONObject().put("coins", viewer.coins);
            case "POST /v1/android-orders":
                return order(need(viewer), str(p, "token"), str(p, "product_id"));
            case "GET /v1/tags/hot":
            case "GET /v1/tags/recommended":
                return popularTags();
            case "GET /v1/activities/one": {
                if (now() < promotionStart || now() >= promotionEnd) {
                    return new JSONObject();
                }
                String title = "Double coins", image = url() + "/photos/" + promotionPhoto;
                // the banner leads to the app's coins route
                return new JSONObject()
                        .put("banner", new JSONObject().put("id", 1).put("title", title).put("image_url", image)
                                .put("url", "//coins"))
                        .put("activity", new JSONObject().put("id", 1).put("title", title).put("image_url", image)
                                .put("start_time", promotionStart).put("end_time", promotionEnd));
            }
        }
        Matcher m = Pattern.compile("/v1/users/(me/unlocking/)?(\\d+)(/likes)?").matcher(path);
        if (m.matches() && m.group(1) != null && m.group(3) == null && method.equals("PUT")) {
            return unlock(need(viewer), target(m.group(2)), num(p, "type", 0));
        }
        if (m.matches() && m.group(1) == null && m.group(3) != null && !method.equals("GET")) {
            User u = target(m.group(2));
            int likerId = need(viewer).id;
            likes.removeIf(l -> l[0] == likerId && l[1] == u.id);
            if (method.equals("POST")) {
                likes.add(new int[]{likerId, u.id});
            }
            return new JSONObject();
        }
        if (m.matches() && m.group(1) == null && m.group(3) == null && method.equals("GET")) {
            User u = target(m.group(2));
            if (viewer != null && viewer != u) {
                visits.removeIf(v -> v[0] == viewer.id && v[1] == u.id);
                visits.add(new int[]{viewer.id, u.id});
            }
            return userJson(u, viewer, locked(u, viewer, LOCK_POPULAR));
        }
        throw new ApiError(1, "Unknown request " + method + " " + path);
    }

    private JSONObject globalParams() throws Exception {
        JSONArray iaps = new JSONArray();
        for (Object[] iap : IAPS) {
            iaps.put(new JSONObject().put("product_id", iap[0]).put("price", iap[1]).put("coins", iap[2])
                    .put("original_coins", iap[3]).put("discount", iap[4]).put("is_activity", iap[5])
                    .put("is_best_deal", iap[6]));
        }
        return new JSONObject()
                .put("number_of_cell", NUMBER_OF_CELL)
                .put("profile_unlock_popular_coin", UNLOCK_POPULAR_COIN)
                .put("profile_unlock_like_coin", UNLOCK_LIKE_COIN)
                .put("profile_unlock_visitor_coin", UNLOCK_VISITOR_COIN)
                .put("feature_me_coin", FEATURE_ME_COIN)
                .put("feature_me_time", FEATURE_ME_TIME)
                .put("task_coin_complete_profile_photo", TASK_PHOTO_COIN)
                .put("task_coin_complete_profile_bio", TASK_BIO_COIN)
                .put("task_coin_complete_profile_tags", TASK_TAGS_COIN)
                .put("r_times", R_TIMES)
                .put("r_days", R_DAYS)
                .put("vip_id", VIP_ID)
                .put("iaps", iaps);
    }

    /********************************** Accounts ************************************/

    /**
     * The sign-up rules of the app's UserForm, plus a free email.
     */
    private void validate(Map<String, String> p) {
        String email = str(p, "email");
        int password = str(p, "password").length();
        if (!EMAIL.matcher(email).matches()) {
            throw new ApiError(1, "Please enter a valid email.");
        }
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) {
                throw new ApiError(1, "This email is already registered.");
            }
        }
        if (password < 6 || password > 17) {
            throw new ApiError(1, "The password must be 6 to 17 characters.");
        }
        int age = num(p, "age", 0), gender = num(p, "gender", 0);
        if (age < 13 || age > 99) {
            throw new ApiError(1, "The age must be between 13 and 99.");
        }
        if (gender != 1 && gender != 2) {
            throw new ApiError(1, "Please choose a gender.");
        }
    }

    private JSONObject session(User u) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return userJson(u, u, false).put("access_token", token);
    }

    /**
     * Profile fields of register and update; a missing photo keeps the old one. Saving a photo, a bio
     * or tags for the first time completes tasks 11, 13 and 14.
     */
    private void saveProfile(User u, Map<String, String> p, byte[] photo) {
        u.name = str(p, "name");
        u.age = num(p, "age", u.age);
        u.gender = num(p, "gender", u.gender);
        u.sc = str(p, "snapchat_username");
        u.ig = str(p, "instagram_username");
        u.kik = str(p, "kik_username");
        u.interestedIn = num(p, "interested_in", u.interestedIn);
        u.tags = parseTags(str(p, "tags"));
        u.bio = str(p, "bio");
        u.showToGender = num(p, "show_to_gender", u.showToGender);
        u.showToAgeMin = num(p, "show_to_age_min", u.showToAgeMin);
        u.showToAgeMax = num(p, "show_to_age_max", u.showToAgeMax);
        if (photo != null) {
            photos.remove(u.photo);
            u.photo = storePhoto(photo);
        }
        completeTask(u, 11, !u.photo.isEmpty());
        completeTask(u, 13, !u.bio.trim().isEmpty());
        completeTask(u, 14, !u.tags.isEmpty());
    }

    private static void completeTask(User u, int task, boolean done) {
        if (done && u.tasks.add(task)) {
            u.coins += task == 11 ? TASK_PHOTO_COIN : task == 13 ? TASK_BIO_COIN : task == 14 ? TASK_TAGS_COIN
                    : task == 31 ? RATE_TASK_COIN : 0;
        }
    }

    /********************************** Users ************************************/

    private JSONObject userJson(User u, User viewer, boolean locked) throws Exception {
        String photo = u.photo.isEmpty() ? "" : url() + "/photos/" + u.photo;
        JSONArray tags = new JSONArray();
        for (String tag : u.tags) {
            tags.put(new JSONObject().put("name", tag));
        }
        JSONObject o = new JSONObject()
                .put("id", u.id).put("name", u.name).put("age", u.age).put("gender", u.gender)
                .put("photo_url", photo).put("photo_tiny_url", photo).put("bio", u.bio)
                .put("viewed_count", related(visits, u.id, 1).size())
                .put("liked_count", related(likes, u.id, 1).size())
                .put("snapchat_username", u.sc).put("instagram_username", u.ig).put("kik_username", u.kik)
                .put("interested_in", u.interestedIn).put("show_to_gender", u.showToGender)
                .put("show_to_age_min", u.showToAgeMin).put("show_to_age_max", u.showToAgeMax)
                .put("is_like", viewer != null && likes.stream().anyMatch(l -> l[0] == viewer.id && l[1] == u.id))
                .put("is_locked", locked).put("is_vip", u.vipUntil > now()).put("is_featured", featured(u))
                .put("is_popular", popular(u)).put("feature_time", u.featureUntil).put("tags", tags);
        if (u == viewer) {
            o.put("coins", u.coins);
        }
        return o;
    }

    private boolean popular(User u) {
        return related(likes, u.id, 1).size() >= POPULAR_LIKES;
    }

    private static boolean featured(User u) {
        return u.featureUntil > now();
    }

    /**
     * Users on the other side of the pairs that have id at index side, the latest pair first.
     */
    private List<User> related(List<int[]> pairs, int id, int side) {
        List<User> list = new ArrayList<>();
        for (int i = pairs.size() - 1; i >= 0; i--) {
            if (pairs.get(i)[side] == id) {
                list.add(users.get(pairs.get(i)[1 - side]));
            }
        }
        return list;
    }

    /**
     * The list filter of the app, plus the target's own "show to" choice against a known viewer.
     * Featured users come first while their time lasts, then the newest.
     */
    private List<User> filtered(Map<String, String> p, User viewer, Predicate<User> extra) {
        int gender = num(p, "gender", 0), interest = num(p, "interested_in", 0);
        int minAge = num(p, "min_age", 13), maxAge = num(p, "max_age", 99);
        boolean sc = !"false".equals(p.get("has_snapchat")), ig = !"false".equals(p.get("has_instagram")),
                kik = !"false".equals(p.get("has_kik"));
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (viewer != null && (u == viewer || u.showToGender != 0 && u.showToGender != viewer.gender
                    || viewer.age < u.showToAgeMin || viewer.age > u.showToAgeMax)) {
                continue;
            }
            if (gender != 0 && u.gender != gender || interest != 0 && u.interestedIn != 0 && u.interestedIn != interest
                    || u.age < minAge || u.age > maxAge) {
                continue;
            }
            if ((sc && !u.sc.isEmpty() || ig && !u.ig.isEmpty() || kik && !u.kik.isEmpty()) && extra.test(u)) {
                list.add(u);
            }
        }
        list.sort(Comparator.comparing((User u) -> !featured(u)).thenComparing(u -> -u.id));
        return list;
    }

    /**
     * One page of 30 from position "last"; each item's "last" is the position after it.
     */
    private JSONArray page(List<User> list, Map<String, String> p, User viewer, int lock) throws Exception {
        JSONArray array = new JSONArray();
        for (int i = num(p, "last", 0); i < Math.min(list.size(), num(p, "last", 0) + PAGE); i++) {
            User u = list.get(i);
            array.put(userJson(u, viewer, locked(u, viewer, lock)).put("last", String.valueOf(i + 1)));
        }
        return array;
    }

    private boolean locked(User u, User viewer, int lock) {
        if (lock == LOCK_NONE || lock == LOCK_POPULAR && !popular(u)) {
            return false;
        }
        return viewer == null || viewer != u && viewer.vipUntil <= now() && !unlocks.contains(viewer.id + ":" + u.id);
    }

    private User target(String id) {
        User u = id == null || !id.matches("\\d+") ? null : users.get(Integer.parseInt(id));
        if (u == null) {
            throw new ApiError(1, "This user does not exist.");
        }
        return u;
    }

    /********************************** Coins ************************************/

    private static void spend(User u, int coins) {
        if (u.coins < coins) {
            throw new ApiError(1, "Not enough coins.");
        }
        u.coins -= coins;
    }

    /**
     * Type 1 unlocks a popular user, 2 someone who liked me, 3 a visitor; VIPs and repeats pay nothing.
     */
    private JSONObject unlock(User viewer, User u, int type) throws Exception {
        if (type < 1 || type > 3) {
            throw new ApiError(1, "Unknown unlock type.");
        }
        if (viewer.vipUntil <= now() && unlocks.add(viewer.id + ":" + u.id)) {
            try {
                spend(viewer, type == 1 ? UNLOCK_POPULAR_COIN : type == 2 ? UNLOCK_LIKE_COIN : UNLOCK_VISITOR_COIN);
            } catch (ApiError e) {
                unlocks.remove(viewer.id + ":" + u.id);
                throw e;
            }
        }
        return new JSONObject().put("coins", viewer.coins);
    }

    /**
     * Credits a purchase once per purchase token: coins for a coin product, 30 more VIP days for the
     * VIP product.
     */
    private JSONObject order(User u, String token, String productId) throws Exception {
        if (orders.contains(token)) {
            throw new ApiError(2001, "Order already processed.");
        }
        if (productId.equals(VIP_ID)) {
            u.vipUntil = Math.max(now(), u.vipUntil) + VIP_DAYS * 24 * 60 * 60;
        } else {
            Object[] product = Arrays.stream(IAPS).filter(iap -> iap[0].equals(productId)).findFirst()
                    .orElseThrow(() -> new ApiError(1, "Unknown product."));
            u.coins += (Integer) product[2];
        }
        orders.add(token);
        return new JSONObject().put("coins", u.coins);
    }

    /********************************** Tags ************************************/

    private static List<String> parseTags(String s) {
        Set<String> tags = new LinkedHashSet<>();
        for (String tag : s.split("\\s+")) {
            if (!normTag(tag).isEmpty() && tags.size() < 6) {
                tags.add(normTag(tag));
            }
        }
        return new ArrayList<>(tags);
    }

    private static String normTag(String tag) {
        return tag.replace("#", "").trim().toLowerCase();
    }

    /**
     * The 20 tags held by most users.
     */
    private JSONArray popularTags() throws Exception {
        Map<String, Integer> counts = new HashMap<>();
        for (User u : users.values()) {
            for (String tag : u.tags) {
                counts.merge(tag, 1, Integer::sum);
            }
        }
        List<String> names = new ArrayList<>(counts.keySet());
        names.sort(Comparator.comparing((String t) -> -counts.get(t)).thenComparing(t -> t));
        JSONArray array = new JSONArray();
        for (String name : names.subList(0, Math.min(20, names.size()))) {
            array.put(new JSONObject().put("name", name));
        }
        return array;
    }

    /********************************** Util ************************************/

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Absent and the text "null" (a null field of the app's form) both read as "".
     */
    private static String str(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null || value.equals("null") ? "" : value.trim();
    }

    private static int num(Map<String, String> p, String key, int fallback) {
        try {
            return Integer.parseInt(str(p, key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
