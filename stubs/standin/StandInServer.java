/*
 * Stand-in for the servers the app and its SDKs call (AI cloud, translation, OCR, TTS, exchange
 * rate, rule file, express, update, IoT config, certificate server). Not the real services: one
 * small local HTTP server on 127.0.0.1 whose answers are computed from each request. The start
 * command and the tests start it; the project's HTTP code reaches it through the one setting
 * SETTING (a base URL that takes the place of the scheme, host and port of the real address).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.vivo.security.VivoSecurityCipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {
    /** The setting: base URL of this server, read by the project's HTTP code. */
    public static final String SETTING = "scanner.server";

    private static HttpServer server;

    private StandInServer() {
    }

    /** Starts the server once (on a free port) and points the setting at it; returns the base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setExecutor(Executors.newCachedThreadPool());
            // the AES key of the security SDK stand-in (VivoSecurityCipher), random for each run
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            System.setProperty(VivoSecurityCipher.KEY_SETTING, Base64.getEncoder().encodeToString(key));
            // each area's endpoints register themselves here
            IotEndpoints.register();
            EvrovanEndpoints.register();
            AiCloudEndpoints.register();
            QrEndpoints.register();
            TranslationEndpoints.register();
            ShellEndpoints.register();
            server.start();
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(SETTING, base);
        return base;
    }

    /** Adds an endpoint; an exception in the handler gives a 500 reply. */
    static void route(String path, HttpHandler handler) {
        server.createContext(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** Query (and url-encoded form body) parameters, decoded. */
    static Map<String, String> params(String encoded) {
        Map<String, String> map = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return map;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    static Map<String, String> query(HttpExchange exchange) {
        return params(exchange.getRequestURI().getRawQuery());
    }

    /** Parts of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = body(exchange);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        byte[] boundary = ("--" + type.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> marks = new ArrayList<>();
        for (int i = indexOf(body, boundary, 0); i >= 0; i = indexOf(body, boundary, i + boundary.length)) {
            marks.add(i);
        }
        for (int m = 0; m + 1 < marks.size(); m++) {
            int from = marks.get(m) + boundary.length + 2;
            int split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
            if (split < 0 || split > marks.get(m + 1)) {
                continue;
            }
            String headers = new String(body, from, split - from, StandardCharsets.UTF_8);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                byte[] content = new byte[marks.get(m + 1) - 2 - (split + 4)];
                System.arraycopy(body, split + 4, content, 0, content.length);
                parts.put(name, content);
            }
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static void reply(HttpExchange exchange, int status, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    /** This server's address as the client reached it. */
    static String base(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }

    static void json(HttpExchange exchange, String json) throws IOException {
        reply(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the server alone until killed (for trying the endpoints with curl). */
    public static void main(String[] args) throws Exception {
        System.out.println(start());
        Thread.currentThread().join();
    }
}
