/*
 * Stand-in for the vendor's app version server (the upgrade SDK's version query and package
 * download). Not the real service: it holds the versions published on it (publish, as a release
 * is uploaded; none at start) and answers each query by comparing the newest published version
 * of the asked package with the installed version the request names.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ShellEndpoints {
    /** package -> its newest published release. */
    private static final Map<String, Release> RELEASES = new HashMap<>();

    private ShellEndpoints() {
    }

    private static final class Release {
        final int vercode;
        final String vername;
        final byte[] apk;

        Release(int vercode, String vername, byte[] apk) {
            this.vercode = vercode;
            this.vername = vername;
            this.apk = apk;
        }
    }

    static void register() {
        StandInServer.route("/upgrade/query", ShellEndpoints::query);
        StandInServer.route("/upgrade/apk", ShellEndpoints::apk);
    }

    /** Publishes a release of a package; its package file is a zip naming the version. */
    public static synchronized void publish(String pkg, int vercode, String vername) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write((pkg + " " + vername + " (" + vercode + ")\n").getBytes(StandardCharsets.UTF_8));
        }
        RELEASES.put(pkg, new Release(vercode, vername, bytes.toByteArray()));
    }

    private static synchronized Release release(String pkg) {
        return RELEASES.get(pkg);
    }

    private static void query(HttpExchange exchange) throws IOException {
        Map<String, String> q = StandInServer.query(exchange);
        int installed = Integer.parseInt(q.getOrDefault("vercode", "0"));
        Release newest = release(q.get("pkg"));
        boolean newer = newest != null && newest.vercode > installed;
        JsonObject answer = new JsonObject();
        answer.addProperty("vercode", newest == null ? installed : newest.vercode);
        answer.addProperty("vername", newest == null ? q.getOrDefault("vername", "") : newest.vername);
        answer.addProperty("size", newer ? newest.apk.length : 0);
        answer.addProperty("needUpdate", newer);
        StandInServer.json(exchange, answer.toString());
    }

    private static void apk(HttpExchange exchange) throws IOException {
        Map<String, String> q = StandInServer.query(exchange);
        Release newest = release(q.get("pkg"));
        if (newest == null || !String.valueOf(newest.vercode).equals(q.get("vercode"))) {
            StandInServer.reply(exchange, 404, "text/plain", "no such package".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StandInServer.reply(exchange, 200, "application/vnd.android.package-archive", newest.apk);
    }
}
