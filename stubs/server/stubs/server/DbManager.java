// Part of the stand-in servers (see StandIns): replaces the DB manager, the operator's TCP backend
// that a config with dbManager selects. One socket per box, little-endian binary, one request and
// its reply after another: the box handshake (box id, system settings, the box's profiles),
// profile log-in and log-off, OTT params, keep-alive, server messages and their answers, the
// channel list and extras, programmes, the VOD tree and details, and favourites, all from
// stubs/data.json (its "dbManager" part holds the settings, profiles and messages). Times on the
// wire are HSCTime64: year<<48 | month<<40 | day<<32 | hour<<24 | minute<<16 | second<<8, UTC.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

final class DbManager {
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private final Data data;
    private final JsonObject dbm;
    private final ServerSocket server;
    private final Set<Socket> links = Collections.newSetFromMap(new ConcurrentHashMap<Socket, Boolean>());
    /** Box id by MAC address, as the handshake gives it. */
    private final Map<String, Integer> boxes = new ConcurrentHashMap<>();
    /** The favourites stored per profile id: [{type, id, name, desc}]. */
    final Map<Integer, JsonArray> favourites = new ConcurrentHashMap<>();
    /** Per box id, the message ids it has answered; an answered message is not sent again. */
    private final Map<Integer, Set<Integer>> answered = new ConcurrentHashMap<>();
    /** Every command received: {box, cmd} (cmd 6 is the handshake). */
    final List<JsonObject> commands = Collections.synchronizedList(new ArrayList<JsonObject>());
    /** Every message answer received: {box, id, data}. */
    final List<JsonObject> answers = Collections.synchronizedList(new ArrayList<JsonObject>());

    DbManager(Data data, String host, int port) throws IOException {
        this.data = data;
        this.dbm = data.dbManager;
        server = new ServerSocket(port, 16, InetAddress.getByName(host));
        Thread t = new Thread(this::accept, "stand-in db manager");
        t.setDaemon(true);
        t.start();
    }

    void stop() {
        try {
            server.close();
            for (Socket s : links) s.close();
        } catch (IOException ignored) {
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                links.add(s);
                Thread t = new Thread(() -> serve(s), "stand-in db manager link");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            Link l = new Link(socket);
            int box = handshake(l);
            if (box < 0) return;
            JsonObject profile = null;
            while (true) {
                int cmd;
                try {
                    cmd = l.dword();
                } catch (EOFException e) {
                    return;
                }
                commands.add(Web.obj("box", box, "cmd", cmd));
                if (StandIns.verbose) System.out.println("DBM box " + box + " command " + cmd);
                if (cmd == 1) {
                    profile = login(l);
                } else if (cmd == 110) {
                    profile = null;
                    l.word(0).string0("");
                } else if (!command(l, cmd, box, profile)) {
                    System.err.println("stand-in db manager: unknown command " + cmd + ", closing the link");
                    return;
                }
                l.flush();
            }
        } catch (IOException e) {
            if (StandIns.verbose) System.out.println("DBM link closed: " + e);
        } finally {
            links.remove(s);
        }
    }

    /** Reads the box's greeting and answers with its id, settings, server time and profiles; -1 if it is broken. */
    private int handshake(Link l) throws IOException {
        if (l.word() != 6) return -1;
        l.skip(4 * 4 + 2 * 40 + 2); // attempt counters, last tried and last good server, a BOOL
        String mac = l.string();
        int box = boxes.computeIfAbsent(mac, m -> boxes.size() + 1);
        commands.add(Web.obj("box", box, "cmd", 6));
        if (StandIns.verbose) System.out.println("DBM box " + box + " handshake, MAC \"" + mac + "\"");
        StringBuilder settings = new StringBuilder();
        for (Map.Entry<String, JsonElement> e : dbm.getAsJsonObject("settings").entrySet()) {
            if (settings.length() > 0) settings.append('|');
            settings.append(e.getKey()).append('=').append(e.getValue().getAsString());
        }
        l.word(0).dword(box).string(settings.toString()).string("").qword(hsc(System.currentTimeMillis()));
        JsonArray profiles = dbm.getAsJsonArray("profiles");
        l.word(profiles.size());
        for (JsonElement e : profiles) {
            JsonObject p = e.getAsJsonObject();
            l.dword(p.get("id").getAsInt()).string(Data.str(p, "name")).dword(0)
                    .bool(!Data.str(p, "password").isEmpty()).dword(0);
        }
        l.flush();
        return box;
    }

    /** Command 1: a profile and its password (empty for a profile without one). */
    private JsonObject login(Link l) throws IOException {
        int id = l.dword();
        l.dword();
        String password = l.string();
        JsonObject profile = null;
        for (JsonElement e : dbm.getAsJsonArray("profiles")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) profile = e.getAsJsonObject();
        }
        boolean ok = profile != null && Data.str(profile, "password").equals(password);
        l.qword(hsc(System.currentTimeMillis())).word(ok ? 0 : 1).string0(ok ? "" : profile == null ? "Unknown profile" : "Wrong password");
        return ok ? profile : null;
    }

    /** Serves one command other than log-in and log-off; false for one it does not know. */
    private boolean command(Link l, int cmd, int box, JsonObject profile) throws IOException {
        switch (cmd) {
            case 1080: { // OTT params: live, timeshift and YouTube servers
                l.bool(true);
                List<String[]> aquas = new ArrayList<>();
                for (JsonObject a : data.aquas.values()) aquas.add(Data.str(a, "ott").split(":"));
                for (int i = 0; i < 3; i++) {
                    String[] a = i < aquas.size() ? aquas.get(i) : null;
                    l.dword(a == null ? 0 : ip(a[0])).word(a == null ? 0 : Integer.parseInt(a[1]));
                }
                l.string("");
                return true;
            }
            case 120: // keep-alive: number, tracker, lease, flags, 28-byte stats, command history; no reply
                l.skip(4 + 4 + 8 + 8 + 28);
                l.skip(32 * l.dword());
                return true;
            case 1023:
                messages(l, box);
                return true;
            case 10002:
                channels(l);
                return true;
            case 10101: {
                String ids = l.string();
                List<JsonObject> list = new ArrayList<>();
                for (String id : ids.split(",")) {
                    JsonObject ch = data.channels.get(Middleware.parseInt(id, -1));
                    if (ch != null) list.add(ch);
                }
                l.bool(true).dword(list.size());
                for (JsonObject ch : list) {
                    int id = ch.get("id").getAsInt();
                    l.dword(id).string(StandIns.BASE + "img/logo/" + id).string(StandIns.BASE + "pix/" + id + "/")
                            .string(String.valueOf(id)).string("");
                }
                return true;
            }
            case 102: {
                int chanId = l.dword();
                long from = ms(l.qword()), to = ms(l.qword());
                l.word(0).bytes(new byte[512]);
                JsonObject ch = data.channels.get(chanId);
                List<JsonObject> list = ch == null ? new ArrayList<JsonObject>() : programmes(ch, from, to);
                l.dword(list.size());
                for (JsonObject p : list) programme(l, p);
                return true;
            }
            case 123: {
                long from = ms(l.qword()), to = ms(l.qword());
                String ids = l.string();
                List<JsonObject> list = new ArrayList<>();
                for (String id : ids.split(",")) {
                    JsonObject ch = data.channels.get(Middleware.parseInt(id, -1));
                    if (ch != null) list.addAll(programmes(ch, from, to));
                }
                l.dword(1).dword(list.size());
                for (JsonObject p : list) programme(l.dword(p.get("channel").getAsInt()), p);
                return true;
            }
            case 106: {
                JsonArray list = profile == null ? new JsonArray() : favourites.getOrDefault(profile.get("id").getAsInt(), new JsonArray());
                l.dword(list.size());
                for (JsonElement e : list) {
                    JsonObject f = e.getAsJsonObject();
                    l.dword(f.get("type").getAsInt()).dword(f.get("id").getAsInt()).string(Data.str(f, "name")).string(Data.str(f, "desc"));
                }
                return true;
            }
            case 107: { // no reply
                JsonArray list = new JsonArray();
                for (int i = l.dword(); i > 0; i--) {
                    list.add(Web.obj("type", l.dword(), "id", l.dword(), "name", l.string(), "desc", l.string()));
                }
                if (profile != null) favourites.put(profile.get("id").getAsInt(), list);
                return true;
            }
            case 1029: // append: parent, subtree, WORD category, type
            case 1024: { // tree: parent, subtree, type
                int parent = l.dword();
                l.dword();
                if (cmd == 1029) l.word();
                l.dword();
                List<Data.Node> nodes = data.children(parent);
                l.dword(1).dword(nodes.size());
                for (Data.Node n : nodes) {
                    l.dword(n.id).dword(n.parid).string(ka() ? n.nameGe : n.nameEn).string(ka() ? n.descrGe : n.descrEn)
                            .bytes(new byte[]{(byte) n.type}).dword(n.flagnum).string("").dword(n.vodid).dword(0);
                }
                return true;
            }
            case 1026:
                expand(l, l.dword());
                return true;
            default:
                return false;
        }
    }

    /** Command 1023: sends the messages this box has not answered, then reads its answers. */
    private void messages(Link l, int box) throws IOException {
        Set<Integer> done = answered.computeIfAbsent(box, b -> Collections.synchronizedSet(new HashSet<Integer>()));
        for (JsonElement e : dbm.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            int id = m.get("id").getAsInt();
            if (done.contains(id)) continue;
            StringBuilder params = new StringBuilder();
            for (Map.Entry<String, JsonElement> p : m.entrySet()) {
                if (p.getKey().equals("id")) continue;
                if (params.length() > 0) params.append('|');
                params.append(p.getKey()).append('=').append(p.getValue().getAsString());
            }
            l.bool(true).dword(id).string(params.toString());
        }
        l.bool(false).flush();
        while (l.word() != 0) {
            int id = l.dword();
            String answer = l.string();
            done.add(id);
            answers.add(Web.obj("box", box, "id", id, "data", answer));
        }
    }

    private void channels(Link l) throws IOException {
        JsonArray cats = data.categories;
        l.dword(cats.size());
        for (int i = 0; i < cats.size(); i++) {
            JsonObject c = cats.get(i).getAsJsonObject();
            l.dword(i + 1).string(Data.str(c, ka() ? "nameGe" : "nameEn")).dword(0).string("");
        }
        l.word(0).string0("");
        l.dword(data.channels.size());
        for (JsonObject ch : data.channels.values()) {
            JsonArray aquas = ch.getAsJsonArray("aquas");
            String[] live = Data.str(data.aquas.get(aquas.get(0).getAsString()), "ott").split(":");
            String[] rec = Data.str(data.aquas.get(aquas.get(aquas.size() - 1).getAsString()), "ott").split(":");
            l.dword(ch.get("id").getAsInt()).dword(ch.get("lid").getAsInt()).string(Data.str(ch, "name")).string("")
                    .dword(0).dword(0).dword(25).dword(1).qword(0)
                    .dword(ip(live[0])).word(Integer.parseInt(live[1])).dword(ip(rec[0])).word(Integer.parseInt(rec[1]))
                    .dword(0);
            JsonArray chanCats = ch.getAsJsonArray("categories");
            l.dword(chanCats.size());
            for (JsonElement c : chanCats) l.dword(c.getAsInt());
        }
        l.word(0).string("");
    }

    /** The channel's programmes overlapping [from, to): {channel, id, name, start, minutes}. */
    private List<JsonObject> programmes(JsonObject ch, long from, long to) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.epg(ch, from, Math.max(to, from + 1), ka() ? "ka" : "en")) {
            JsonObject p = e.getAsJsonObject();
            long start = Data.parseTime(p.get("start").getAsString(), 0);
            long end = Data.parseTime(p.get("end").getAsString(), 0);
            list.add(Web.obj("channel", ch.get("id").getAsInt(), "id", p.get("id").getAsInt(), "name", Data.str(p, "title"),
                    "start", start, "minutes", (end - start) / 60000));
        }
        return list;
    }

    private static void programme(Link l, JsonObject p) throws IOException {
        l.dword(p.get("id").getAsInt()).string(Data.str(p, "name")).string("")
                .qword(hsc(p.get("start").getAsLong())).dword(p.get("minutes").getAsInt());
    }

    /**
     * Command 1026: the details of a movie or episode by its vod id, with one content per quality
     * (its video format: 1 SD, 2 HD) in all the audio languages.
     */
    private void expand(Link l, int vodId) throws IOException {
        Data.Playable p = data.playables.get(vodId);
        if (p == null) {
            l.dword(0);
            return;
        }
        String s = ka() ? "Ge" : "En";
        JsonObject t = p.title;
        String name = Data.str(p.episodeJson != null ? p.episodeJson : t, "name" + s);
        String imdb = Data.str(t, "imdb");
        l.dword(1).string(name).string(Data.str(t, "description" + s)).string(Data.str(t, "castCrew" + s))
                .dword(p.length).dword(0).dword(t.get("year").getAsInt())
                .dword(imdb.isEmpty() ? 0 : Math.round(Float.parseFloat(imdb)))
                .string(Data.str(t, "country" + s)).string(Data.str(t, "genre" + s)).dword(0);
        l.dword(p.qualities.size());
        for (int q : p.qualities) {
            l.string(q == 1 ? "SD" : "HD").string(String.join(",", p.audios)).dword(p.vodId).bytes(new byte[]{0})
                    .dword(p.contentId(q)).dword(p.length).dword(0).dword(q).dword(0).dword(25);
        }
    }

    /** Whether the system settings choose Georgian (lang 1) for names. */
    private boolean ka() {
        JsonObject settings = dbm.getAsJsonObject("settings");
        return settings.has("lang") && settings.get("lang").getAsInt() == 1;
    }

    /** An IPv4 address as the app's QServer reads a DWORD: the first octet in the lowest byte. */
    private static int ip(String dotted) {
        String[] o = dotted.split("\\.");
        return Integer.parseInt(o[0]) | Integer.parseInt(o[1]) << 8 | Integer.parseInt(o[2]) << 16 | Integer.parseInt(o[3]) << 24;
    }

    static long hsc(long ms) {
        Calendar c = new GregorianCalendar(UTC);
        c.setTimeInMillis(ms);
        return (long) c.get(Calendar.YEAR) << 48 | (long) (c.get(Calendar.MONTH) + 1) << 40
                | (long) c.get(Calendar.DAY_OF_MONTH) << 32 | (long) c.get(Calendar.HOUR_OF_DAY) << 24
                | (long) c.get(Calendar.MINUTE) << 16 | (long) c.get(Calendar.SECOND) << 8;
    }

    static long ms(long hsc) {
        Calendar c = new GregorianCalendar(UTC);
        c.clear();
        c.set((int) (hsc >> 48), (int) (hsc >> 40 & 0xFF) - 1, (int) (hsc >> 32 & 0xFF),
                (int) (hsc >> 24 & 0xFF), (int) (hsc >> 16 & 0xFF), (int) (hsc >> 8 & 0xFF));
        return c.getTimeInMillis();
    }

    /** The wire: little-endian WORD, DWORD, QWORD; BOOL as a WORD; STRING as a WORD length and UTF-8. */
    private static final class Link {
        private final DataInputStream in;
        private final OutputStream out;

        Link(Socket s) throws IOException {
            in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            out = new BufferedOutputStream(s.getOutputStream());
        }

        int word() throws IOException {
            return in.readUnsignedByte() | in.readUnsignedByte() << 8;
        }

        int dword() throws IOException {
            return Integer.reverseBytes(in.readInt());
        }

        long qword() throws IOException {
            return Long.reverseBytes(in.readLong());
        }

        /** A STRING, without the trailing 0 of the zero-terminated kind. */
        String string() throws IOException {
            byte[] b = new byte[word()];
            in.readFully(b);
            int n = b.length > 0 && b[b.length - 1] == 0 ? b.length - 1 : b.length;
            return new String(b, 0, n, StandardCharsets.UTF_8);
        }

        void skip(int n) throws IOException {
            in.readFully(new byte[n]);
        }

        Link bytes(byte[] b) throws IOException {
            out.write(b);
            return this;
        }

        Link word(int v) throws IOException {
            return bytes(new byte[]{(byte) v, (byte) (v >> 8)});
        }

        Link bool(boolean v) throws IOException {
            return word(v ? 1 : 0);
        }

        Link dword(int v) throws IOException {
            return word(v).word(v >> 16);
        }

        Link qword(long v) throws IOException {
            return dword((int) v).dword((int) (v >> 32));
        }

        Link string(String s) throws IOException {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            return word(b.length).bytes(b);
        }

        /** The zero-terminated kind: the length counts a trailing 0. */
        Link string0(String s) throws IOException {
            byte[] b = (s + "\0").getBytes(StandardCharsets.UTF_8);
            return word(b.length).bytes(b);
        }

        void flush() throws IOException {
            out.flush();
        }
    }
}
