// Stand-in for the phone app's SilkCast side: a WebSocket client of the SilkCast proxy that pairs
// with a TV by the token the TV shows and sends it play commands (a channel live or at a time; a
// vod or amediateka title by cover, season, episode and time), keeping what it receives. Usable as
// a class from tests, or from the command line:
//   java -cp <classpath> stubs.server.Phone [ws://127.0.0.1:8481/] <token>
// then lines on standard input: channel <id> [yyyyMMddHHmmss] | vod|amediateka <cover> [season]
// [episode] [seconds] | unpair | quit. Every message received is printed as "<- {json}".
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Phone extends WebSocketClient {
    private final String model;
    private final List<JsonObject> received = new ArrayList<>();
    private volatile String uuid = "";
    private volatile String tvUuid;
    private volatile boolean print;

    public Phone(String proxyUrl, String model) {
        super(URI.create(proxyUrl));
        this.model = model;
    }

    /** Opens the connection; false when the proxy cannot be reached in time. */
    public boolean open(long timeoutMs) throws InterruptedException {
        return connectBlocking(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Asks the proxy to pair with the TV showing the token and returns its answer: "found" (the TV
     * got the request; its answer comes as a "pair" message, see awaitAccepted), "not found", or
     * null when none came in time.
     */
    public JsonObject pair(String token, long timeoutMs) throws InterruptedException {
        int from = received().size();
        send(Web.GSON.toJson(Web.obj("token", token, "device_model", model, "device_id", uuid,
                "device_type", "android", "device", "mobile", "command", "connect")));
        JsonObject reply = await(from, timeoutMs, "found", "not found");
        if (reply != null) {
            uuid = Data.str(reply, "MOBILEUUID");
            if ("found".equals(Data.str(reply, "command"))) tvUuid = Data.str(reply, "TVUUID");
        }
        return reply;
    }

    /** Waits for the TV's answer to the pair request: true accepted, false refused, null none in time. */
    public Boolean awaitAccepted(long timeoutMs) throws InterruptedException {
        JsonObject answer = await(0, timeoutMs, "pair");
        return answer == null ? null : answer.has("accept") && answer.get("accept").getAsBoolean();
    }

    /** Plays a channel on the TV: live when time is null or empty, else from yyyyMMddHHmmss. */
    public void playChannel(int channelId, String time) {
        play("channel", String.valueOf(channelId), time == null ? "" : time, "", "", "");
    }

    /** Plays a title on the TV: type "vod" or "amediateka", the season and episode indexes, the time in seconds. */
    public void playVod(String type, int coverId, int season, int episode, long seconds) {
        play(type, "", String.valueOf(seconds), String.valueOf(coverId), String.valueOf(season), String.valueOf(episode));
    }

    public void play(String type, String contentId, String time, String cover, String season, String episode) {
        send(Web.GSON.toJson(Web.obj("device_id", tvUuid, "content_id", contentId, "content_time", time, "content_type", type,
                "cover_id", cover, "season_index", season, "series_index", episode, "command", "play", "source_device_id", uuid)));
    }

    /** Unpairs from the TV. */
    public void unpair() {
        send(Web.GSON.toJson(Web.obj("device_id", tvUuid, "accept", false, "command", "pair")));
    }

    public String getUuid() {
        return uuid;
    }

    public String getTvUuid() {
        return tvUuid;
    }

    /** Every message received so far, oldest first. */
    public List<JsonObject> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The first message with that command received at or after the given index, waiting for it. */
    public JsonObject await(int fromIndex, long timeoutMs, String... commands) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (true) {
                for (int i = fromIndex; i < received.size(); i++) {
                    for (String c : commands) if (c.equals(Data.str(received.get(i), "command"))) return received.get(i);
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                received.wait(left);
            }
        }
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onMessage(String message) {
        if (print) System.out.println("<- " + message);
        JsonObject json;
        try {
            json = JsonParser.parseString(message).getAsJsonObject();
        } catch (Exception e) {
            return;
        }
        synchronized (received) {
            received.add(json);
            received.notifyAll();
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        if (print) System.out.println("closed: " + code + " " + reason);
    }

    @Override
    public void onError(Exception e) {
        if (print) System.out.println("error: " + e);
    }

    public static void main(String[] args) throws Exception {
        String url = args.length > 1 ? args[0] : "ws://" + StandIns.HOST + ":" + StandIns.WS_PORT + "/";
        if (args.length < 1) {
            System.err.println("usage: Phone [ws://host:port/] <token>");
            System.exit(2);
        }
        Phone phone = new Phone(url, "Phone stand-in");
        phone.print = true;
        if (!phone.open(5000)) {
            System.err.println("cannot reach " + url);
            System.exit(1);
        }
        JsonObject reply = phone.pair(args[args.length - 1], 5000);
        if (reply == null || !"found".equals(Data.str(reply, "command"))) {
            System.err.println("pairing failed: " + reply);
            System.exit(1);
        }
        System.out.println("waiting for the TV to accept...");
        System.out.println("accepted: " + phone.awaitAccepted(120000));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+");
            try {
                if (w[0].equals("channel")) phone.playChannel(Integer.parseInt(w[1]), w.length > 2 ? w[2] : null);
                else if (w[0].equals("vod") || w[0].equals("amediateka"))
                    phone.playVod(w[0], Integer.parseInt(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 0,
                            w.length > 3 ? Integer.parseInt(w[3]) : 0, w.length > 4 ? Long.parseLong(w[4]) : 0);
                else if (w[0].equals("unpair")) phone.unpair();
                else if (w[0].equals("quit")) break;
                else if (!w[0].isEmpty()) System.out.println("commands: channel <id> [yyyyMMddHHmmss] | vod|amediateka <cover> [season] [episode] [seconds] | unpair | quit");
            } catch (RuntimeException e) {
                System.out.println("bad command: " + e);
            }
        }
        phone.closeBlocking();
    }
}
