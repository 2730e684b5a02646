// Stand-ins for every server the app talks to, on 127.0.0.1, with their content from
// stubs/data.json. HTTP :8480 serves the config (/config.json, /config-silkid.json with SilkID as
// the log-in, /config-dbm.json in DB manager mode, /config-account.json in account-number mode),
// the middleware (/mw, Middleware), statistics (/stat), channel categories, search and VOD details
// (Catalogue), the user-data API (/ud/, UserDataApi), the Aqua load balancer (/lb/, Balancer),
// images, VOD media and the licence server (Media), SilkID and its short links (Login), app updates
// (/update, /apk/: Updates), the profile pages, the test-side confirmation of remote-login codes,
// a log server (/log: each body posted to it is kept, see logUploads) and the operator's changes (/operator/status?user=&stat=&msg=, /operator/release?version=&force=).
// HTTPS :8443 serves remote login (Login), with the certificate the build
// makes. WebSocket :8481 is the SilkCast proxy (CastProxy). TCP :8482 is the DB manager
// (DbManager). Tests call start() and stop() and read back what the servers recorded; the start
// command runs main, which serves until killed.
//   system properties: stubs.data (default stubs/data.json), stubs.keystore (PKCS12 keystore
//   with the HTTPS key; default target/stubs/stand-ins.p12; HTTPS is off without it),
//   stubs.keystore.password (default stand-ins), stubs.verbose (log requests; default on in main),
//   stubs.dbManager (true: /config.json is the DB manager mode config; default false),
//   stubs.accountNumber (true: /config.json is the account-number mode config; default false).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIns {
    public static final String HOST = "127.0.0.1";
    public static final int HTTP_PORT = 8480, WS_PORT = 8481, HTTPS_PORT = 8443, DBM_PORT = 8482;
    /** The HTTP stand-ins' base URL, ending with "/". */
    public static final String BASE = "http://" + HOST + ":" + HTTP_PORT + "/";
    static volatile boolean verbose = Boolean.getBoolean("stubs.verbose");
    /** The operator's switch: true serves the SilkID config at /config.json too, making SilkID the log-in. */
    public static volatile boolean silkIdLogin;
    /** The operator's switch: true serves the DB manager mode config at /config.json too (stubs.dbManager). */
    public static volatile boolean dbManagerMode = Boolean.getBoolean("stubs.dbManager");
    /** The operator's switch: true serves the account-number mode config at /config.json too (stubs.accountNumber). */
    public static volatile boolean accountNumberMode = Boolean.getBoolean("stubs.accountNumber");

    private static HttpServer http;
    private static HttpsServer https;
    private static CastProxy cast;
    private static ExecutorService pool;
    private static Middleware mw;
    private static Media media;
    private static Balancer balancer;
    private static Login login;
    private static UserDataApi userData;
    private static Data data;
    private static DbManager dbm;
    private static final List<String> logUploads = Collections.synchronizedList(new ArrayList<String>());

    private StandIns() {
    }

    /** Starts every stand-in with the data file and keystore named by the system properties. */
    public static void start() throws Exception {
        start(Paths.get(System.getProperty("stubs.data", "stubs/data.json")),
                Paths.get(System.getProperty("stubs.keystore", "target/stubs/stand-ins.p12")));
    }

    /** Starts every stand-in; a keystore that does not exist leaves HTTPS (remote login) off. */
    public static synchronized void start(Path dataFile, Path keystore) throws Exception {
        if (http != null) return;
        System.setProperty("java.awt.headless", "true");
        Data data = StandIns.data = new Data(dataFile);
        mw = new Middleware(data);
        media = new Media(data, mw);
        balancer = new Balancer(data);
        login = new Login(mw);
        userData = new UserDataApi(data, mw);
        Catalogue catalogue = new Catalogue(data);
        Updates updates = new Updates(data);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-ins");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 64);
        http.setExecutor(pool);
        route(http, "/config.json", ex -> Web.json(ex, 200, dbManagerMode ? dbmConfig() : accountNumberMode ? accountConfig() : config(silkIdLogin)));
        route(http, "/config-account.json", ex -> Web.json(ex, 200, accountConfig()));
        route(http, "/config-dbm.json", ex -> Web.json(ex, 200, dbmConfig()));
        route(http, "/config-silkid.json", ex -> Web.json(ex, 200, config(true)));
        route(http, "/mw", mw::handle);
        route(http, "/stat", mw::handle);
        route(http, "/categories", catalogue::categories);
        route(http, "/search", catalogue::search);
        route(http, "/details/", catalogue::details);
        route(http, "/ud/", userData::handle);
        route(http, "/lb/", balancer::handle);
        route(http, "/img/", media::image);
        route(http, "/pix/", media::livePix);
        route(http, "/media/", media::media);
        route(http, "/wv", media::licence);
        route(http, "/silkid/", login::silkId);
        route(http, "/l/", login::link);
        route(http, "/remote-login/confirm", login::confirmRequest);
        route(http, "/update", updates::check);
        route(http, "/apk/", updates::apk);
        route(http, "/operator/status", ex -> {
            Map<String, String> q = Web.query(ex);
            boolean known = accountStatus(q.get("user"), Middleware.parseInt(q.get("stat"), 0), q.get("msg"));
            Web.json(ex, known ? 200 : 404, Web.obj("changed", known));
        });
        route(http, "/operator/release", ex -> {
            Map<String, String> q = Web.query(ex);
            release(q.get("version"), Boolean.parseBoolean(q.get("force")));
            Web.json(ex, 200, data.release);
        });
        route(http, "/profile", ex -> Web.text(ex, 200, "text/html; charset=utf-8",
                Login.page("Profile", "<p>The profile site's stand-in: " + Web.html(ex.getRequestURI().getPath()) + "</p>")));
        route(http, "/cast/", ex -> Web.text(ex, 200, "text/html; charset=utf-8", Login.page("SilkCast",
                "<p>Pair a phone with token " + Web.html(ex.getRequestURI().getPath().substring(6)) + ": stubs.server.Phone &lt;token&gt;</p>")));
        route(http, "/log", ex -> {
            if (!"POST".equals(ex.getRequestMethod())) {
                Web.text(ex, 405, "text/plain", "POST the log lines");
                return;
            }
            logUploads.add(Web.body(ex));
            Web.text(ex, 200, "text/plain", "OK");
        });
        route(http, "/records/statistics", ex -> Web.json(ex, 200, statistics()));
        route(http, "/records/licence", ex -> Web.json(ex, 200, licenceRequests()));
        route(http, "/records/feedbacks", ex -> Web.json(ex, 200, feedbacks()));
        http.start();
        if (Files.isRegularFile(keystore)) {
            SSLContext ssl = sslContext(keystore, System.getProperty("stubs.keystore.password", "stand-ins").toCharArray());
            // The JDK's TLS classes set themselves up on first use, and fail for good if a provider
            // put first since (as Robolectric does with Conscrypt) cannot make their EC parameters:
            // set them up now.
            ssl.createSSLEngine();
            https = HttpsServer.create(new InetSocketAddress(HOST, HTTPS_PORT), 16);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.setExecutor(pool);
            route(https, "/", login::remote);
            https.start();
        } else {
            System.err.println("stand-ins: no keystore at " + keystore + ", so no HTTPS remote login");
        }
        for (int tries = 1; ; tries++) {
            cast = new CastProxy(WS_PORT);
            cast.start();
            if (cast.awaitListening(10000)) break;
            if (tries == 40) throw new IllegalStateException("the SilkCast proxy can't listen on port " + WS_PORT);
            Thread.sleep(250);
        }
        dbm = new DbManager(data, HOST, DBM_PORT);
    }

    public static synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        if (https != null) https.stop(0);
        try {
            cast.stop(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        pool.shutdownNow();
        dbm.stop();
        http = null;
        https = null;
        cast = null;
    }

    public static void main(String[] args) throws Exception {
        if (System.getProperty("stubs.verbose") == null) verbose = true;
        start();
        System.out.println("stand-ins: config at " + BASE + "config.json (SilkID: " + BASE + "config-silkid.json, "
                + "DB manager mode: " + BASE + "config-dbm.json" + (dbManagerMode ? ", also at config.json" : "")
                + ", account-number mode: " + BASE + "config-account.json" + (accountNumberMode ? ", also at config.json" : "") + "), "
                + "remote login " + (https != null ? "on https://" + HOST + ":" + HTTPS_PORT + "/" : "off")
                + ", SilkCast ws://" + HOST + ":" + WS_PORT + "/, DB manager " + HOST + ":" + DBM_PORT);
        Thread.currentThread().join();
    }

    /** Cuts the SilkCast proxy's connections to TVs as a lost network does; it keeps their pairings. */
    public static void dropCastTvs() {
        cast.dropTvs();
    }

    // ---- what the stand-ins recorded, for tests ----

    /** Each m=add2 received: {sid, user, tz, received, items: the posted array}. */
    public static List<JsonObject> statistics() {
        return copy(mw.statistics);
    }

    /** Each licence request: {sid (X-QRV-SID), contentId (X-QRV-Content-ID), bodyLength, received}. */
    public static List<JsonObject> licenceRequests() {
        return copy(media.licenceRequests);
    }

    /** Each VOD manifest request (mediaUrl/<content id>/output.mpd): {contentId, userAgent, received}. */
    public static List<JsonObject> manifestRequests() {
        return copy(media.manifestRequests);
    }

    /** Each body posted to the log server (/log), oldest first: the uploaded log lines. */
    public static List<String> logUploads() {
        return copy(logUploads);
    }

    /** Each feedback array posted to the load balancer. */
    public static List<JsonElement> feedbacks() {
        return copy(balancer.feedbacks);
    }

    /** The favourites and history kept for a user: {_id, favorites, history}, or null for an unknown user. */
    public static JsonObject userData(String username) {
        JsonObject user = mw.user(username);
        return user == null ? null : userData.userData(user).deepCopy();
    }

    /**
     * Confirms a remote-login code as the user's signed-in phone would (password null), or with a
     * password. Returns 200, or 404/410/403/409 as Login.confirm says.
     */
    public static int confirmRemoteLogin(String code, String username, String password) {
        return login.confirm(code, username, password);
    }

    /**
     * Sets a user's account status and its message, as the operator does (m=gst hands them out;
     * status 1, expired, leaves only the free packages). False for an unknown user.
     */
    public static boolean accountStatus(String username, int status, String message) {
        JsonObject user = data.user(username == null ? "" : username);
        if (user == null) return false;
        user.addProperty("statusMessage", message == null ? "" : message);
        user.addProperty("status", status);
        return true;
    }

    /** Publishes a release of the app, as the operator does: devices with another version are offered it. */
    public static void release(String version, boolean force) {
        data.release.addProperty("version", version);
        data.release.addProperty("force", force);
    }

    /** The favourites the DB manager keeps for a profile: [{type (0 channel, 1 VOD), id, name, desc}]. */
    public static JsonArray dbmFavourites(int profileId) {
        JsonArray list = dbm.favourites.get(profileId);
        return list == null ? new JsonArray() : list.deepCopy();
    }

    /** Each command the DB manager received: {box, cmd} (6 is the handshake, 1 log-in, 120 keep-alive…). */
    public static List<JsonObject> dbmCommands() {
        return copy(dbm.commands);
    }

    /** Each answer to a message that the DB manager received: {box, id, data ("btns=1|ver=…")}. */
    public static List<JsonObject> dbmAnswers() {
        return copy(dbm.answers);
    }

    /** Records that the user watched an Amediateka title (cover id) up to currentTime of duration seconds, from another device. */
    public static void watched(String username, int cover, long currentTime, long duration) {
        userData.watched(mw.user(username), String.valueOf(cover), currentTime, duration);
    }

    /** The programmes that m=epg hands out for the channel over [from, to), in "ka" or "en": [{id, title, start, end, posterUrl}]. */
    public static JsonArray programmes(int channelId, long from, long to, String lang) {
        return data.epg(data.channels.get(channelId), from, to, lang);
    }

    /** Each m=epg the middleware was asked: {cid, sdt, edt, language}. */
    public static List<JsonObject> epgRequests() {
        return copy(mw.epgRequests);
    }

    /** Each timeshift request to the load balancer (POST aquas/): {channel_id, datetime, capabilities}. */
    public static List<JsonObject> timeshiftRequests() {
        return copy(balancer.timeshifts);
    }

    private static <T> List<T> copy(List<T> list) {
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    // ---- plumbing ----

    private static void route(HttpServer server, String path, HttpHandler handler) {
        server.createContext(path, Web.logged(handler));
    }

    private static SSLContext sslContext(Path keystore, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /**
     * The config of DB manager mode: the array layout (version 2) that this mode needs, with one
     * app-params entry that names the DB manager's address and holds what config(false) gives.
     */
    static JsonObject dbmConfig() {
        JsonObject app = config(false);
        app.addProperty("name", "dbm");
        JsonArray managers = new JsonArray();
        managers.add(Web.obj("ip", HOST, "port", DBM_PORT));
        app.add("dbManager", managers);
        JsonObject cfg = config(false);
        cfg.addProperty("version", 2);
        cfg.addProperty("dbManager", true);
        JsonArray apps = new JsonArray();
        apps.add(app);
        cfg.add("appParams", apps);
        return cfg;
    }

    /** The config of account-number mode: what config(false) gives, with the devices identified by the account number. */
    static JsonObject accountConfig() {
        JsonObject cfg = config(false);
        cfg.getAsJsonObject("UIStructure").addProperty("deviceIdentification", "accountNumber");
        return cfg;
    }

    /** The app's config (version 3: the top level is the app's parameters); silkId makes SilkID the log-in. */
    static JsonObject config(boolean silkId) {
        JsonObject ott = Web.obj("aquaIp", HOST, "aquaPortBase", 8490, "aquaPortCount", 1, "connectionsCount", 1);
        return Web.obj("version", 3, "debug", false, "dbManager", false,
                "middlewareUrl", BASE + "mw", "statisticsUrl", BASE + "stat",
                "DISABLE_SILK_ID", !silkId, "SILK_ID", BASE + "silkid/", "SILK_LINK", BASE + "l/",
                "AMEDIA_ENABLE", true,
                "CHANNEL_CATEGORY_URL", BASE + "categories", "CHAN_LOGO_URL", BASE + "img/logo/",
                "posterUrl", BASE + "img/poster/", "bannerUrl", BASE + "img/banner/",
                "mediaUrl", BASE + "media/", "vodPixUrl", BASE + "media/", "wvUrl", BASE + "wv",
                "searchUrl", BASE + "search?q=", "VOD_DETAILS_URL", BASE + "details/",
                "userDataUrl", BASE + "ud/", "profileUrl", BASE + "profile", "appUpdateUrl", BASE + "update",
                "REMOTE_LOGIN_URL", "https://" + HOST + ":" + HTTPS_PORT + "/",
                "silkCastProxyUrl", "ws://" + HOST + ":" + WS_PORT + "/", "silkCastQrUrl", BASE + "cast/",
                "loadBalancerUrl", BASE + "lb/", "balancerLive", "aquas/live2",
                "GET_EPG_DAYS_AGO", 3, "GET_EPG_DAYS_AFTER", 1,
                "clientLibParams", Web.obj("ott", ott),
                "sessionParams", Web.obj("player_id", "JNI_4", "device_type", "Android"),
                "UIStructure", Web.obj("deviceIdentification", "user", "guestAllowed", true, "trickPlay", true,
                        "timeshift", true, "bookmark", true, "multiAudio", true, "pixEnabled", true, "pixPreviewEnabled", true));
    }
}
