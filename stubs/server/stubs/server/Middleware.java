// Part of the stand-in servers (see StandIns): replaces the operator's middleware, the `?m=`
// API at the config's middlewareUrl (sessions, log-in with password, credentials key or SilkID,
// account data and status, channel list, package messages, EPG, VOD tree and contents, server
// time) and the statistics `m=add2` at statisticsUrl. Replies are {code, message, data}; an
// unknown or idle session gets "s_no_session", a wrong password 102, too many sessions 111.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Middleware {
    static final int NO_SESSION = 100, WRONG_CREDENTIALS = 102, UNKNOWN_KEY = 103, TOO_MANY_SESSIONS = 111, FAILED = 1;
    static final String S_NO_SESSION = "s_no_session";

    /** One session of a device; user is null while nobody is logged in on it. */
    static final class Session {
        final String sid;
        final Map<String, String> device;
        volatile long lastSeen = System.currentTimeMillis();
        volatile String lang = "en";
        volatile JsonObject user;
        /** The credentials key this session logged in with or was given. */
        volatile String key;
        /** A SilkID key waiting for the app, set when someone signs in on the SilkID page. */
        volatile String silkIdKey;

        Session(String sid, Map<String, String> device) {
            this.sid = sid;
            this.device = device;
        }
    }

    private final Data data;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Credentials key -> user id. */
    private final Map<String, Integer> keys = new ConcurrentHashMap<>();
    /** Per user id, the salt handed out by guk; the hash is derived from it. */
    private final Map<Integer, String> salts = new ConcurrentHashMap<>();
    final List<JsonObject> statistics = Collections.synchronizedList(new ArrayList<JsonObject>());
    /** Each m=epg asked: {cid, sdt, edt, language} as the query named them. */
    final List<JsonObject> epgRequests = Collections.synchronizedList(new ArrayList<JsonObject>());

    Middleware(Data data) {
        this.data = data;
    }

    // ---- sessions, users and keys, shared with the other stand-ins ----

    /** The live session of that id (its idle time restarts), or null. */
    Session session(String sid) {
        if (sid == null) return null;
        Session s = sessions.get(sid);
        if (s == null) return null;
        long now = System.currentTimeMillis();
        if (now - s.lastSeen > data.sessionIdleSeconds * 1000L) {
            sessions.remove(sid);
            return null;
        }
        s.lastSeen = now;
        return s;
    }

    JsonObject user(String username) {
        return username == null ? null : data.user(username);
    }

    /** Checks a user name and a password given plain or as its MD5 (hex, either case). */
    JsonObject checkPassword(String username, String password) {
        JsonObject user = data.user(username);
        if (user == null || password == null) return null;
        String plain = Data.str(user, "password");
        return password.equals(plain) || password.equalsIgnoreCase(Web.md5(plain)) ? user : null;
    }

    String issueKey(JsonObject user) {
        String key = Web.randomHex(40);
        keys.put(key, user.get("id").getAsInt());
        return key;
    }

    JsonObject userOfKey(String key) {
        Integer id = key == null ? null : keys.get(key);
        return id == null ? null : data.user(id);
    }

    /** Logs the session in as the user, or returns 111 when the user has no session to spare. */
    synchronized int logIn(Session s, JsonObject user, String key) {
        int id = user.get("id").getAsInt();
        int others = 0;
        for (String sid : new ArrayList<>(sessions.keySet())) {
            Session o = session(sid);
            if (o != null && o != s && o.user != null && o.user.get("id").getAsInt() == id) others++;
        }
        int max = user.has("maxSessions") ? user.get("maxSessions").getAsInt() : Integer.MAX_VALUE;
        if (others >= max) return TOO_MANY_SESSIONS;
        s.user = user;
        s.key = key;
        return 0;
    }

    String salt(JsonObject user) {
        return salts.computeIfAbsent(user.get("id").getAsInt(), id -> Web.randomHex(16));
    }

    /** The hash that guk hands out with the salt; the user-data API checks it. */
    String hash(JsonObject user) {
        return Web.md5(user.get("id").getAsInt() + ":" + Data.str(user, "username") + ":" + salt(user));
    }

    // ---- the ?m= API ----

    void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = Web.query(ex);
        if ("POST".equals(ex.getRequestMethod()) && !"add2".equals(q.get("m"))) {
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct == null || !ct.startsWith("application/json")) q.putAll(Web.form(Web.body(ex)));
        }
        String m = q.get("m");
        if (m == null) {
            Web.json(ex, 200, Web.reply(0, "", Web.obj("time", System.currentTimeMillis())));
            return;
        }
        if ("son".equals(m)) {
            String sid = Web.randomHex(32);
            sessions.put(sid, new Session(sid, q));
            Web.json(ex, 200, Web.reply(0, "", sid));
            return;
        }
        if ("get-message".equals(m)) {
            JsonObject msg = data.messages.get(parseInt(q.get("id"), -1));
            Web.json(ex, 200, msg == null ? Web.reply(FAILED, "Message not found", null)
                    : Web.reply(0, "", Web.obj("valueGeo", Data.str(msg, "valueGeo"), "valueEng", Data.str(msg, "valueEng"), "type", msg.get("type").getAsInt())));
            return;
        }
        Session s = session(q.get("sid"));
        Web.json(ex, 200, s == null ? Web.reply(NO_SESSION, S_NO_SESSION, null) : method(m, q, s, ex));
    }

    private JsonObject method(String m, Map<String, String> q, Session s, HttpExchange ex) throws IOException {
        JsonObject user = s.user;
        switch (m) {
            case "ska":
                return Web.reply(0, "", null);
            case "ssp":
                // lang 1 is the Georgian interface, 2 any other
                s.lang = "1".equals(q.get("lang")) ? "ka" : "en";
                return Web.reply(0, "", null);
            case "uin":
                return uin(q, s);
            case "kin": {
                JsonObject owner = userOfKey(q.get("key"));
                if (owner == null) return Web.reply(UNKNOWN_KEY, "Unknown credentials key", null);
                int code = logIn(s, owner, q.get("key"));
                return code == 0 ? Web.reply(0, "", null) : Web.reply(code, "Too many sessions", null);
            }
            case "out":
                if (s.key != null) keys.remove(s.key);
                s.user = null;
                s.key = null;
                s.silkIdKey = null;
                return Web.reply(0, "", null);
            case "gud":
                if (user == null) return Web.reply(0, "", Web.obj("name", "guest"));
                return Web.reply(0, "", Web.obj("name", Data.str(user, "name"), "logo", StandIns.BASE + "img/user/" + user.get("id").getAsInt() + ".png",
                        "AccountNumber", Data.str(user, "accountNumber"), "accountid", user.get("id").getAsInt()));
            case "guk":
                if (user == null) return Web.reply(FAILED, "Not logged in", null);
                return Web.reply(0, "", Web.obj("username", Data.str(user, "username"), "hash", hash(user), "salt", salt(user)));
            case "gst":
                if (user == null) return Web.reply(FAILED, "Not logged in", null);
                return Web.reply(0, "", Web.obj("stat", user.get("status").getAsInt(), "msg", Data.str(user, "statusMessage")));
            case "get-profile-data-with-packinfo": {
                Set<Integer> packages = data.packagesOf(user);
                return Web.reply(0, "", Web.obj("name", user == null ? "guest" : Data.str(user, "name"),
                        "logo", user == null ? "" : StandIns.BASE + "img/user/" + user.get("id").getAsInt() + ".png",
                        "packageGroupId", packages.isEmpty() ? 0 : Collections.max(packages), "settingsVer", 1, "time", String.valueOf(System.currentTimeMillis())));
            }
            case "session-check":
                return s.silkIdKey == null ? Web.reply(FAILED, "Key Not Found", null) : Web.reply(0, "Key Returned!", s.silkIdKey);
            case "list-channels-all": {
                Set<Integer> entitled = data.packagesOf(user);
                JsonArray list = new JsonArray();
                for (JsonObject ch : data.channels.values()) list.add(data.channelJson(ch, entitled));
                return Web.reply(0, "", list);
            }
            case "epg": {
                epgRequests.add(Web.obj("cid", q.get("cid"), "sdt", q.get("sdt"), "edt", q.get("edt"), "language", q.get("language")));
                JsonObject ch = data.channels.get(parseInt(q.get("cid"), -1));
                if (ch == null) return Web.reply(FAILED, "Unknown channel", null);
                long now = System.currentTimeMillis();
                long from = Data.parseTime(q.get("sdt"), now - now % Data.DAY);
                long to = Data.parseTime(q.get("edt"), from + Data.DAY);
                String lang = q.containsKey("language") ? q.get("language") : s.lang;
                return Web.reply(0, "", data.epg(ch, from, Math.max(to, from + 1), lang));
            }
            case "vod-tree-append": {
                JsonArray list = new JsonArray();
                int count = parseInt(q.get("cnt"), Integer.MAX_VALUE);
                for (Data.Node n : data.children(parseInt(q.get("par"), -1))) {
                    if (list.size() >= count) break;
                    list.add(n.toJson(s.lang));
                }
                return Web.reply(0, "", list);
            }
            case "vod-expand": {
                Data.Playable p = data.playables.get(parseInt(q.get("vid"), -1));
                return p == null ? Web.reply(FAILED, "Unknown vod", null) : Web.reply(0, "", expand(p, s.lang, s.user));
            }
            case "add2": {
                JsonElement items;
                try {
                    items = JsonParser.parseString(Web.body(ex));
                } catch (Exception e) {
                    return Web.reply(FAILED, "Statistics body is not JSON", null);
                }
                statistics.add(Web.obj("sid", s.sid, "user", user == null ? JsonNull.INSTANCE : user.get("username"),
                        "tz", q.get("tz"), "received", System.currentTimeMillis(), "items", items));
                return Web.reply(0, "", null);
            }
            default:
                return Web.reply(FAILED, "Unknown method " + m, null);
        }
    }

    /** m=uin: user name and password, or the SilkID key that session-check handed out. */
    private JsonObject uin(Map<String, String> q, Session s) {
        JsonObject user;
        String key;
        if (q.containsKey("un")) {
            user = checkPassword(q.get("un"), q.get("pwd"));
            if (user == null) return Web.reply(WRONG_CREDENTIALS, "Wrong user name or password", null);
            key = issueKey(user);
        } else {
            key = q.get("key");
            user = userOfKey(key);
            if (user == null) return Web.reply(WRONG_CREDENTIALS, "Unknown key", null);
        }
        int code = logIn(s, user, key);
        if (code == 0) return Web.reply(0, "", key);
        if (q.containsKey("un")) keys.remove(key);
        return Web.reply(code, "Too many sessions", null);
    }

    /**
     * m=vod-expand. "play" is 0 when the title is in a package (its "package") that the user lacks;
     * "groups" are the title's own (the TV channel groups that alone may show it), or none.
     */
    private JsonObject expand(Data.Playable p, String lang, JsonObject user) {
        boolean ka = "ka".equals(lang);
        JsonObject t = p.title;
        String suffix = ka ? "Ge" : "En";
        String name = Data.str(p.episodeJson != null ? p.episodeJson : t, "name" + suffix);
        int cover = t.get("cover").getAsInt();
        JsonArray contents = new JsonArray();
        for (int quality : p.qualities) {
            contents.add(Web.obj("id", p.contentId(quality), "type", quality, "name", quality == 1 ? "SD" : "HD",
                    "audios", String.join(",", p.audios), "length", p.length));
        }
        JsonObject o = Web.obj("id", p.vodId, "name", name, "descr", Data.str(t, "description" + suffix),
                "genres", Data.str(t, "genre" + suffix), "country", Data.str(t, "country" + suffix),
                "iconid", cover - 1, "coverid", cover, "year", String.valueOf(t.get("year").getAsInt()),
                "cast", Data.str(t, "castCrew" + suffix), "play", !t.has("package") || hasPackage(user, t.get("package").getAsInt()) ? 1 : 0,
                "groups", t.has("groups") ? t.get("groups").deepCopy() : new JsonArray(), "contents", contents);
        if (p.episodeJson != null) {
            o.addProperty("season", String.valueOf(p.season));
            o.addProperty("episode", String.valueOf(p.episode));
        }
        return o;
    }

    private static boolean hasPackage(JsonObject user, int id) {
        if (user == null || !user.has("packages")) return false;
        for (JsonElement e : user.getAsJsonArray("packages")) if (e.getAsInt() == id) return true;
        return false;
    }

    static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }
}
