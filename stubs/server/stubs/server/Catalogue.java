// Part of the stand-in servers (see StandIns): replaces the channel-category file
// (CHANNEL_CATEGORY_URL), the Elasticsearch-shaped VOD search (searchUrl + query) and the VOD
// details documents (VOD_DETAILS_URL + cover id), all read from stubs/data.json.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

final class Catalogue {
    private static final String[] SEARCHED = {"nameEn", "nameGe", "castCrewEn", "castCrewGe", "directorEn", "directorGe", "genreEn", "genreGe"};
    private static final String[] COPIED = {"nameGe", "descriptionGe", "countryGe", "castCrewGe", "nameEn", "descriptionEn",
            "countryEn", "castCrewEn", "directorGe", "directorEn", "genreGe", "genreEn"};
    private final Data data;

    Catalogue(Data data) {
        this.data = data;
    }

    /** GET CHANNEL_CATEGORY_URL: [{categories: [{nameEn, nameGe}], channels: [{chanId, cats: [1-based]}]}]. */
    void categories(HttpExchange ex) throws IOException {
        JsonArray channels = new JsonArray();
        for (JsonObject ch : data.channels.values()) {
            channels.add(Web.obj("chanId", ch.get("id").getAsInt(), "cats", ch.getAsJsonArray("categories")));
        }
        JsonArray reply = new JsonArray();
        reply.add(Web.obj("categories", data.categories, "channels", channels));
        Web.json(ex, 200, reply);
    }

    /** GET searchUrl + query: the titles whose names, cast, director or genre contain every word. */
    void search(HttpExchange ex) throws IOException {
        Map<String, String> q = Web.query(ex);
        String query = q.containsKey("q") ? q.get("q") : "";
        String[] words = query.trim().toLowerCase(Locale.ROOT).split("\\s+");
        JsonArray hits = new JsonArray();
        for (JsonObject title : data.titles.values()) {
            StringBuilder text = new StringBuilder();
            for (String key : SEARCHED) text.append(Data.str(title, key).toLowerCase(Locale.ROOT)).append('\n');
            boolean match = !query.trim().isEmpty();
            for (String w : words) match &= text.indexOf(w) >= 0;
            if (match) hits.add(Web.obj("_index", "vod", "_id", String.valueOf(title.get("cover").getAsInt()), "_score", 1.0, "_source", source(title)));
        }
        Web.json(ex, 200, Web.obj("took", 1, "timed_out", false,
                "hits", Web.obj("total", Web.obj("value", hits.size(), "relation", "eq"), "max_score", hits.size() > 0 ? 1.0 : null, "hits", hits)));
    }

    private JsonObject source(JsonObject title) {
        JsonObject s = new JsonObject();
        for (String key : COPIED) s.addProperty(key, Data.str(title, key));
        int cover = title.get("cover").getAsInt();
        boolean series = title.has("seasons");
        s.addProperty("releaseYear", String.valueOf(title.get("year").getAsInt()));
        // the app adds 1 to coverId to get the tree's cover id
        s.addProperty("coverId", cover - 1);
        s.addProperty("hitType", series ? "Series" : "Movies");
        s.addProperty("vodId", series ? 0 : title.get("vodId").getAsInt());
        if (series) s.addProperty("seasons", String.valueOf(title.getAsJsonArray("seasons").size()));
        Data.Node node = treeNode(Data.AMEDIATEKA_ROOT, cover);
        if (node == null) node = treeNode(Data.VIDEOTEKA_ROOT, cover);
        if (node != null) s.addProperty("id", node.id);
        s.addProperty("vodType", treeNode(Data.AMEDIATEKA_ROOT, cover) != null ? "Amediateka" : "Videoteka");
        return s;
    }

    /** The first node of the title in a root's rows, or null. */
    private Data.Node treeNode(int root, int cover) {
        for (Data.Node row : data.children(root)) {
            for (Data.Node n : row.children) if (n.coverid == cover) return n;
        }
        return null;
    }

    /** GET VOD_DETAILS_URL + cover id: {_source: {imdb, names, descriptions, genres, releaseYear}}. */
    void details(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().replaceFirst("^/details/", "");
        JsonObject title = data.titles.get(Middleware.parseInt(id, -1));
        if (title == null) {
            Web.json(ex, 404, Web.obj("_index", "vod", "_id", id, "found", false));
            return;
        }
        JsonObject s = source(title);
        s.addProperty("imdb", Data.str(title, "imdb"));
        s.addProperty("releaseYear", title.get("year").getAsInt());
        Web.json(ex, 200, Web.obj("_index", "vod", "_id", id, "found", true, "_source", s));
    }
}
