// Part of the stand-in servers (see StandIns): replaces the user-data API at the config's
// userDataUrl, which keeps each user's favourites (channels and amedia titles) and viewing history:
// POST api/v1/user_data, PUT api/v1/history/<cover>[?season_index=&episode_index=],
// DELETE api/v1/history/, PUT|DELETE api/v1/favorites/{channel|amedia}/<id>. Every call names the
// user by {sid, hash, salt, username} (from m=guk) and gets the whole UserData back.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

final class UserDataApi {
    private final Data data;
    private final Middleware mw;
    /** Per user id: {favorites: [...], history: [...]}, the most recent history entry first. */
    private final Map<Integer, JsonObject> store = new HashMap<>();

    UserDataApi(Data data, Middleware mw) {
        this.data = data;
        this.mw = mw;
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/ud/api/v1/", "");
        String method = ex.getRequestMethod();
        JsonObject body = Web.jsonBody(ex);
        String[] parts = path.split("/");
        JsonObject identity = body == null ? null : "history".equals(parts[0]) && "PUT".equals(method) ? obj(body, "user") : body;
        JsonObject user = identify(identity);
        if (user == null) {
            Web.json(ex, 401, Web.obj("error", "unknown user"));
            return;
        }
        synchronized (store) {
            JsonObject userData = userData(user);
            if ("user_data".equals(path) && "POST".equals(method)) {
                // nothing to change
            } else if ("history".equals(parts[0]) && parts.length == 2 && "PUT".equals(method)) {
                putHistory(userData.getAsJsonArray("history"), parts[1], Web.query(ex), body);
            } else if ("history".equals(parts[0]) && parts.length == 1 && "DELETE".equals(method)) {
                userData.add("history", new JsonArray());
            } else if ("favorites".equals(parts[0]) && parts.length == 3
                    && ("channel".equals(parts[1]) || "amedia".equals(parts[1]))
                    && ("PUT".equals(method) || "DELETE".equals(method))) {
                int id = Middleware.parseInt(parts[2], -1);
                JsonArray favorites = userData.getAsJsonArray("favorites");
                removeFavorite(favorites, parts[1], id);
                if ("PUT".equals(method)) favorites.add(Web.obj("content_id", id, "content_type", parts[1]));
            } else {
                Web.json(ex, 404, Web.obj("error", "no such call: " + method + " " + path));
                return;
            }
            Web.json(ex, 200, userData.deepCopy());
        }
    }

    /** The stored data of a user (created empty on first use), for the stand-ins' readers. */
    JsonObject userData(JsonObject user) {
        synchronized (store) {
            int id = user.get("id").getAsInt();
            JsonObject d = store.get(id);
            if (d == null) {
                d = Web.obj("_id", String.valueOf(id), "favorites", new JsonArray(), "history", new JsonArray());
                store.put(id, d);
            }
            return d;
        }
    }

    /** Adds a viewing of an Amediateka title to the user's history, as another device of the user does. */
    void watched(JsonObject user, String cover, long currentTime, long duration) {
        synchronized (store) {
            putHistory(userData(user).getAsJsonArray("history"), cover, new HashMap<String, String>(),
                    Web.obj("content_type", "amedia", "current_time", currentTime, "duration", duration));
        }
    }

    /** The user that the hash and salt of m=guk, or a session logged in as that user, vouch for. */
    private JsonObject identify(JsonObject param) {
        if (param == null) return null;
        JsonObject user = data.user(Data.str(param, "username"));
        if (user == null) return null;
        if (mw.hash(user).equals(Data.str(param, "hash")) && mw.salt(user).equals(Data.str(param, "salt"))) return user;
        Middleware.Session s = mw.session(Data.str(param, "sid"));
        return s != null && s.user != null && s.user.get("id").equals(user.get("id")) ? user : null;
    }

    private static void putHistory(JsonArray history, String cover, Map<String, String> q, JsonObject body) {
        JsonObject entry = null;
        for (int i = 0; i < history.size(); i++) {
            if (Data.str(history.get(i).getAsJsonObject(), "cover_id").equals(cover)) {
                entry = history.remove(i).getAsJsonObject();
                break;
            }
        }
        if (entry == null) entry = Web.obj("cover_id", cover, "content_type", Data.str(body, "content_type"), "movie", null, "seasons", null);
        long time = body.has("current_time") ? body.get("current_time").getAsLong() : 0;
        long duration = body.has("duration") ? body.get("duration").getAsLong() : 0;
        if (q.containsKey("season_index") && q.containsKey("episode_index")) {
            JsonElement old = entry.get("seasons");
            JsonObject seasons = old != null && old.isJsonObject() ? old.getAsJsonObject() : new JsonObject();
            String season = q.get("season_index"), episode = q.get("episode_index");
            seasons.add("last", Web.obj("season_index", Middleware.parseInt(season, 0), "episode_index", Middleware.parseInt(episode, 0),
                    "duration", duration, "current_time", time));
            JsonObject episodes = seasons.has(season) ? seasons.getAsJsonObject(season) : new JsonObject();
            episodes.add(episode, Web.obj("duration", duration, "current_time", time));
            seasons.add(season, episodes);
            entry.add("seasons", seasons);
            entry.add("movie", JsonNull.INSTANCE);
        } else {
            entry.add("movie", Web.obj("current_time", time, "duration", duration));
            entry.add("seasons", JsonNull.INSTANCE);
        }
        // the most recent first
        JsonArray reordered = new JsonArray();
        reordered.add(entry);
        reordered.addAll(history);
        while (history.size() > 0) history.remove(0);
        history.addAll(reordered);
    }

    private static void removeFavorite(JsonArray favorites, String type, int id) {
        for (int i = favorites.size() - 1; i >= 0; i--) {
            JsonObject f = favorites.get(i).getAsJsonObject();
            if (type.equals(Data.str(f, "content_type")) && f.get("content_id").getAsInt() == id) favorites.remove(i);
        }
    }

    private static JsonObject obj(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }
}
