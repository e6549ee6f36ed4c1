/*
 * Stand-in for the QR mode's servers: the express tracking server and the QR rule file server.
 * Not the real services. Express: the request's query comes encrypted (VivoSecurityCipher, as the
 * app's NetworkHelper sends it) and the answer goes back encrypted; the carrier comes from the
 * number's letters, the trace from its digits (a plain carrier: one step per stage reached), so
 * each answer is computed from the number asked for. Rule files: the server holds the rule files
 * published on it (publishRules, as an operator uploads one; none at start) and answers the
 * version query and the download from them.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.vivo.security.VivoSecurityCipher;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class QrEndpoints {
    /** letters a number starts with -> carrier name, source, contact number */
    private static final String[][] CARRIERS = {
            {"SF", "顺丰速运", "快递100", "95338"},
            {"JD", "京东物流", "京东", "950616"},
            {"YT", "圆通速递", "快递100", "95554"},
            {"ZT", "中通快递", "快递100", "95311"},
    };
    private static final String[] STAGES = {"已揽收", "运输中", "到达派件网点", "派送中", "已签收"};

    private static String rules;
    private static int rulesVersion;

    private QrEndpoints() {
    }

    static void register() {
        StandInServer.route("/search/express", QrEndpoints::express);
        StandInServer.route("/api/rulefile/v1/latest", QrEndpoints::latestRules);
        StandInServer.route("/api/rulefile/v1/file/", QrEndpoints::ruleFile);
    }

    /** Publishes a new rule file (the JSON text of codeRule.dat). */
    public static synchronized void publishRules(String json) {
        rules = json;
        rulesVersion++;
    }

    /** GET ?data=ENCRYPTED(mailNo=..&..) -> ENCRYPTED(tracking JSON). */
    private static void express(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = StandInServer.params(
                    VivoSecurityCipher.decrypt(StandInServer.query(exchange).getOrDefault("data", "")));
            String mailNo = query.getOrDefault("mailNo", "");
            String answer = VivoSecurityCipher.encrypt(track(mailNo).toString());
            StandInServer.reply(exchange, 200, "text/plain", answer.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            StandInServer.reply(exchange, 400, "text/plain", new byte[0]);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject track(String mailNo) throws JSONException {
        JSONObject bean = new JSONObject().put("mailNo", mailNo);
        if (!mailNo.matches("[A-Za-z]{0,3}\\d{8,20}")) {
            return bean.put("retCode", 1);
        }
        bean.put("retCode", 0).put("source", "快递100");
        for (String[] carrier : CARRIERS) {
            if (mailNo.toUpperCase(Locale.ROOT).startsWith(carrier[0])) {
                bean.put("cpName", carrier[1]).put("source", carrier[2]).put("contact", carrier[3]);
            }
        }
        int digitSum = 0;
        for (char c : mailNo.toCharArray()) {
            digitSum += Character.isDigit(c) ? c - '0' : 0;
        }
        int reached = digitSum % STAGES.length;
        if (reached == 0) {
            // not picked up yet: known number, no trace
            return bean;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long now = System.currentTimeMillis() / 60000 * 60000;
        JSONArray trace = new JSONArray();
        for (int i = 0; i < reached; i++) {
            String time = format.format(new Date(now - (reached - 1 - i) * 3 * 3600_000L));
            trace.put(new JSONObject().put("desc", STAGES[i]).put("time", time));
        }
        return bean.put("statusDesc", STAGES[reached - 1]).put("fullTraceDetail", trace)
                .put("lastUpdateTime", format.format(new Date(now)));
    }

    /** POST v=VERSION -> the latest rule file's version and link when it is newer, else no data. */
    private static void latestRules(HttpExchange exchange) throws IOException {
        int asked;
        try {
            asked = Integer.parseInt(StandInServer.params(
                    new String(StandInServer.body(exchange), StandardCharsets.UTF_8)).getOrDefault("v", "0"));
        } catch (NumberFormatException e) {
            asked = 0;
        }
        int version;
        synchronized (QrEndpoints.class) {
            version = rulesVersion;
        }
        try {
            JSONObject reply = new JSONObject().put("code", 0);
            if (version > asked) {
                reply.put("data", new JSONObject().put("version", String.valueOf(version))
                        .put("downloadLink", StandInServer.base(exchange)
                                + "/api/rulefile/v1/file/" + version));
            }
            StandInServer.json(exchange, reply.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** GET /api/rulefile/v1/file/VERSION -> that rule file, while it is the latest. */
    private static void ruleFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String held;
        synchronized (QrEndpoints.class) {
            held = path.endsWith("/" + rulesVersion) ? rules : null;
        }
        if (held == null) {
            StandInServer.reply(exchange, 404, "text/plain", new byte[0]);
        } else {
            StandInServer.reply(exchange, 200, "application/octet-stream", held.getBytes(StandardCharsets.UTF_8));
        }
    }
}
