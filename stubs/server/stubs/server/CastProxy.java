// Part of the stand-in servers (see StandIns): replaces the SilkCast proxy (silkCastProxyUrl), the
// WebSocket server that pairs TVs and phones and passes commands between them. A TV's "connect"
// gets "created" {UUID, token} (or "reconnected" with its pairings when its device_id is known); a
// phone's "connect" with that token gets "found" (or "not found") and the TV a "pair" request; the
// TV's pair answer goes back to the phone; "play" and "error" go to the paired device named by
// device_id, with source_device_id set to the sender; a "pair" with device_id and accept false
// unpairs. Keys are those of the app's tools/base/*.kt classes.
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class CastProxy extends WebSocketServer {
    private static final class Device {
        final String uuid;
        final boolean tv;
        volatile String model, token;
        volatile WebSocket socket;
        final Set<String> paired = new LinkedHashSet<>(), pending = new LinkedHashSet<>();

        Device(String uuid, boolean tv) {
            this.uuid = uuid;
            this.tv = tv;
        }
    }

    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final CountDownLatch listening = new CountDownLatch(1);
    private volatile Exception failure;
    private volatile boolean stopping;

    CastProxy(int port) {
        super(new InetSocketAddress(StandIns.HOST, port));
        setReuseAddr(true);
        setDaemon(true);
    }

    @Override
    public void onStart() {
        listening.countDown();
        Thread flusher = new Thread(this::flush, "cast proxy flusher");
        flusher.setDaemon(true);
        flusher.start();
    }

    /**
     * Java-WebSocket's selector thread can lose the write demand of a reply that a worker queues
     * while it flushes the same connection (finding the queue empty, it sets the connection back to
     * read-only), and the reply waits for the next ping, a minute on. So every 50 ms a connection
     * with frames still queued is asked to write again.
     */
    private void flush() {
        while (!stopping) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            for (WebSocket socket : getConnections()) {
                if (!((WebSocketImpl) socket).outQueue.isEmpty()) onWriteDemand(socket);
            }
        }
    }

    /** Waits until the proxy listens; false when it can't (a proxy stopped just before may still hold the port). */
    boolean awaitListening(long ms) throws InterruptedException {
        return listening.await(ms, TimeUnit.MILLISECONDS) && failure == null;
    }

    /** A stopping proxy takes no new connection (a client that reconnects at once would keep it and its port). */
    @Override
    protected boolean onConnect(SelectionKey key) {
        return !stopping;
    }

    @Override
    public void stop(int timeout, String closeMessage) throws InterruptedException {
        stopping = true;
        super.stop(timeout, closeMessage);
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
        Device d = socket.getAttachment();
        if (d != null && d.socket == socket) d.socket = null;
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
        if (socket == null) {
            failure = e;
            listening.countDown();
        }
        if (StandIns.verbose) System.out.println("cast proxy: " + e);
    }

    @Override
    public synchronized void onMessage(WebSocket socket, String text) {
        if (StandIns.verbose) System.out.println("cast proxy <- " + text);
        JsonObject msg;
        try {
            msg = JsonParser.parseString(text).getAsJsonObject();
        } catch (Exception e) {
            send(socket, Web.obj("command", "error", "error", "not a JSON object"));
            return;
        }
        String command = Data.str(msg, "command");
        Device me = socket.getAttachment();
        if ("connect".equals(command)) {
            connect(socket, msg);
        } else if (me == null) {
            send(socket, Web.obj("command", "error", "error", "connect first"));
        } else if ("pair".equals(command)) {
            pair(me, msg);
        } else if ("play".equals(command) || "error".equals(command)) {
            Device to = devices.get(Data.str(msg, "device_id"));
            if (to == null || !me.paired.contains(to.uuid)) {
                send(socket, Web.obj("command", "error", "error", "not paired with " + Data.str(msg, "device_id")));
            } else if (to.socket == null) {
                send(socket, Web.obj("command", "error", "error", "device " + to.uuid + " is not connected"));
            } else {
                if ("play".equals(command)) msg.addProperty("source_device_id", me.uuid);
                else msg.addProperty("device_id", me.uuid);
                send(to.socket, msg);
            }
        } else {
            send(socket, Web.obj("command", "error", "error", "unknown command " + command));
        }
    }

    private void connect(WebSocket socket, JsonObject msg) {
        boolean tv = !"mobile".equals(Data.str(msg, "device"));
        Device d = devices.get(Data.str(msg, "device_id"));
        boolean known = d != null && d.tv == tv;
        if (!known) {
            d = new Device(UUID.randomUUID().toString(), tv);
            devices.put(d.uuid, d);
        }
        d.model = Data.str(msg, "device_model");
        d.socket = socket;
        socket.setAttachment(d);
        if (tv && !known) {
            d.token = newToken();
            tokens.put(d.token, d.uuid);
            send(socket, Web.obj("command", "created", "UUID", d.uuid, "token", d.token, "message", ""));
        } else if (tv || Data.str(msg, "token").isEmpty()) {
            JsonObject pairings = new JsonObject();
            for (String id : d.paired) {
                Device o = devices.get(id);
                pairings.add(id, Web.obj("UUID", id, "connected", o.socket != null, "device", o.model));
            }
            send(socket, Web.obj("command", "reconnected", "UUID", d.uuid, "token", tv ? d.token : "", "pairings", pairings,
                    "TVUUID", tv ? d.uuid : "", "MOBILEUUID", tv ? "" : d.uuid, "device_model", d.model, "message", ""));
        } else {
            Device tvDevice = devices.get(String.valueOf(tokens.get(Data.str(msg, "token"))));
            if (tvDevice == null || tvDevice.socket == null) {
                send(socket, Web.obj("command", "not found", "MOBILEUUID", d.uuid,
                        "message", tvDevice == null ? "no TV has this token" : "the TV is not connected"));
                return;
            }
            tvDevice.pending.add(d.uuid);
            send(socket, Web.obj("command", "found", "TVUUID", tvDevice.uuid, "device_model", tvDevice.model,
                    "MOBILEUUID", d.uuid, "message", "waiting for the TV to accept"));
            send(tvDevice.socket, Web.obj("command", "pair", "device", d.model, "UUID", d.uuid));
        }
    }

    /** A TV's answer {UUID, accept} to a pair request, or its unpair; a phone's unpair {device_id, accept false}. */
    private void pair(Device me, JsonObject msg) {
        boolean accept = msg.has("accept") && msg.get("accept").getAsBoolean();
        Device other = devices.get(Data.str(msg, me.tv ? "UUID" : "device_id"));
        if (other == null || other.tv == me.tv) {
            send(me.socket, Web.obj("command", "error", "error", "unknown device"));
            return;
        }
        if (me.tv && accept) {
            if (!me.pending.remove(other.uuid) && !me.paired.contains(other.uuid)) {
                send(me.socket, Web.obj("command", "error", "error", "no pair request from " + other.uuid));
                return;
            }
            me.paired.add(other.uuid);
            other.paired.add(me.uuid);
            send(other.socket, Web.obj("command", "pair", "device_id", me.uuid, "accept", true));
        } else if (!accept) {
            me.pending.remove(other.uuid);
            other.pending.remove(me.uuid);
            me.paired.remove(other.uuid);
            other.paired.remove(me.uuid);
            if (me.tv) send(other.socket, Web.obj("command", "pair", "device_id", me.uuid, "accept", false));
            else send(other.socket, Web.obj("command", "pair", "device_id", me.uuid, "UUID", me.uuid, "device", me.model));
        }
    }

    /** Cuts the TVs' connections as a lost network does (no close frame); the pairings stay. */
    synchronized void dropTvs() {
        for (Device d : devices.values()) {
            if (d.tv && d.socket != null) d.socket.closeConnection(CloseFrame.ABNORMAL_CLOSE, "dropped");
        }
    }

    private String newToken() {
        String token;
        do token = Web.random("0123456789", 6); while (tokens.containsKey(token));
        return token;
    }

    private static void send(WebSocket socket, JsonObject msg) {
        if (socket != null && socket.isOpen()) socket.send(Web.GSON.toJson(msg));
    }
}
