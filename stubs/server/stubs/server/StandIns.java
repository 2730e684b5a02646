// Stand-ins for every server the app talks to, on 127.0.0.1, with their content from
// stubs/data.json. HTTP :8480 serves the config (/config.json, /config-silkid.json with SilkID as
// the log-in), the middleware (/mw, Middleware), statistics (/stat), channel categories, search and
// VOD details (Catalogue), the user-data API (/ud/, UserDataApi), the Aqua load balancer (/lb/,
// Balancer), images, VOD media and the licence server (Media), SilkID and its short links (Login),
// the profile pages and the test-side confirmation of remote-login codes. HTTPS :8443 serves remote
// login (Login), with the certificate the build makes. WebSocket :8481 is the SilkCast proxy
// (CastProxy). Port 8482 stays free. Tests call start() and stop() and read back what the servers
// recorded; the start command runs main, which serves until killed.
//   system properties: stubs.data (default stubs/data.json), stubs.keystore (PKCS12 keystore
//   with the HTTPS key; default target/stubs/stand-ins.p12; HTTPS is off without it),
//   stubs.keystore.password (default stand-ins), stubs.verbose (log requests; default on in main).
package stubs.server;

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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIns {
    public static final String HOST = "127.0.0.1";
    public static final int HTTP_PORT = 8480, WS_PORT = 8481, HTTPS_PORT = 8443;
    /** The HTTP stand-ins' base URL, ending with "/". */
    public static final String BASE = "http://" + HOST + ":" + HTTP_PORT + "/";
    static volatile boolean verbose = Boolean.getBoolean("stubs.verbose");

    private static HttpServer http;
    private static HttpsServer https;
    private static CastProxy cast;
    private static ExecutorService pool;
    private static Middleware mw;
    private static Media media;
    private static Balancer balancer;
    private static Login login;
    private static UserDataApi userData;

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
        Data data = new Data(dataFile);
        mw = new Middleware(data);
        media = new Media(data, mw);
        balancer = new Balancer(data);
        login = new Login(mw);
        userData = new UserDataApi(data, mw);
        Catalogue catalogue = new Catalogue(data);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-ins");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 64);
        http.setExecutor(pool);
        route(http, "/config.json", ex -> Web.json(ex, 200, config(false)));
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
        route(http, "/profile", ex -> Web.text(ex, 200, "text/html; charset=utf-8",
                Login.page("Profile", "<p>The profile site's stand-in: " + Web.html(ex.getRequestURI().getPath()) + "</p>")));
        route(http, "/cast/", ex -> Web.text(ex, 200, "text/html; charset=utf-8", Login.page("SilkCast",
                "<p>Pair a phone with token " + Web.html(ex.getRequestURI().getPath().substring(6)) + ": stubs.server.Phone &lt;token&gt;</p>")));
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
        cast = new CastProxy(WS_PORT);
        cast.start();
    }

    public static synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        if (https != null) https.stop(0);
        try {
            cast.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        pool.shutdownNow();
        http = null;
        https = null;
        cast = null;
    }

    public static void main(String[] args) throws Exception {
        if (System.getProperty("stubs.verbose") == null) verbose = true;
        start();
        System.out.println("stand-ins: config at " + BASE + "config.json (SilkID: " + BASE + "config-silkid.json), "
                + "remote login " + (https != null ? "on https://" + HOST + ":" + HTTPS_PORT + "/" : "off")
                + ", SilkCast ws://" + HOST + ":" + WS_PORT + "/");
        Thread.currentThread().join();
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
                "userDataUrl", BASE + "ud/", "profileUrl", BASE + "profile",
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
