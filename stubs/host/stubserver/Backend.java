/*
 * Stand-in for the app's server: every http(s)://*.example route the app calls (api.example,
 * go-api.example, backend.example, notify.example, profiles.example), served on 127.0.0.1:80 (http)
 * and 127.0.0.1:443 (https, for go-api.example/testuser, api.example/login and api.example/edituser).
 * State lives in memory and is new on each start(); every answer is computed from what was stored.
 * The run points the host names here through -Djdk.net.hosts.file=stubs/hosts and trusts the
 * certificate through -Djavax.net.ssl.trustStore=stubs/truststore.p12.
 *
 * stubs/keystore.p12 and stubs/truststore.p12 were made with (run from the project's root):
 *   keytool -genkeypair -alias go-api -keyalg RSA -keysize 2048 -validity 36500 -dname CN=go-api.example
 *           -ext SAN=dns:go-api.example,dns:api.example -storetype PKCS12 -keystore stubs/keystore.p12
 *           -storepass changeit
 *   keytool -exportcert -alias go-api -keystore stubs/keystore.p12 -storepass changeit -file go-api.cer
 *   keytool -importcert -noprompt -alias go-api -file go-api.cer -storetype PKCS12
 *           -keystore stubs/truststore.p12 -storepass changeit
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Backend implements HttpHandler {

    private static final String AVATARS = "http://backend.example/avatars/";
    /** What the app takes for "no avatar" (FragmentUnkownProfile, Search_adapter show R.drawable.unknown). */
    private static final String NO_AVATAR = "www.avatar.sk";
    /** Category names as Event.CATEGORIES has them; index = category id - 1. */
    private static final String[] CATEGORIES = {"Sport", "Kultura", "Party", "Social"};
    /** Subcategory names of Event's tables per category (the second "Surf" of the sport table left out). */
    private static final String[][] SUBCATEGORIES = {
            {"Futbal", "Hokej", "Americký Futbal", "Tennis", "Volejbal", "Bejzbal", "Bicykel", "Billiard",
                    "Bowling", "Box", "Paintball", "Korčulovanie", "Skateboard", "SnowBoard", "Surf", "Lyžovanie",
                    "Plávanie", "Behanie", "Airsoft", "Bedminton", "Kočíkovanie", "Cross-country", "Basketbal"},
            {"Koncert", "Kino", "Maškaráda", "Divadlo", "Note"},
            {"Party"},
            {"Protest", "Pochod", "Stretnutie sa s fanúšikmi"}};

    private static HttpServer http;
    private static HttpsServer https;

    private static final class User {
        int id;
        String name, lastName, email, password, birthday, gender, registered, avatar;
    }

    private static final class Ev {
        int id, author, category, subcategory, capacity;
        String name, timestamp, price, note, address;
        double lat, lng;
        boolean confirmation;
        /** participant id -> true joined, false waiting for the author's confirmation */
        final Map<Integer, Boolean> participants = new LinkedHashMap<>();
    }

    /** type 1 confirmed, 2 joined, 3 new event of a followed user */
    private static final class Note {
        int type, forUser, fromUser, event;
        String time;
    }

    private static final class Act {
        int user;
        String text, time, subcategory;
    }

    private static final class Rating {
        int value;
        String time;
    }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Ev> events = new LinkedHashMap<>();
    private final List<Note> notes = new ArrayList<>();
    private final List<Act> acts = new ArrayList<>();
    /** followed user -> followers */
    private final Map<Integer, Set<Integer>> followers = new HashMap<>();
    /** rated user -> reviewer -> rating */
    private final Map<Integer, Map<Integer, Rating>> ratings = new HashMap<>();
    private final Map<String, byte[]> avatarFiles = new HashMap<>();
    private int nextUser = 1, nextEvent = 1;

    // request of the current exchange
    private Map<String, String> form;
    private String fileName;
    private byte[] fileBytes;

    public static synchronized void start() {
        if (http != null) return;
        try {
            Backend backend = new Backend();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream("stubs/keystore.p12")) {
                ks.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", backend);
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.createContext("/", backend);
            https.start();
            http.start();
        } catch (IOException e) {
            stop();
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            stop();
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        http = null;
        https = null;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stub backend on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            readBody(ex);
            String[] p = ex.getRequestURI().getPath().substring(1).split("/");
            if ("avatars".equals(p[0]) && p.length == 2 && avatarFiles.containsKey(p[1])) {
                byte[] b = avatarFiles.get(p[1]);
                boolean png = b.length > 3 && b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
                send(ex, 200, png ? "image/png" : "image/jpeg", b);
                return;
            }
            JSONObject answer = route(p);
            if (answer == null) {
                send(ex, 404, "application/json; charset=utf-8", checker(1).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject route(String[] p) {
        switch (p[0]) {
            case "login": return login();
            case "testuser": return register();
            case "edituser": return editUser();
            case "adduseravatar": return addAvatar();
            case "searchuser": return search();
            case "addevent": return addEvent();
            case "addparticipant": return addParticipant();
            case "confirmuser": return decide(true);
            case "removeconfirmation": return decide(false);
            case "removeparticipant": return removeParticipant();
            case "removeevent": return removeEvent();
            case "followuser": return follow(true);
            case "unfollowuser": return follow(false);
            case "reviewuser": return review();
            case "events": return p.length == 5 ? eventsNear(d(p[2]), d(p[1])) : null;
            case "userevents": return p.length == 2 ? userEvents(i(p[1])) : null;
            case "event": return p.length == 5 ? eventFor(i(p[1]), d(p[3]), d(p[2]), i(p[4])) : null;
            case "participants": return p.length == 2 ? participants(i(p[1])) : null;
            case "subcategories": return p.length == 2 ? subcategories(i(p[1])) : null;
            case "userprofile": return p.length >= 2 ? profile(i(p[1]), p.length > 2 ? i(p[2]) : 0) : null;
            case "useractivity": return p.length == 3 ? activity(i(p[1]), i(p[2])) : null;
            case "whofollow": return p.length == 2 ? whoFollow(i(p[1])) : null;
            case "usernotification": return p.length == 2 ? notifications(i(p[1])) : null;
            default: return null;
        }
    }

    // ---- users

    private JSONObject login() {
        User u = byEmail(form.get("user_email"));
        if (u == null) return checker(2);
        if (!u.password.equals(form.get("user_password"))) return checker(4);
        return ok(userJson(u));
    }

    private JSONObject register() {
        String email = form.get("user_email"), password = form.get("user_password");
        if (empty(email) || empty(password)) return checker(1);
        if (byEmail(email) != null) return checker(3);
        User u = new User();
        u.id = nextUser++;
        u.name = str(form.get("user_name"));
        u.lastName = str(form.get("user_lastname"));
        u.email = email;
        u.password = password;
        u.birthday = str(form.get("user_birthday"));
        u.gender = str(form.get("user_gender"));
        u.registered = now();
        u.avatar = NO_AVATAR;
        if (fileBytes != null && !empty(fileName)) {
            String name = u.id + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
            avatarFiles.put(name, fileBytes);
            u.avatar = AVATARS + name;
        }
        users.put(u.id, u);
        return ok(userJson(u));
    }

    private JSONObject editUser() {
        User u = users.get(i(form.get("user_id")));
        if (u == null) return checker(2);
        String email = form.get("user_email");
        if (!empty(email)) {
            User other = byEmail(email);
            if (other != null && other != u) return checker(3);
            u.email = email;
        }
        if (!empty(form.get("user_name"))) u.name = form.get("user_name");
        if (!empty(form.get("user_lastname"))) u.lastName = form.get("user_lastname");
        if (!empty(form.get("user_password"))) u.password = form.get("user_password");
        return ok(userJson(u));
    }

    private JSONObject addAvatar() {
        User u = users.get(i(form.get("user_id")));
        if (u == null || fileBytes == null || empty(fileName)) return checker(1);
        avatarFiles.put(fileName, fileBytes);
        u.avatar = AVATARS + fileName;
        return ok(userJson(u));
    }

    private JSONObject search() {
        String value = str(form.get("value")).toLowerCase(Locale.ROOT);
        JSONArray list = new JSONArray();
        for (User u : users.values())
            if ((u.name + " " + u.lastName).toLowerCase(Locale.ROOT).contains(value)) list.put(userJson(u));
        return ok(list);
    }

    private JSONObject follow(boolean add) {
        int followed = i(form.get("user_id")), follower = i(form.get("follower_id"));
        if (!users.containsKey(followed) || !users.containsKey(follower) || followed == follower) return checker(1);
        Set<Integer> set = followers.computeIfAbsent(followed, k -> new LinkedHashSet<>());
        return (add ? set.add(follower) : set.remove(follower)) ? checker(-1) : checker(1);
    }

    private JSONObject whoFollow(int userId) {
        JSONArray list = new JSONArray();
        for (int f : followers.getOrDefault(userId, Set.of())) list.put(userJson(users.get(f)));
        return data(list);
    }

    private JSONObject review() {
        int rated = i(form.get("user_id")), reviewer = i(form.get("reviewer_id")), value = i(form.get("rating"));
        if (!users.containsKey(rated) || !users.containsKey(reviewer) || value < 1 || value > 5) return checker(1);
        Rating r = new Rating();
        r.value = value;
        r.time = now();
        ratings.computeIfAbsent(rated, k -> new HashMap<>()).put(reviewer, r);
        return checker(-1);
    }

    private JSONObject profile(int userId, int viewer) {
        User u = users.get(userId);
        JSONArray list = new JSONArray();
        if (u == null) return data(list);
        Map<Integer, Rating> rs = ratings.getOrDefault(userId, Map.of());
        double mean = 5;
        if (!rs.isEmpty()) {
            int sum = 0;
            for (Rating r : rs.values()) sum += r.value;
            mean = (double) sum / rs.size();
        }
        int[] perCategory = new int[CATEGORIES.length];
        for (Ev e : events.values()) if (e.author == userId) perCategory[e.category - 1]++;
        String favourite = "null";
        for (int c = 0, best = 0; c < perCategory.length; c++)
            if (perCategory[c] > best) {
                best = perCategory[c];
                favourite = CATEGORIES[c];
            }
        Set<Integer> fs = followers.getOrDefault(userId, Set.of());
        JSONObject o = userJson(u);
        put(o, "number_of_followers", String.valueOf(fs.size()));
        put(o, "following", fs.contains(viewer));
        put(o, "user_review", String.format(Locale.US, "%.1f", mean));
        put(o, "favourite_category_name", favourite);
        return data(list.put(o));
    }

    private JSONObject activity(int userId, int limit) {
        JSONArray list = new JSONArray();
        for (int k = acts.size() - 1; k >= 0 && list.length() < limit; k--) {
            Act a = acts.get(k);
            if (a.user != userId) continue;
            list.put(obj("timestamp", a.time, "activity", a.text,
                    "event_subcategory_name", a.subcategory, "event_subcategory_icon", a.subcategory));
        }
        return data(list);
    }

    // ---- events

    private JSONObject addEvent() {
        User author = users.get(i(form.get("user_id")));
        int category = i(form.get("category_id")), sub = i(form.get("subcategory_id"));
        if (author == null || empty(form.get("event_name")) || category < 1 || category > CATEGORIES.length
                || subcategoryName(category, sub) == null) return checker(1);
        Ev e = new Ev();
        e.id = nextEvent++;
        e.author = author.id;
        e.category = category;
        e.subcategory = sub;
        e.name = form.get("event_name");
        e.capacity = i(form.get("event_capacity"));
        e.price = str(form.get("event_price"));
        e.note = str(form.get("event_note"));
        e.timestamp = normalizeTime(str(form.get("event_timestamp")));
        e.lat = d(form.get("event_latitude"));
        e.lng = d(form.get("event_longitude"));
        e.address = String.format(Locale.US, "%.4f, %.4f", e.lat, e.lng);
        e.confirmation = "1".equals(form.get("confirmation_required"));
        e.participants.put(author.id, true);
        events.put(e.id, e);
        act(author.id, "Vytvoril event " + e.name, e);
        for (int f : followers.getOrDefault(author.id, Set.of())) note(3, f, author.id, e.id);
        return ok(eventJson(e));
    }

    private JSONObject eventsNear(double lat, double lng) {
        List<Ev> list = new ArrayList<>(events.values());
        list.sort((a, b) -> Double.compare(distance(a, lat, lng), distance(b, lat, lng)));
        JSONArray out = new JSONArray();
        for (Ev e : list) out.put(put(eventJson(e), "event_distance", km(distance(e, lat, lng))));
        return data(out);
    }

    private JSONObject userEvents(int userId) {
        JSONArray out = new JSONArray();
        List<Ev> list = new ArrayList<>(events.values());
        for (int k = list.size() - 1; k >= 0; k--) if (list.get(k).author == userId) out.put(eventJson(list.get(k)));
        return data(out);
    }

    private JSONObject eventFor(int eventId, double lat, double lng, int userId) {
        Ev e = events.get(eventId);
        JSONArray out = new JSONArray();
        if (e == null) return data(out);
        Boolean state = e.participants.get(userId);
        JSONObject o = eventJson(e);
        put(o, "event_distance", km(distance(e, lat, lng)));
        put(o, "user_is_participant", state == null ? "-1" : state ? "1" : "0");
        return data(out.put(o));
    }

    private JSONObject participants(int eventId) {
        Ev e = events.get(eventId);
        JSONArray out = new JSONArray();
        if (e != null)
            for (Map.Entry<Integer, Boolean> en : e.participants.entrySet())
                if (en.getValue())
                    out.put(put(userJson(users.get(en.getKey())), "event_name", e.name));
        return data(out);
    }

    private JSONObject subcategories(int category) {
        JSONArray out = new JSONArray();
        if (category >= 1 && category <= CATEGORIES.length)
            for (int k = 0; k < SUBCATEGORIES[category - 1].length; k++)
                out.put(obj("subcategory_id", subcategoryId(category, k), "subcategory_name", SUBCATEGORIES[category - 1][k]));
        return data(out);
    }

    private JSONObject addParticipant() {
        Ev e = events.get(i(form.get("event_id")));
        User u = users.get(i(form.get("user_id")));
        if (e == null || u == null || e.participants.containsKey(u.id)) return checker(1);
        e.participants.put(u.id, !e.confirmation);
        if (!e.confirmation) act(u.id, "Pridal sa k eventu " + e.name, e);
        note(2, e.author, u.id, e.id);
        return checker(-1);
    }

    /** confirmuser / removeconfirmation: user_id is the waiting participant, author_id the event's author. */
    private JSONObject decide(boolean confirm) {
        Ev e = events.get(i(form.get("event_id")));
        int participant = i(form.get("user_id"));
        if (e == null || e.author != i(form.get("author_id")) || !Boolean.FALSE.equals(e.participants.get(participant)))
            return checker(1);
        if (confirm) {
            e.participants.put(participant, true);
            act(participant, "Pridal sa k eventu " + e.name, e);
            note(1, participant, e.author, e.id);
        } else {
            e.participants.remove(participant);
        }
        return checker(-1);
    }

    private JSONObject removeParticipant() {
        Ev e = events.get(i(form.get("event_id")));
        int user = i(form.get("user_id"));
        if (e == null || e.author == user || e.participants.remove(user) == null) return checker(1);
        return checker(-1);
    }

    private JSONObject removeEvent() {
        Ev e = events.get(i(form.get("event_id")));
        if (e == null || e.author != i(form.get("author_id"))) return checker(1);
        events.remove(e.id);
        return checker(-1);
    }

    // ---- notifications

    private JSONObject notifications(int userId) {
        JSONArray out = new JSONArray();
        for (int k = notes.size() - 1; k >= 0; k--) {
            Note n = notes.get(k);
            Ev e = events.get(n.event);
            if (n.forUser != userId || e == null) continue;
            String state = participantState(e, n.type == 2 ? n.fromUser : n.forUser);
            if (n.type == 2 && "-1".equals(state)) continue; // refused or left
            out.put(noteJson(n.type, n.forUser, n.fromUser, e, n.time, state));
        }
        // type 5: past events the user took part in, until the user rates the author after the event
        Date now = new Date();
        for (Ev e : events.values()) {
            Date when = parse(e.timestamp);
            if (e.author == userId || when == null || !when.before(now) || !Boolean.TRUE.equals(e.participants.get(userId)))
                continue;
            Rating r = ratings.getOrDefault(e.author, Map.of()).get(userId);
            if (r != null && r.time.compareTo(e.timestamp) >= 0) continue;
            out.put(noteJson(5, userId, e.author, e, e.timestamp, "1"));
        }
        return data(out);
    }

    private JSONObject noteJson(int type, int forUser, int fromUser, Ev e, String time, String state) {
        User from = users.get(fromUser);
        String sub = subcategoryName(e.category, e.subcategory);
        String[] texts = {"", "%s potvrdil tvoju účasť na Evente: %s", "%s sa pridal do tvojho Eventu: %s",
                "%s vytvoril nový event: %s", "", "Nezabudni ohodnotiť užívateľa: %s (%s)"};
        String fromName = from.name + " " + from.lastName;
        return obj("timestamp", time, "activity", String.format(texts[type], fromName, e.name),
                "event_name", e.name, "event_id", String.valueOf(e.id),
                "from_user_name", fromName, "from_user_id", String.valueOf(fromUser),
                "for_user_id", String.valueOf(forUser), "notification_typ", String.valueOf(type),
                "participant_confirmed", state, "event_subcategory_name", sub, "event_subcategory_icon", sub);
    }

    private void note(int type, int forUser, int fromUser, int event) {
        if (forUser == fromUser) return;
        Note n = new Note();
        n.type = type;
        n.forUser = forUser;
        n.fromUser = fromUser;
        n.event = event;
        n.time = now();
        notes.add(n);
    }

    private void act(int user, String text, Ev e) {
        Act a = new Act();
        a.user = user;
        a.text = text;
        a.time = now();
        a.subcategory = subcategoryName(e.category, e.subcategory);
        acts.add(a);
    }

    // ---- JSON shapes

    private JSONObject userJson(User u) {
        return obj("user_id", String.valueOf(u.id), "user_name", u.name, "user_lastname", u.lastName,
                "user_email", u.email, "user_birthday", u.birthday, "user_registered", u.registered,
                "user_avatar", u.avatar);
    }

    private JSONObject eventJson(Ev e) {
        User a = users.get(e.author);
        String sub = subcategoryName(e.category, e.subcategory);
        return obj("event_id", String.valueOf(e.id), "event_name", e.name, "event_address", e.address,
                "event_timestamp", e.timestamp, "timestamp", e.timestamp,
                "event_latitude", e.lat, "event_longitude", e.lng,
                "event_category_id", e.category, "category_id", e.category,
                "event_category_name", CATEGORIES[e.category - 1], "event_category_icon", CATEGORIES[e.category - 1].toLowerCase(Locale.ROOT),
                "event_subcategory_id", String.valueOf(e.subcategory), "event_subcategory_name", sub, "subcategory_name", sub,
                "event_capacity", e.capacity, "event_price", e.price, "event_note", e.note,
                "event_author_id", String.valueOf(e.author), "event_author_name", a == null ? "" : a.name);
    }

    private static String participantState(Ev e, int user) {
        Boolean s = e.participants.get(user);
        return s == null ? "-1" : s ? "1" : "0";
    }

    /** Subcategory ids run on from 1 through the categories in order. */
    private static int subcategoryId(int category, int index) {
        int id = index + 1;
        for (int c = 0; c < category - 1; c++) id += SUBCATEGORIES[c].length;
        return id;
    }

    private static String subcategoryName(int category, int id) {
        if (category < 1 || category > CATEGORIES.length) return null;
        int index = id - subcategoryId(category, 0);
        return index >= 0 && index < SUBCATEGORIES[category - 1].length ? SUBCATEGORIES[category - 1][index] : null;
    }

    private static double distance(Ev e, double lat, double lng) {
        double dLat = Math.toRadians(e.lat - lat), dLng = Math.toRadians(e.lng - lng);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(e.lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private static String km(double km) {
        return String.format(Locale.US, "%.1f km", km);
    }

    private static JSONObject checker(int code) {
        return obj("checker", obj("errorcode", code));
    }

    private static JSONObject ok(Object data) {
        return put(checker(-1), "data", data);
    }

    private static JSONObject data(JSONArray list) {
        return obj("data", list);
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int k = 0; k < kv.length; k += 2) put(o, (String) kv[k], kv[k + 1]);
        return o;
    }

    private static JSONObject put(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // ---- small helpers

    private User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(str(email).trim())) return u;
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static Date parse(String time) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd H:m:s", Locale.US);
        f.setLenient(false);
        try {
            return f.parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /** FragmentAddEvent posts e.g. "2030-05-01 9:5:20"; kept as "2030-05-01 09:05:20". */
    private static String normalizeTime(String time) {
        Date d = parse(time);
        return d == null ? time : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(d);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static int i(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double d(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---- request bodies: form-encoded (Volley, loopj without file) or multipart (loopj with a file)

    private void readBody(HttpExchange ex) throws IOException {
        form = new HashMap<>();
        fileName = null;
        fileBytes = null;
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = str(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && b.find()) {
            readMultipart(body, ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1));
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private void readMultipart(byte[] body, byte[] delimiter) {
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delimiter, start);
            int split = indexOf(body, headerEnd, start);
            if (next < 0 || split < 0 || split > next) break;
            String headers = new String(body, start, split - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, split + 4, next - 2);
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (file.find()) {
                    fileName = file.group(1);
                    fileBytes = content;
                } else {
                    form.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int k = from; k <= hay.length - needle.length; k++) {
            for (int j = 0; j < needle.length; j++) if (hay[k + j] != needle[j]) continue outer;
            return k;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
