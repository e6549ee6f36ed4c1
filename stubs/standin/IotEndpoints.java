/*
 * Stand-in for the IoT device server: scan config files (config query and download), the product
 * catalog and product type images. Not the real service: it holds the config files published on
 * it (publish, as an operator uploads one; none at start) and computes each answer from the
 * request and those files.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class IotEndpoints {
    /** type -> the latest published file of that type. */
    private static final Map<String, Published> FILES = new LinkedHashMap<>();

    private IotEndpoints() {
    }

    private static final class Published {
        final String fileName;
        final byte[] content;
        final int version;

        Published(String fileName, byte[] content, int version) {
            this.fileName = fileName;
            this.content = content;
            this.version = version;
        }
    }

    static void register() {
        StandInServer.route("/iot/v1/config/query", IotEndpoints::config);
        StandInServer.route("/iot/file/", IotEndpoints::file);
        StandInServer.route("/iot/v1/products/query", IotEndpoints::products);
        StandInServer.route("/iot/v1/productType/query", IotEndpoints::productType);
        StandInServer.route("/connect", SsdpDevice::probe);
    }

    /** Publishes a new version of the config file of one type (wifi, ble, lan, qrcode, products). */
    public static synchronized void publish(String type, String fileName, byte[] content) {
        Published last = FILES.get(type);
        FILES.put(type, new Published(fileName, content, last == null ? 1 : last.version + 1));
    }

    private static JsonObject request(HttpExchange exchange) throws IOException {
        return new Gson().fromJson(new String(StandInServer.body(exchange), StandardCharsets.UTF_8),
                JsonObject.class);
    }

    /** {type, version, imei, ...} -> the latest file of that type, or code 404 when none is held. */
    private static void config(HttpExchange exchange) throws IOException {
        String type = request(exchange).get("type").getAsString();
        JsonObject reply = new JsonObject();
        Published file;
        synchronized (IotEndpoints.class) {
            file = FILES.get(type);
        }
        if (file == null) {
            reply.addProperty("code", 404);
            reply.addProperty("msg", "no config of type " + type);
        } else {
            JsonObject data = new JsonObject();
            data.addProperty("type", type);
            data.addProperty("version", file.version);
            data.addProperty("fileName", file.fileName);
            data.addProperty("url", StandInServer.base(exchange) + "/iot/file/" + type);
            data.addProperty("md5", AiCloudEndpoints.md5(file.content));
            reply.addProperty("code", 200);
            reply.add("data", data);
        }
        StandInServer.json(exchange, reply.toString());
    }

    /** GET /iot/file/TYPE -> the bytes of the latest file of that type. */
    private static void file(HttpExchange exchange) throws IOException {
        Published file;
        synchronized (IotEndpoints.class) {
            file = FILES.get(exchange.getRequestURI().getPath().substring("/iot/file/".length()));
        }
        if (file == null) {
            StandInServer.reply(exchange, 404, "text/plain", new byte[0]);
        } else {
            StandInServer.reply(exchange, 200, "application/octet-stream", file.content);
        }
    }

    /**
     * The product catalog: one category per main product of the published product code file
     * (type "products"), each listing the vendor ids that make it; empty while none is published.
     */
    private static void products(HttpExchange exchange) throws IOException {
        JsonArray types = new JsonArray();
        JsonArray categories = new JsonArray();
        Published file;
        synchronized (IotEndpoints.class) {
            file = FILES.get("products");
        }
        if (file != null) {
            JsonObject codes = new Gson().fromJson(new String(file.content, StandardCharsets.UTF_8),
                    JsonObject.class);
            for (JsonElement vendor : codes.getAsJsonArray("data")) {
                for (JsonElement product : vendor.getAsJsonObject().getAsJsonArray("products")) {
                    long mainCode = product.getAsJsonObject().get("mainCode").getAsLong();
                    JsonObject type = new JsonObject();
                    type.addProperty("typeRefId", mainCode);
                    type.addProperty("manufacturerId", vendor.getAsJsonObject().get("vendorId").getAsString());
                    types.add(type);
                    JsonObject category = new JsonObject();
                    category.addProperty("typeRefId", mainCode);
                    category.addProperty("typeName", product.getAsJsonObject().get("mainName").getAsString());
                    category.addProperty("typeImageUrl", StandInServer.base(exchange) + "/iot/img/" + mainCode + ".png");
                    categories.add(category);
                }
            }
        }
        JsonObject group = new JsonObject();
        group.add("all", types);
        JsonObject data = new JsonObject();
        data.add("devices", group);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.add("data", data);
        reply.add("otherData", categories);
        StandInServer.json(exchange, reply.toString());
    }

    /** {typeId, manufacturerId} -> the image URL of that vendor's product type. */
    private static void productType(HttpExchange exchange) throws IOException {
        JsonObject request = request(exchange);
        long typeId = request.get("typeId").getAsLong();
        JsonObject reply = new JsonObject();
        reply.addProperty("code", typeId > 0 ? 200 : 400);
        JsonObject data = new JsonObject();
        data.addProperty("imageUrl", StandInServer.base(exchange) + "/iot/img/"
                + request.get("manufacturerId").getAsString() + "/" + typeId + ".png");
        reply.add("data", data);
        StandInServer.json(exchange, reply.toString());
    }
}
