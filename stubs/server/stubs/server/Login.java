// Part of the stand-in servers (see StandIns): replaces the sign-in services around the app's
// log-in screens. Remote login over HTTPS (REMOTE_LOGIN_URL: api/getcode/<sid>, api/checkcode/<code>
// with 304 while pending, and the page <code> that a phone opens from the QR code to confirm it);
// the SilkID sign-in page (SILK_ID + "<lang>/?session_id=..&frontend=tv|code"), after which
// m=session-check returns the key; the SILK_LINK short links (generate?url=).
package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Login {
    /** A remote-login code lives as long as the app polls it. */
    static final long CODE_LIFETIME_MS = 168000;
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private static final class Code {
        final String sid, secret;
        final long created = System.currentTimeMillis();
        volatile String key;

        Code(String sid, String secret) {
            this.sid = sid;
            this.secret = secret;
        }
    }

    private final Middleware mw;
    private final Map<String, Code> codes = new ConcurrentHashMap<>();
    private final Map<String, String> links = new ConcurrentHashMap<>();

    Login(Middleware mw) {
        this.mw = mw;
    }

    // ---- remote login (HTTPS) ----

    void remote(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String secret = ex.getRequestHeaders().getFirst("x-priletra-login-secret");
        if (path.startsWith("/api/getcode/") && "POST".equals(ex.getRequestMethod())) {
            Web.body(ex);
            String sid = path.substring("/api/getcode/".length());
            if (secret == null || secret.isEmpty()) {
                Web.json(ex, 400, Web.obj("error", "no secret"));
            } else if (mw.session(sid) == null) {
                Web.json(ex, 404, Web.obj("error", "unknown session"));
            } else {
                String code = Web.random(CODE_CHARS, 6);
                codes.put(code, new Code(sid, secret));
                Web.json(ex, 200, Web.obj("code", code));
            }
        } else if (path.startsWith("/api/checkcode/")) {
            String id = path.substring("/api/checkcode/".length());
            Code c = codes.get(id);
            if (c == null || !c.secret.equals(secret)) {
                Web.json(ex, 404, Web.obj("error", "unknown code"));
            } else if (c.key == null && expired(c)) {
                codes.remove(id);
                Web.json(ex, 410, Web.obj("error", "code expired"));
            } else if (c.key == null) {
                Web.send(ex, 304, null, null);
            } else {
                codes.remove(id);
                Web.json(ex, 200, Web.obj("key", c.key));
            }
        } else if (path.matches("/[A-Z0-9]+/?")) {
            String id = path.replace("/", "");
            String message = "Sign in to let the TV showing code " + id + " in.";
            if ("POST".equals(ex.getRequestMethod())) {
                Map<String, String> form = Web.form(Web.body(ex));
                int status = confirm(id, form.get("username"), form.get("password") == null ? "" : form.get("password"));
                if (status == 200) {
                    Web.text(ex, 200, "text/html; charset=utf-8", page("Done", "<p>The TV is signed in as " + Web.html(form.get("username")) + ".</p>"));
                    return;
                }
                message = status == 403 ? "Wrong user name or password." : status == 409 ? "Too many sessions, or the TV left."
                        : "This code is unknown or has expired.";
            }
            Web.text(ex, 200, "text/html; charset=utf-8", page("Remote login", "<p>" + message + "</p>" + form(path, "")));
        } else {
            Web.json(ex, 404, Web.obj("error", "not found"));
        }
    }

    private static boolean expired(Code c) {
        return System.currentTimeMillis() - c.created > CODE_LIFETIME_MS;
    }

    /**
     * Confirms a code as a signed-in phone would, logging the TV's session in as the user and
     * keeping a credentials key for checkcode. A null password means the phone's user is already
     * signed in. Returns 200, 404 (no such code), 410 (expired), 403 (wrong user or password) or
     * 409 (too many sessions, or the TV's session is gone).
     */
    int confirm(String code, String username, String password) {
        Code c = code == null ? null : codes.get(code);
        if (c == null || c.key != null) return 404;
        if (expired(c)) return 410;
        JsonObject user = password == null ? mw.user(username) : mw.checkPassword(username, password);
        if (user == null) return 403;
        Middleware.Session s = mw.session(c.sid);
        if (s == null) return 409;
        String key = mw.issueKey(user);
        if (mw.logIn(s, user, key) != 0) return 409;
        c.key = key;
        return 200;
    }

    /** POST /remote-login/confirm?code=&user=[&pwd=]: the phone's confirmation, for tests. */
    void confirmRequest(HttpExchange ex) throws IOException {
        Map<String, String> q = Web.query(ex);
        q.putAll(Web.form(Web.body(ex)));
        int status = confirm(q.get("code"), q.get("user"), q.get("pwd"));
        Web.json(ex, status, Web.obj("confirmed", status == 200, "status", status));
    }

    // ---- SilkID ----

    /** GET SILK_ID/<lang>/?session_id=&frontend=: the sign-in page; POST: signs in for the session. */
    void silkId(HttpExchange ex) throws IOException {
        Map<String, String> q = Web.query(ex);
        if ("POST".equals(ex.getRequestMethod())) q.putAll(Web.form(Web.body(ex)));
        String sid = q.get("session_id"), frontend = q.containsKey("frontend") ? q.get("frontend") : "tv";
        String action = ex.getRequestURI().getPath();
        Middleware.Session s = mw.session(sid);
        if (s == null) {
            Web.text(ex, 200, "text/html; charset=utf-8", page("SilkID", "<p>This sign-in link has expired.</p>"));
            return;
        }
        String hidden = "<input type=\"hidden\" name=\"session_id\" value=\"" + Web.html(sid) + "\">"
                + "<input type=\"hidden\" name=\"frontend\" value=\"" + Web.html(frontend) + "\">";
        if (!"POST".equals(ex.getRequestMethod())) {
            Web.text(ex, 200, "text/html; charset=utf-8", page("SilkID", "<p>Sign in with your SilkID.</p>" + form(action, hidden)));
            return;
        }
        JsonObject user = mw.checkPassword(q.get("username"), q.get("password"));
        if (user == null) {
            Web.text(ex, 200, "text/html; charset=utf-8", page("SilkID", "<p>Wrong user name or password.</p>" + form(action, hidden)));
            return;
        }
        String key = mw.issueKey(user);
        s.silkIdKey = key;
        String token = Web.randomHex(32);
        String script = !"tv".equals(frontend) ? "" : "<script>(function send(tries) {"
                // the app swaps parent.postMessage for its bridge once the page has loaded
                + "if (String(parent.postMessage).indexOf('[native code]') >= 0 && tries > 0) { setTimeout(function () { send(tries - 1); }, 200); return; }"
                + "parent.postMessage({type: 'done1', data: {key: '" + key + "', token: '" + token + "'}});"
                + "parent.postMessage({type: 'done', data: '" + token + "'});})(50);</script>";
        Web.text(ex, 200, "text/html; charset=utf-8", page("SilkID", "<p>Signed in as " + Web.html(Data.str(user, "username"))
                + ". Continue on your TV.</p>" + script));
    }

    /** GET SILK_LINK/generate?url=: a short link, as a quoted string; GET SILK_LINK/<id>: the redirect. */
    void link(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/l/", "");
        if ("generate".equals(path)) {
            String url = Web.query(ex).get("url");
            if (url == null || url.isEmpty()) {
                Web.json(ex, 400, Web.obj("error", "no url"));
                return;
            }
            String id = Web.random(CODE_CHARS, 8);
            links.put(id, url);
            Web.text(ex, 200, "application/json", "\"" + id + "\"");
            return;
        }
        String url = links.get(path);
        if (url == null) {
            Web.text(ex, 404, "text/plain", "unknown link");
            return;
        }
        ex.getResponseHeaders().set("Location", url);
        Web.send(ex, 302, null, null);
    }

    private static String form(String action, String hidden) {
        return "<form method=\"post\" action=\"" + Web.html(action) + "\">" + hidden
                + "<p><input id=\"username\" name=\"username\" placeholder=\"User name\" autofocus></p>"
                + "<p><input id=\"password\" name=\"password\" type=\"password\" placeholder=\"Password\"></p>"
                + "<p><button id=\"submit\" type=\"submit\">Sign in</button></p></form>"
                + "<script>var main = {message: function (m) {"
                + "if (m.type === 'focus') document.getElementById('username').focus(); }};"
                + "document.getElementById('submit').addEventListener('keydown', function (e) {"
                + "if (e.key === 'ArrowDown') parent.postMessage({type: 'keydown', data: 'ArrowDown'}); });"
                + "document.addEventListener('keydown', function (e) { if (e.key === 'Escape') parent.postMessage({type: 'back'}); });</script>";
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Web.html(title) + "</title></head>"
                + "<body style=\"font-family: sans-serif\"><h1>" + Web.html(title) + "</h1>" + body + "</body></html>";
    }
}
