// Part of the stand-in servers (see StandIns): replaces the operator's app update server at the
// config's appUpdateUrl. GET ?macaddress=&ver= answers {code, message, data: {update, force, apkurl}}:
// an update when the app's version is not that of the release in stubs/data.json ({version,
// force}); apk/<version>.apk is the release's package, a zip archive (as an APK is) that names its
// version.
package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Updates {
    private final Data data;

    Updates(Data data) {
        this.data = data;
    }

    void check(HttpExchange ex) throws IOException {
        String version = Data.str(data.release, "version");
        JsonObject answer = version.equals(Web.query(ex).get("ver")) ? Web.obj("update", false)
                : Web.obj("update", true, "force", data.release.get("force").getAsBoolean(), "apkurl", StandIns.BASE + "apk/" + version + ".apk");
        Web.json(ex, 200, Web.reply(0, "", answer));
    }

    void apk(HttpExchange ex) throws IOException {
        String version = Data.str(data.release, "version");
        if (!ex.getRequestURI().getPath().equals("/apk/" + version + ".apk")) {
            Web.text(ex, 404, "text/plain", "No such package");
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version"));
            zip.write(version.getBytes(StandardCharsets.UTF_8));
        }
        Web.send(ex, 200, "application/vnd.android.package-archive", bytes.toByteArray());
    }
}
