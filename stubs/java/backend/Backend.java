package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's own backend (the Dottery API server), which cannot be had here.
 * It serves, over plain HTTP on the loopback address that R.string.api_base_url names, every call of
 * DotteryApi and AppServer, keeps its state in memory and starts from stubs/backend/seed.json
 * (lotteries, chests, heroes, codes, products). Every answer is computed from the request and that
 * state; errors come as {"errors":{"<type>":["message"]}} and every answer carries API-Version.
 * Run standalone: {@code mvn -q compile exec:java -Dexec.mainClass=backend.Backend}.
 */
public class Backend {
    static final int PER_PAGE = 10;

    final JsonObject seed;
    final HttpServer server;
    final String basePath;
    final Random random = new Random(1);
    final List<User> users = new ArrayList<>();
    final Map<String, User> accounts = new HashMap<>();
    final Map<String, User> sessions = new HashMap<>();
    final List<Lottery> lotteries = new ArrayList<>();
    final List<WonItem> wonItems = new ArrayList<>();
    long clockShift;

    static class User {
        int id, leaderId, points, availablePoints, xp, level = 1, bonus, xpChanged;
        String firstName, lastName, email, steamId, referralCode, gcmToken, avatarUrl;
        Long nextAccrual;
        long lastAdsAt = Long.MIN_VALUE / 2;
        boolean steamRewarded;
        final List<JsonObject> codes = new ArrayList<>();
        final List<JsonObject> chestHistory = new ArrayList<>();
        final List<JsonObject> lotteryHistory = new ArrayList<>();
        final Map<Integer, Long> chestOpenedAt = new HashMap<>();
    }

    static class Lottery {
        JsonObject seed;
        int id, price, type;
        long start, end;
        final LinkedHashMap<Integer, Integer> tickets = new LinkedHashMap<>();
        final Map<Integer, int[]> pointsBack = new HashMap<>();
        User winner;
        boolean drawn;
    }

    static class WonItem {
        User user;
        JsonObject reward, history;
        boolean exchanged;
    }

    static class ApiException extends Exception {
        final int status;
        final String type;

        ApiException(int status, String type, String message) {
            super(message);
            this.status = status;
            this.type = type;
        }
    }

    public Backend(String baseUrl, String seedPath) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8))
                .getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User gifter = newUser(str(o, "email"));
            gifter.firstName = str(o, "first_name");
            gifter.lastName = str(o, "last_name");
        }
        long now = now();
        for (JsonElement e : seed.getAsJsonArray("lotteries")) {
            Lottery l = new Lottery();
            l.seed = e.getAsJsonObject();
            l.id = l.seed.get("id").getAsInt();
            l.price = l.seed.get("price").getAsInt();
            l.type = l.seed.get("type").getAsInt();
            l.start = now + l.seed.get("starts_in").getAsLong();
            l.end = now + l.seed.get("ends_in").getAsLong();
            lotteries.add(l);
        }
        URI uri = URI.create(baseUrl);
        basePath = uri.getPath();
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(basePath, this::handle);
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(args.length > 0 ? args[0] : "http://127.0.0.1:8089/api/",
                args.length > 1 ? args[1] : "stubs/backend/seed.json");
        backend.start();
        System.out.println("Backend stand-in on " + backend.server.getAddress() + backend.basePath);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Moves the server's clock forward, so lotteries end and waits pass. */
    public synchronized void advance(long seconds) {
        clockShift += seconds;
    }

    long now() {
        return System.currentTimeMillis() / 1000 + clockShift;
    }

    // region HTTP

    synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement answer;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            }
            String path = exchange.getRequestURI().getPath().substring(basePath.length());
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            User user = auth == null ? null : sessions.get(auth.replaceFirst("^Token ", ""));
            answer = route(exchange.getRequestMethod() + " " + path, params, body, user, auth);
        } catch (ApiException | RuntimeException e) {
            ApiException error = e instanceof ApiException ? (ApiException) e : new ApiException(400, "default", e.toString());
            status = error.status;
            JsonObject errors = new JsonObject();
            JsonArray messages = new JsonArray();
            messages.add(error.getMessage());
            errors.add(error.type, messages);
            JsonObject o = new JsonObject();
            o.add("errors", errors);
            answer = o;
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("API-Version", seed.get("api_version").getAsString());
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    JsonElement route(String request, Map<String, String> p, byte[] body, User u, String auth) throws ApiException {
        drawEndedLotteries();
        Matcher m;
        if ((m = match("POST sign_in/(\\w+)", request)) != null) return signIn(m.group(1), p);
        if (request.equals("GET settings")) return seed.get("settings");
        if (u == null) throw new ApiException(401, "default", "Sign in first");
        switch (request) {
            case "GET profile": return profile(u);
            case "PUT profile":
                if (p.containsKey("steam_id")) u.steamId = p.get("steam_id");
                if (p.containsKey("email")) u.email = p.get("email");
                return profile(u);
            case "PUT profile/avatar":
                u.avatarUrl = "avatars/" + u.id + "-" + body.length + ".jpg";
                return profile(u);
            case "POST points/free": return freePoints(u, Integer.parseInt(p.get("hours")));
            case "DELETE session":
                sessions.remove(auth.replaceFirst("^Token ", ""));
                u.gcmToken = null;
                return new JsonObject();
            case "PUT gcm":
                u.gcmToken = p.get("token");
                return new JsonObject();
            case "GET gifters": return gifters(p.get("days"));
            case "GET promocodes": return array(u.codes);
            case "POST promocodes": return promocode(u, p.get("code"));
            case "GET lotteries": return lotteryPage(p, u, false);
            case "GET lotteries/finished": return lotteryPage(p, u, true);
            case "GET lotteries/mine": return lotteryPage(p, u, null);
            case "POST purchases": return purchase(u, p.get("sku"), p.get("purchase"));
            case "POST points/ads": return watchedAd(u);
            case "POST points/steam": return steamReward(u, p.get("steam_id"));
            case "GET more_points": return morePoints(u);
            case "GET heroes": return heroes();
            case "GET chests": return chests(u, p.get("hero_id"));
            case "GET chests/winners": return winnersFeed();
            default:
        }
        if ((m = match("GET history/(chests|lotteries)", request)) != null) {
            return page(m.group(1).equals("chests") ? u.chestHistory : u.lotteryHistory, p);
        }
        if ((m = match("GET lotteries/(\\d+)", request)) != null) return details(lottery(m), u, false);
        if ((m = match("POST lotteries/(\\d+)/apply", request)) != null) {
            JsonObject o = lotteryJson(apply(lottery(m), u), u);
            o.add("level", level(u));
            return o;
        }
        if ((m = match("POST lotteries/(\\d+)/apply_details", request)) != null) {
            return details(apply(lottery(m), u), u, true);
        }
        if ((m = match("GET chests/(\\d+)", request)) != null) return chestDetails(chest(m));
        if ((m = match("POST chests/(\\d+)/open", request)) != null) return openChest(u, chest(m));
        if ((m = match("POST won_items/(\\d+)/exchange", request)) != null) return exchange(u, Integer.parseInt(m.group(1)));
        throw new ApiException(404, "default", "No such call: " + request);
    }

    static Matcher match(String pattern, String request) {
        Matcher m = Pattern.compile(pattern).matcher(request);
        return m.matches() ? m : null;
    }

    static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    // endregion

    // region Users, points and levels

    User newUser(String email) {
        User u = new User();
        u.id = users.size() + 1;
        u.email = email;
        u.firstName = "Player";
        u.lastName = String.valueOf(u.id);
        u.referralCode = "REF" + u.id;
        u.avatarUrl = "avatars/default.png";
        u.points = seed.get("start_points").getAsInt();
        u.availablePoints = seed.get("free_points").getAsInt();
        users.add(u);
        return u;
    }

    JsonObject signIn(String provider, Map<String, String> p) throws ApiException {
        String accountId = p.get("account_id");
        if (accountId == null || accountId.isEmpty()) throw new ApiException(422, "third_side", "No account id");
        User u = accounts.get(provider + ":" + accountId);
        if (u == null) {
            String email = p.get("email");
            if (email == null || !email.contains("@")) throw new ApiException(422, "email", "An e-mail is needed to sign up");
            u = newUser(email);
            accounts.put(provider + ":" + accountId, u);
        }
        String token = u.id + "." + UUID.randomUUID();
        sessions.put(token, u);
        JsonObject user = new JsonObject();
        user.addProperty("leader_id", u.leaderId);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.add("user", user);
        return o;
    }

    JsonObject profile(User u) {
        if (u.nextAccrual != null && now() >= u.nextAccrual) {
            u.availablePoints = seed.get("free_points").getAsInt();
            u.nextAccrual = null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("first_name", u.firstName);
        o.addProperty("last_name", u.lastName);
        o.addProperty("steam_id", u.steamId);
        o.addProperty("email", u.email);
        o.addProperty("referral_code", u.referralCode);
        o.addProperty("leader_id", u.leaderId);
        o.addProperty("points", u.points);
        o.addProperty("available_points", u.availablePoints);
        o.addProperty("avatar_x4_url", u.avatarUrl);
        o.add("level", level(u));
        o.add("abtest", seed.get("abtest"));
        o.addProperty("next_accrual", u.nextAccrual);
        return o;
    }

    JsonObject level(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("current_experience", u.xp);
        o.addProperty("max_experience", maxXp(u));
        o.addProperty("value", u.level);
        o.addProperty("bonus_points", u.bonus);
        o.addProperty("experience_changed", u.xpChanged);
        return o;
    }

    int maxXp(User u) {
        return seed.get("level_xp").getAsInt() * u.level;
    }

    /** Takes the price from the user's points; spent points are experience, and each level reached pays a bonus. */
    void spend(User u, int price) throws ApiException {
        if (u.points < price) throw new ApiException(422, "no_points", "Not enough points: " + price + " needed");
        u.points -= price;
        u.xpChanged = price;
        u.bonus = 0;
        u.xp += price;
        while (u.xp >= maxXp(u)) {
            u.xp -= maxXp(u);
            u.level++;
            u.bonus += seed.get("level_bonus").getAsInt() * u.level;
        }
        u.points += u.bonus;
    }

    void checkLevel(User u, JsonObject o) throws ApiException {
        int min = o.get("min_level").getAsInt();
        if (u.level < min) throw new ApiException(422, "low_level", "Reach level " + min + " first");
    }

    JsonObject credit(User u, int points) {
        u.points += points;
        JsonObject o = new JsonObject();
        o.addProperty("points", points);
        return o;
    }

    JsonObject freePoints(User u, int hours) throws ApiException {
        profile(u);
        if (u.availablePoints == 0) throw new ApiException(422, "points_taken", "Come back later");
        int points = u.availablePoints;
        u.availablePoints = 0;
        u.nextAccrual = now() + hours * 3600L;
        return credit(u, points);
    }

    JsonObject promocode(User u, String code) throws ApiException {
        for (JsonObject used : u.codes) {
            if (used.get("code").getAsString().equalsIgnoreCase(code)) throw new ApiException(422, "points_taken", "Code already used");
        }
        JsonObject entry = new JsonObject();
        for (JsonElement e : seed.getAsJsonArray("promocodes")) {
            if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) {
                entry.addProperty("points", e.getAsJsonObject().get("points").getAsInt());
                entry.addProperty("type", "promo");
                entry.addProperty("title", e.getAsJsonObject().get("title").getAsString());
            }
        }
        if (entry.size() == 0) {
            User leader = null;
            for (User other : users) if (other.referralCode.equalsIgnoreCase(code)) leader = other;
            if (leader == null) throw new ApiException(422, "no_leader", "No such code");
            if (leader == u) throw new ApiException(422, "you_leader", "That is your own code");
            if (u.leaderId != 0) throw new ApiException(422, "points_taken", "A referral code was already entered");
            u.leaderId = leader.id;
            entry.addProperty("points", seed.get("referral_points").getAsInt());
            entry.addProperty("type", "referral");
            entry.addProperty("title", leader.firstName + " " + leader.lastName);
        }
        entry.addProperty("code", code);
        u.codes.add(entry);
        return credit(u, entry.get("points").getAsInt());
    }

    /** The store that would confirm a payment is not rebuilt: every purchase is refused as unpaid. */
    JsonObject purchase(User u, String sku, String purchaseJson) throws ApiException {
        JsonObject purchase = JsonParser.parseString(purchaseJson).getAsJsonObject();
        if (!sku.equals(str(purchase, "productId"))) throw new ApiException(422, "wrong_response", "Not a purchase of " + sku);
        throw new ApiException(422, "wrong_response", "The store confirms no payment for " + sku);
    }

    JsonObject watchedAd(User u) throws ApiException {
        JsonObject video = seed.getAsJsonObject("video");
        if (adsWait(u) > 0) throw new ApiException(422, "section_disabled", "Next video in " + adsWait(u) + " s");
        u.lastAdsAt = now();
        return credit(u, video.get("points").getAsInt());
    }

    long adsWait(User u) {
        return Math.max(0, u.lastAdsAt + seed.getAsJsonObject("video").get("cooldown").getAsLong() - now());
    }

    JsonObject steamReward(User u, String steamId) throws ApiException {
        if (steamId == null || !steamId.matches("\\d{5,20}")) throw new ApiException(422, "invalid_steam_id", "Not a Steam id");
        if (u.steamRewarded) throw new ApiException(422, "points_taken", "Already rewarded");
        u.steamRewarded = true;
        return credit(u, seed.get("steam_reward").getAsInt());
    }

    JsonArray gifters(String days) {
        Map<User, Integer> gifted = new LinkedHashMap<>();
        long since = days == null ? Long.MIN_VALUE : now() - Long.parseLong(days) * 86400;
        for (Lottery l : lotteries) {
            if (l.seed.has("gifted_by") && l.start >= since) gifted.merge(users.get(l.seed.get("gifted_by").getAsInt() - 1), 1, Integer::sum);
        }
        JsonArray array = new JsonArray();
        gifted.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(entry -> {
            User g = entry.getKey();
            JsonObject user = new JsonObject();
            user.addProperty("id", g.id);
            user.addProperty("first_name", g.firstName);
            user.addProperty("last_name", g.lastName);
            JsonObject level = new JsonObject();
            level.addProperty("value", g.level);
            user.add("level", level);
            user.addProperty("avatar_x2_url", g.avatarUrl);
            user.addProperty("reward", entry.getValue());
            JsonObject o = new JsonObject();
            o.add("user", user);
            array.add(o);
        });
        return array;
    }

    JsonObject morePoints(User u) {
        JsonArray sections = new JsonArray();
        JsonArray purchases = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("products")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.add("image", image("thumb_x2_url", item.remove("image").getAsString()));
            purchases.add(item);
        }
        JsonArray videos = new JsonArray();
        JsonObject video = seed.getAsJsonObject("video");
        for (JsonElement e : video.getAsJsonArray("providers")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            for (String key : new String[]{"points", "title", "description", "action_name"}) item.add(key, video.get(key));
            videos.add(item);
        }
        sections.add(section("purchase", 0, purchases));
        sections.add(section("video", adsWait(u), videos));
        sections.add(section("offerwall", 0, seed.getAsJsonArray("offerwalls")));
        sections.add(section("other", 0, seed.getAsJsonArray("others")));
        JsonObject o = new JsonObject();
        o.add("sections", sections);
        return o;
    }

    static JsonObject section(String type, long availableAfter, JsonArray items) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("available_after", availableAfter);
        o.add("items", items);
        return o;
    }

    // endregion

    // region Lotteries

    Lottery lottery(Matcher m) throws ApiException {
        int id = Integer.parseInt(m.group(1));
        for (Lottery l : lotteries) if (l.id == id) return l;
        throw new ApiException(404, "default", "No such lottery");
    }

    /** A ticket for the price: the first applies, later ones raise, which a lottery without raise refuses. */
    Lottery apply(Lottery l, User u) throws ApiException {
        if (l.drawn) throw new ApiException(422, "lottery_finished", "The lottery is over");
        if (l.tickets.containsKey(u.id) && l.type != 0) throw new ApiException(422, "without_raise", "This lottery takes one ticket each");
        checkLevel(u, l.seed);
        spend(u, l.price);
        l.tickets.merge(u.id, 1, Integer::sum);
        return l;
    }

    /** Each ended lottery draws a winner by tickets; in a points-back lottery the next three get half their points back. */
    void drawEndedLotteries() {
        for (Lottery l : lotteries) {
            if (l.drawn || now() < l.end) continue;
            l.drawn = true;
            int total = totalTickets(l);
            if (total == 0) continue;
            int pick = random.nextInt(total);
            for (Map.Entry<Integer, Integer> entry : l.tickets.entrySet()) {
                pick -= entry.getValue();
                if (pick < 0 && l.winner == null) l.winner = users.get(entry.getKey() - 1);
            }
            JsonObject item = new JsonObject();
            item.addProperty("name", str(l.seed, "name"));
            item.add("hero", l.seed.get("hero"));
            item.add("image", image("thumb_x4_url", str(l.seed, "image")));
            boolean noTradeUrl = l.winner.steamId == null;
            JsonObject won = historyEntry("item", l.id, noTradeUrl ? 1 : 2, noTradeUrl ? "Add your trade URL to get the item" : "The item is on its way");
            won.add("item", item);
            l.winner.lotteryHistory.add(0, won);
            if (l.type != 2) continue;
            List<Map.Entry<Integer, Integer>> others = new ArrayList<>(l.tickets.entrySet());
            others.removeIf(entry -> entry.getKey() == l.winner.id);
            others.sort((a, b) -> b.getValue() - a.getValue());
            for (int place = 1; place <= Math.min(3, others.size()); place++) {
                User u = users.get(others.get(place - 1).getKey() - 1);
                int points = others.get(place - 1).getValue() * l.price / 2;
                l.pointsBack.put(u.id, new int[]{points, place});
                u.points += points;
                JsonObject back = historyEntry("points", l.id, 4, "Points back for place " + place);
                back.addProperty("points", points);
                u.lotteryHistory.add(0, back);
            }
        }
    }

    JsonObject historyEntry(String type, Integer lotteryId, int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("lottery_id", lotteryId);
        o.addProperty("created_at", now());
        o.addProperty("status", status);
        o.addProperty("status_message", message);
        return o;
    }

    static int totalTickets(Lottery l) {
        return l.tickets.values().stream().mapToInt(Integer::intValue).sum();
    }

    static double chance(Lottery l, User u) {
        int total = totalTickets(l);
        return total == 0 ? 0 : 100.0 * l.tickets.getOrDefault(u.id, 0) / total;
    }

    /** finished: true for drawn lotteries with a winner, false for running ones, null for the user's own. */
    JsonObject lotteryPage(Map<String, String> p, User u, Boolean finished) {
        List<JsonObject> items = new ArrayList<>();
        for (Lottery l : lotteries) {
            boolean take = finished == null ? l.tickets.containsKey(u.id) : finished ? l.winner != null : !l.drawn;
            if (take) items.add(lotteryJson(l, u));
        }
        return page(items, p);
    }

    JsonObject lotteryJson(Lottery l, User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", l.id);
        o.add("name", l.seed.get("name"));
        o.addProperty("price", l.price);
        o.addProperty("points", totalTickets(l) * l.price);
        o.add("competition", l.seed.get("competition"));
        o.addProperty("start_time", l.start);
        o.addProperty("end_time", l.end);
        o.addProperty("remaining_time", Math.max(0, l.end - now()));
        o.addProperty("applied", l.tickets.containsKey(u.id));
        o.addProperty("participants_count", l.tickets.size());
        o.add("rarity", l.seed.get("rarity"));
        o.addProperty("chance", chance(l, u));
        o.add("hero", l.seed.get("hero"));
        o.add("type_icon_url", l.seed.get("type_icon"));
        o.addProperty("without_raise", l.type != 0);
        o.add("image", image("thumb_x4_url", str(l.seed, "image")));
        o.add("winner", l.winner == null ? JsonNull.INSTANCE : person(l.winner, u, "avatar_x4_url"));
        return o;
    }

    JsonObject details(Lottery l, User u, boolean withLevel) {
        JsonObject o = lotteryJson(l, u);
        o.add("description", l.seed.get("description"));
        o.addProperty("can_get_pointsback", l.type == 2);
        o.addProperty("lottery_type", l.type);
        JsonArray images = new JsonArray();
        images.add(image("detail_x4_url", str(l.seed, "image")));
        o.add("images", images);
        o.add("additional_info", l.seed.get("info"));
        // As the server lists them: the viewer first, then the others by chance, highest first.
        List<Map.Entry<Integer, Integer>> entries = new ArrayList<>(l.tickets.entrySet());
        entries.sort((a, b) -> a.getKey() == u.id ? -1 : b.getKey() == u.id ? 1 : b.getValue() - a.getValue());
        JsonArray participants = new JsonArray();
        for (Map.Entry<Integer, Integer> entry : entries) {
            User p = users.get(entry.getKey() - 1);
            JsonObject person = person(p, u, "avatar_x4_url");
            person.addProperty("chance", chance(l, p));
            person.addProperty("tickets", entry.getValue());
            int[] back = l.pointsBack.get(p.id);
            JsonObject pointsBack = new JsonObject();
            if (back != null) {
                pointsBack.addProperty("points", back[0]);
                pointsBack.addProperty("place", back[1]);
            }
            person.add("pointsback", back == null ? JsonNull.INSTANCE : pointsBack);
            JsonObject level = new JsonObject();
            level.addProperty("value", p.level);
            person.add("level", level);
            participants.add(person);
        }
        o.add("participants", participants);
        o.add("gifted_from", l.seed.has("gifted_by")
                ? person(users.get(l.seed.get("gifted_by").getAsInt() - 1), u, "avatar_x1_url") : JsonNull.INSTANCE);
        if (l.winner != null && l.winner == u) o.getAsJsonObject("winner").addProperty("email", u.email);
        o.add("level", withLevel ? level(u) : JsonNull.INSTANCE);
        return o;
    }

    static JsonObject person(User p, User viewer, String avatarKey) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("first_name", p.firstName);
        o.addProperty("last_name", p.lastName);
        o.addProperty(avatarKey, p.avatarUrl);
        o.addProperty("i_am", p == viewer);
        return o;
    }

    /** Pages are counted from 1; page 0 or none is the first. */
    static JsonObject page(List<JsonObject> items, Map<String, String> p) {
        int page = Math.max(1, p.containsKey("page") ? Integer.parseInt(p.get("page")) : 1);
        JsonArray array = new JsonArray();
        for (int i = (page - 1) * PER_PAGE; i < Math.min(items.size(), page * PER_PAGE); i++) array.add(items.get(i));
        JsonObject pagination = new JsonObject();
        pagination.addProperty("total_pages", Math.max(1, (items.size() + PER_PAGE - 1) / PER_PAGE));
        pagination.addProperty("current_page", page);
        pagination.addProperty("per_page", PER_PAGE);
        JsonObject o = new JsonObject();
        o.add("items", array);
        o.add("pagination", pagination);
        return o;
    }

    // endregion

    // region Chests and heroes

    JsonObject chest(Matcher m) throws ApiException {
        for (JsonElement e : seed.getAsJsonArray("chests")) {
            if (e.getAsJsonObject().get("id").getAsInt() == Integer.parseInt(m.group(1))) return e.getAsJsonObject();
        }
        throw new ApiException(404, "no_chests", "No such chest");
    }

    JsonObject hero(int id) {
        for (JsonElement e : seed.getAsJsonArray("heroes")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.add("image", image("thumb_x4_url", o.remove("image").getAsString()));
                return o;
            }
        }
        return null;
    }

    JsonObject heroes() {
        JsonObject groups = new JsonObject();
        for (String attribute : new String[]{"strength", "agility", "intelligence"}) groups.add(attribute, new JsonArray());
        for (JsonElement e : seed.getAsJsonArray("heroes")) {
            int id = e.getAsJsonObject().get("id").getAsInt();
            groups.getAsJsonArray(str(e.getAsJsonObject(), "attribute")).add(hero(id));
        }
        JsonObject o = new JsonObject();
        o.add("heroes", groups);
        return o;
    }

    long chestWait(User u, JsonObject chest) {
        Long opened = u.chestOpenedAt.get(chest.get("id").getAsInt());
        return opened == null ? 0 : Math.max(0, opened + chest.get("cooldown").getAsLong() - now());
    }

    JsonArray chests(User u, String heroId) {
        JsonArray array = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("chests")) {
            JsonObject c = e.getAsJsonObject();
            if (heroId != null && (c.get("hero_id").isJsonNull() || c.get("hero_id").getAsInt() != Integer.parseInt(heroId))) continue;
            JsonObject o = new JsonObject();
            for (String key : new String[]{"id", "points", "rarity", "title", "description", "action_name"}) o.add(key, c.get(key));
            o.add("image", image("thumb_url", str(c, "image")));
            o.addProperty("available_after", chestWait(u, c));
            o.add("hero", c.get("hero_id").isJsonNull() ? JsonNull.INSTANCE : hero(c.get("hero_id").getAsInt()));
            array.add(o);
        }
        return array;
    }

    JsonObject chestDetails(JsonObject c) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "rarity", "points", "title", "action_name"}) o.add(key, c.get(key));
        o.add("hero", c.get("hero_id").isJsonNull() ? JsonNull.INSTANCE : hero(c.get("hero_id").getAsInt()));
        o.add("image", image("detail_url", str(c, "image")));
        JsonArray rewards = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("rewards")) rewards.add(reward(e.getAsJsonObject()));
        o.add("rewards", rewards);
        return o;
    }

    static JsonObject reward(JsonObject seedReward) {
        JsonObject o = seedReward.deepCopy();
        o.remove("exchange");
        if (o.has("image")) o.add("image", image("thumb_x4_url", o.remove("image").getAsString()));
        return o;
    }

    /** Takes the chest's points and gives one of its rewards, drawn at random. */
    JsonObject openChest(User u, JsonObject c) throws ApiException {
        checkLevel(u, c);
        if (chestWait(u, c) > 0) throw new ApiException(422, "no_chests", "The chest opens again in " + chestWait(u, c) + " s");
        spend(u, c.get("points").getAsInt());
        u.chestOpenedAt.put(c.get("id").getAsInt(), now());
        JsonArray rewards = c.getAsJsonArray("rewards");
        JsonObject won = rewards.get(random.nextInt(rewards.size())).getAsJsonObject();
        JsonObject o = new JsonObject();
        o.add("type", won.get("type"));
        if (str(won, "type").equals("points")) {
            int min = won.get("min_points").getAsInt();
            int points = min + random.nextInt(won.get("max_points").getAsInt() - min + 1);
            u.points += points;
            JsonObject history = historyEntry("points", null, 0, "Added to your points");
            history.addProperty("points", points);
            u.chestHistory.add(0, history);
            o.addProperty("points", points);
        } else {
            JsonObject item = reward(won);
            item.remove("type");
            boolean noTradeUrl = u.steamId == null;
            JsonObject history = historyEntry("item", null, noTradeUrl ? 1 : 0, noTradeUrl ? "Add your trade URL" : "Added");
            history.add("item", item);
            u.chestHistory.add(0, history);
            WonItem wonItem = new WonItem();
            wonItem.user = u;
            wonItem.reward = won;
            wonItem.history = history;
            wonItems.add(wonItem);
            o.addProperty("id", wonItems.size());
            o.add("item", item);
            o.addProperty("user_email", u.email);
            o.add("exchange_info", won.get("exchange"));
        }
        o.add("level", level(u));
        return o;
    }

    /** A won item given back for the points its chest offers in exchange, once. */
    JsonObject exchange(User u, int id) throws ApiException {
        if (id < 1 || id > wonItems.size() || wonItems.get(id - 1).user != u) throw new ApiException(404, "default", "No such item");
        WonItem item = wonItems.get(id - 1);
        if (item.exchanged) throw new ApiException(422, "points_taken", "Already exchanged");
        item.exchanged = true;
        int points = item.reward.getAsJsonObject("exchange").get("points").getAsInt();
        item.history.addProperty("status", 9);
        item.history.addProperty("status_message", "Exchanged for " + points + " points");
        return credit(u, points);
    }

    JsonArray winnersFeed() {
        JsonArray array = new JsonArray();
        for (int i = wonItems.size() - 1; i >= 0 && array.size() < 20; i--) {
            WonItem w = wonItems.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("winner_name", w.user.firstName + " " + w.user.lastName);
            o.add("image_url", w.reward.get("image"));
            array.add(o);
        }
        return array;
    }

    // endregion

    static JsonElement image(String key, String path) {
        if (path == null) return JsonNull.INSTANCE;
        JsonObject o = new JsonObject();
        o.addProperty(key, path);
        return o;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }
}
