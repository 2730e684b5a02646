// Part of the stand-in servers (see StandIns): replaces the Aqua load balancer at the config's
// loadBalancerUrl: the live list (balancerLive, aquas/live2: which aqua servers carry each channel
// and how far back its archive reaches), the timeshift look-up (aquas/: the aquas that hold a channel
// at a time, empty outside its archive) and the feedback sink (feedbacks/, recorded).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

final class Balancer {
    private static final int TTL_SECONDS = 60;
    private final Data data;
    final List<JsonElement> feedbacks = Collections.synchronizedList(new ArrayList<JsonElement>());
    final List<JsonObject> timeshifts = Collections.synchronizedList(new ArrayList<JsonObject>());

    Balancer(Data data) {
        this.data = data;
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/lb/", "");
        JsonElement body;
        try {
            body = JsonParser.parseString(Web.body(ex));
        } catch (Exception e) {
            body = null;
        }
        if (!"POST".equals(ex.getRequestMethod()) || body == null || body.isJsonNull()) {
            Web.json(ex, 400, Web.obj("error", "POST a JSON body"));
        } else if (path.equals("aquas/live2") && body.isJsonObject()) {
            Web.json(ex, 200, live(body.getAsJsonObject()));
        } else if (path.matches("aquas/?") && body.isJsonObject()) {
            timeshifts.add(body.getAsJsonObject());
            Web.json(ex, 200, timeshift(body.getAsJsonObject()));
        } else if (path.matches("feedbacks/?")) {
            feedbacks.add(body);
            Web.json(ex, 200, Web.obj("received", true));
        } else {
            Web.json(ex, 404, Web.obj("error", "not found"));
        }
    }

    /** {aquas: {id: {name, protocols}}, channels: {id: {aqua_id_list, earliest_start}}, ttl}. */
    private JsonObject live(JsonObject request) {
        JsonArray capabilities = request.has("capabilities") ? request.getAsJsonArray("capabilities") : new JsonArray();
        JsonObject aquas = new JsonObject(), channels = new JsonObject();
        if (request.has("channels")) {
            for (JsonElement idElement : request.getAsJsonArray("channels")) {
                JsonObject ch = data.channels.get(idElement.getAsInt());
                if (ch == null) continue;
                JsonArray ids = new JsonArray();
                for (JsonElement a : ch.getAsJsonArray("aquas")) {
                    JsonObject aqua = aquaItem(data.aquas.get(a.getAsString()), capabilities);
                    if (aqua == null) continue;
                    ids.add(Integer.parseInt(a.getAsString()));
                    aqua.remove("id");
                    aquas.add(a.getAsString(), aqua);
                }
                channels.add(idElement.getAsString(), Web.obj("aqua_id_list", ids, "earliest_start", earliestStart(ch) / 1000.0));
            }
        }
        return Web.obj("aquas", aquas, "channels", channels, "ttl", TTL_SECONDS);
    }

    /** Zones of priority lists of aquas: [[[{id, name, protocols}]]], or [] when none has it. */
    private JsonArray timeshift(JsonObject request) {
        JsonArray zones = new JsonArray();
        JsonObject ch = data.channels.get(Middleware.parseInt(Data.str(request, "channel_id"), -1));
        if (ch == null) return zones;
        if (request.has("datetime") && !request.get("datetime").isJsonNull()) {
            long time;
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                time = f.parse(request.get("datetime").getAsString()).getTime();
            } catch (Exception e) {
                return zones;
            }
            if (time < earliestStart(ch) || time > System.currentTimeMillis()) return zones;
        }
        JsonArray capabilities = request.has("capabilities") ? request.getAsJsonArray("capabilities") : new JsonArray();
        JsonArray priority = new JsonArray();
        for (JsonElement a : ch.getAsJsonArray("aquas")) {
            JsonObject aqua = aquaItem(data.aquas.get(a.getAsString()), capabilities);
            if (aqua != null) priority.add(aqua);
        }
        if (priority.size() == 0) return zones;
        JsonArray zone = new JsonArray();
        zone.add(priority);
        zones.add(zone);
        return zones;
    }

    /** The aqua with the protocols asked for, or null when it has none of them. */
    private static JsonObject aquaItem(JsonObject aqua, JsonArray capabilities) {
        if (aqua == null) return null;
        JsonObject protocols = new JsonObject();
        for (JsonElement c : capabilities) {
            if ("OTT".equals(c.getAsString())) protocols.addProperty("OTT", Data.str(aqua, "ott"));
        }
        return protocols.size() == 0 ? null : Web.obj("id", Data.str(aqua, "id"), "name", Data.str(aqua, "name"), "protocols", protocols);
    }

    private static long earliestStart(JsonObject ch) {
        return System.currentTimeMillis() - ch.get("archiveHours").getAsLong() * 3600000L;
    }
}
