// Part of the stand-in servers (see StandIns): reads stubs/data.json, the one content file of the
// stand-ins (users, packages, channel categories, channels, programme schedules, the VOD tree, the
// DB manager's settings, profiles and messages, the app's release), and derives from it what the
// servers hand out: channel lists per package, the EPG of any day, the VOD tree nodes and the
// playable contents. Replaces the operator's content database.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class Data {
    static final long DAY = 24L * 60 * 60 * 1000;
    /** VOD tree roots: 4 is the Amediateka tree, 0 the videoteka. */
    static final int AMEDIATEKA_ROOT = 4, VIDEOTEKA_ROOT = 0;
    static final int TYPE_CATEGORY = 1, TYPE_VOD = 2, FLAG_SERIES = 1024;

    final int sessionIdleSeconds;
    final List<JsonObject> users = new ArrayList<>();
    final Map<Integer, JsonObject> packages = new LinkedHashMap<>();
    final Map<Integer, JsonObject> messages = new HashMap<>();
    final JsonArray categories;
    final Map<Integer, JsonObject> channels = new LinkedHashMap<>();
    final Map<String, JsonObject> aquas = new LinkedHashMap<>();
    final JsonObject schedules;
    /** The DB manager's part: {settings: {key: value}, profiles: [{id, name, password}], messages: [{id, key: value…}]}. */
    final JsonObject dbManager;
    /** The app's current release: {version, force}. */
    final JsonObject release;
    /** Movies and series by cover id. */
    final Map<Integer, JsonObject> titles = new LinkedHashMap<>();
    /** Movies and episodes by vod id, and by content id (vod id * 10 + quality type). */
    final Map<Integer, Playable> playables = new HashMap<>();
    final Map<Integer, Playable> contents = new HashMap<>();
    final Map<Integer, Node> nodes = new HashMap<>();
    final Map<Integer, List<Node>> roots = new HashMap<>();
    private int nextNodeId = 10000;

    /** A node of the VOD tree as vod-tree-append lists it. */
    static final class Node {
        int id, parid, type, flagnum, vodid, coverid, order;
        String nameEn, nameGe, descrEn, descrGe;
        final List<Node> children = new ArrayList<>();

        JsonObject toJson(String lang) {
            return Web.obj("id", String.valueOf(id), "name", "ka".equals(lang) ? nameGe : nameEn,
                    "parid", String.valueOf(parid), "descr", "ka".equals(lang) ? descrGe : descrEn,
                    "vodid", String.valueOf(vodid), "type", type, "flagnum", flagnum, "coverid", coverid, "order", order);
        }
    }

    /** A movie, or one episode of a series (title is then the series). */
    static final class Playable {
        int vodId, season, episode, length;
        JsonObject title, episodeJson;
        final List<Integer> qualities = new ArrayList<>();
        final List<String> audios = new ArrayList<>();

        int contentId(int quality) {
            return vodId * 10 + quality;
        }
    }

    Data(Path file) throws IOException {
        JsonObject root;
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(r).getAsJsonObject();
        }
        sessionIdleSeconds = root.has("sessionIdleSeconds") ? root.get("sessionIdleSeconds").getAsInt() : 1800;
        for (JsonElement e : root.getAsJsonArray("users")) users.add(e.getAsJsonObject());
        for (JsonElement e : root.getAsJsonArray("packages")) packages.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        for (JsonElement e : root.getAsJsonArray("messages")) messages.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        categories = root.getAsJsonArray("categories");
        for (JsonElement e : root.getAsJsonArray("channels")) channels.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        for (JsonElement e : root.getAsJsonArray("aquas")) aquas.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        schedules = root.getAsJsonObject("schedules");
        dbManager = root.getAsJsonObject("dbManager");
        release = root.getAsJsonObject("release");

        JsonObject vod = root.getAsJsonObject("vod");
        for (JsonElement e : vod.getAsJsonArray("movies")) {
            JsonObject movie = e.getAsJsonObject();
            titles.put(movie.get("cover").getAsInt(), movie);
            addPlayable(movie, null, movie.get("vodId").getAsInt(), 0, 0, movie.get("length").getAsInt());
        }
        for (JsonElement e : vod.getAsJsonArray("series")) {
            JsonObject series = e.getAsJsonObject();
            titles.put(series.get("cover").getAsInt(), series);
            JsonArray seasons = series.getAsJsonArray("seasons");
            for (int s = 0; s < seasons.size(); s++) {
                JsonArray episodes = seasons.get(s).getAsJsonObject().getAsJsonArray("episodes");
                for (int ep = 0; ep < episodes.size(); ep++) {
                    JsonObject episode = episodes.get(ep).getAsJsonObject();
                    addPlayable(series, episode, episode.get("vodId").getAsInt(), s + 1, ep + 1, episode.get("length").getAsInt());
                }
            }
        }
        JsonObject rootRows = vod.getAsJsonObject("roots");
        for (Map.Entry<String, JsonElement> entry : rootRows.entrySet()) {
            int par = Integer.parseInt(entry.getKey());
            List<Node> rows = new ArrayList<>();
            JsonArray rowsJson = entry.getValue().getAsJsonArray();
            for (int i = 0; i < rowsJson.size(); i++) {
                JsonObject rowJson = rowsJson.get(i).getAsJsonObject();
                Node row = node(rowJson.get("id").getAsInt(), par, TYPE_CATEGORY, 0, 0, 0, rowsJson.size() - i,
                        str(rowJson, "nameEn"), str(rowJson, "nameGe"), "", "");
                JsonArray items = rowJson.getAsJsonArray("items");
                for (int j = 0; j < items.size(); j++) {
                    row.children.add(titleNode(titles.get(items.get(j).getAsInt()), row.id, items.size() - j));
                }
                rows.add(row);
            }
            roots.put(par, rows);
        }
    }

    private void addPlayable(JsonObject title, JsonObject episode, int vodId, int season, int ep, int length) {
        Playable p = new Playable();
        p.vodId = vodId;
        p.title = title;
        p.episodeJson = episode;
        p.season = season;
        p.episode = ep;
        p.length = length;
        for (JsonElement q : title.getAsJsonArray("qualities")) p.qualities.add(q.getAsInt());
        for (JsonElement a : title.getAsJsonArray("audios")) p.audios.add(a.getAsString());
        playables.put(vodId, p);
        for (int q : p.qualities) contents.put(p.contentId(q), p);
    }

    private Node node(int id, int parid, int type, int flagnum, int vodid, int coverid, int order,
                      String nameEn, String nameGe, String descrEn, String descrGe) {
        Node n = new Node();
        n.id = id;
        n.parid = parid;
        n.type = type;
        n.flagnum = flagnum;
        n.vodid = vodid;
        n.coverid = coverid;
        n.order = order;
        n.nameEn = nameEn;
        n.nameGe = nameGe;
        n.descrEn = descrEn;
        n.descrGe = descrGe;
        nodes.put(id, n);
        return n;
    }

    /** A movie (a playable leaf) or a series (a category of seasons of episodes) under a row. */
    private Node titleNode(JsonObject title, int parid, int order) {
        int cover = title.get("cover").getAsInt();
        if (!title.has("seasons")) {
            return node(nextNodeId++, parid, TYPE_VOD, 0, title.get("vodId").getAsInt(), cover, order,
                    str(title, "nameEn"), str(title, "nameGe"), str(title, "descriptionEn"), str(title, "descriptionGe"));
        }
        Node series = node(nextNodeId++, parid, TYPE_CATEGORY, FLAG_SERIES, 0, cover, order,
                str(title, "nameEn"), str(title, "nameGe"), str(title, "descriptionEn"), str(title, "descriptionGe"));
        JsonArray seasons = title.getAsJsonArray("seasons");
        for (int s = 0; s < seasons.size(); s++) {
            Node season = node(nextNodeId++, series.id, TYPE_CATEGORY, 0, 0, cover, seasons.size() - s,
                    "Season " + (s + 1), "სეზონი " + (s + 1), "", "");
            JsonArray episodes = seasons.get(s).getAsJsonObject().getAsJsonArray("episodes");
            for (int e = 0; e < episodes.size(); e++) {
                JsonObject ep = episodes.get(e).getAsJsonObject();
                season.children.add(node(nextNodeId++, season.id, TYPE_VOD, 0, ep.get("vodId").getAsInt(), cover,
                        episodes.size() - e, str(ep, "nameEn"), str(ep, "nameGe"), "", ""));
            }
            series.children.add(season);
        }
        return series;
    }

    /** The children of a tree node or root (4, 0); empty for an unknown one. */
    List<Node> children(int par) {
        if (roots.containsKey(par)) return roots.get(par);
        Node n = nodes.get(par);
        return n == null ? new ArrayList<Node>() : n.children;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    // ---- users and packages ----

    JsonObject user(String username) {
        for (JsonObject u : users) if (str(u, "username").equals(username)) return u;
        return null;
    }

    JsonObject user(int id) {
        for (JsonObject u : users) if (u.get("id").getAsInt() == id) return u;
        return null;
    }

    /** The packages a user (null: a guest) may watch: the user's own (none while status 1, expired) and every free one. */
    Set<Integer> packagesOf(JsonObject user) {
        Set<Integer> set = new LinkedHashSet<>();
        if (user != null && user.get("status").getAsInt() != 1) for (JsonElement p : user.getAsJsonArray("packages")) set.add(p.getAsInt());
        for (JsonObject p : packages.values()) if (p.has("free") && p.get("free").getAsBoolean()) set.add(p.get("id").getAsInt());
        return set;
    }

    /** A channel as list-channels-all gives it; one outside the packages gets its package's terms. */
    JsonObject channelJson(JsonObject ch, Set<Integer> entitled) {
        int id = ch.get("id").getAsInt();
        StringBuilder ott = new StringBuilder();
        for (JsonElement a : ch.getAsJsonArray("aquas")) {
            if (ott.length() > 0) ott.append(';');
            ott.append(str(aquas.get(a.getAsString()), "ott"));
        }
        JsonObject physical = Web.obj("MEDIA_SERVER_IP", ott.toString(), "STREAM_ID", id,
                "PIX_URL", StandIns.BASE + "pix/" + id + "/");
        JsonObject json = Web.obj("id", id, "lid", ch.get("lid").getAsInt(), "name", str(ch, "name"), "physicalSettings", physical);
        int pkg = ch.get("package").getAsInt();
        if (!entitled.contains(pkg)) {
            JsonObject p = packages.get(pkg);
            json.add("packetingSettings", Web.obj("MESSAGE", p.has("message") ? p.get("message").getAsInt() : 0,
                    "PLAY_DURATION", p.has("previewSeconds") ? p.get("previewSeconds").getAsInt() : 0, "SHOW", 1, "PREVIEW", 1));
        }
        return json;
    }

    // ---- programme guide ----

    /**
     * The programmes of a channel that overlap [from, to). Each UTC day runs through the channel's
     * schedule from midnight to midnight, starting at a programme that moves on by one each day.
     */
    JsonArray epg(JsonObject ch, long from, long to, String lang) {
        JsonArray list = new JsonArray();
        JsonArray schedule = schedules.getAsJsonArray(str(ch, "schedule"));
        int cid = ch.get("id").getAsInt();
        for (long day = Math.floorDiv(from, DAY); day * DAY < to; day++) {
            long t = day * DAY, dayEnd = t + DAY;
            int index = (int) ((day + cid) % schedule.size());
            while (t < dayEnd) {
                JsonObject p = schedule.get(index++ % schedule.size()).getAsJsonObject();
                long end = Math.min(t + p.get("minutes").getAsLong() * 60000, dayEnd);
                if (end > from && t < to) {
                    int id = cid * 1000000 + (int) ((t / 60000) % 1000000);
                    list.add(Web.obj("id", id, "title", str(p, "ka".equals(lang) ? "ka" : "en"),
                            "start", utc(t), "end", utc(end), "posterUrl", StandIns.BASE + "img/epg/" + id + ".png"));
                }
                t = end;
            }
        }
        return list;
    }

    static String utc(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    /**
     * Reads a time the way the app may send it: yyyyMMddHHmmss (UTC fields; separators and missing
     * trailing fields allowed), or epoch seconds (10 digits) or milliseconds (13 digits).
     */
    static long parseTime(String s, long fallback) {
        if (s == null || s.trim().isEmpty()) return fallback;
        s = s.trim();
        if (s.matches("\\d{10}")) return Long.parseLong(s) * 1000;
        if (s.matches("\\d{13}")) return Long.parseLong(s);
        String digits = s.replaceAll("\\D", "");
        if (digits.length() < 8) return fallback;
        digits = (digits + "000000").substring(0, 14);
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            f.setLenient(false);
            return f.parse(digits).getTime();
        } catch (Exception e) {
            return fallback;
        }
    }
}
