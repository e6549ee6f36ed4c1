/*
 * Stand-in for the AI SDK's translation servers (com.vivo.aisdk.nmt): text translation (a form
 * with the lines joined by newlines, translated by standin.Translator) and image translation (the
 * posted image is read by standin.Tesseract, each text line translated; the multipart reply holds
 * the lines (each ending in its line break) with their frames, the image with the translations
 * drawn over the lines, and an overlay holding only the drawn translations; a menu's dishes get the
 * address of a picture of the dish, which /fy/dish draws: a plate with the dish's name). Not the
 * real services: answers are computed from each request. Text replies use the SDK's JSON envelope
 * {"code": 0 | 20000 bad input, "data"}; image replies carry the code as their first part.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TranslationEndpoints {
    private TranslationEndpoints() {
    }

    static void register() {
        StandInServer.route("/translation/query", TranslationEndpoints::text);
        StandInServer.route("/fy/img", TranslationEndpoints::image);
        StandInServer.route("/fy/dish", TranslationEndpoints::dish);
    }

    private static void text(HttpExchange ex) throws IOException {
        Map<String, String> form = StandInServer.params(new String(StandInServer.body(ex), StandardCharsets.UTF_8));
        String text = form.get("text");
        String from = form.get("from");
        String to = form.get("to");
        try {
            JSONObject reply = new JSONObject().put("requestId", form.getOrDefault("requestId", ""));
            if (text == null || from == null || to == null) {
                reply.put("code", 20000).put("msg", "text, from and to are needed");
            } else {
                StringBuilder out = new StringBuilder();
                for (String line : text.split("\n")) {
                    out.append(out.length() == 0 ? "" : "\n").append(Translator.translate(line, from, to));
                }
                reply.put("code", 0).put("data", new JSONObject().put("from", from).put("to", to)
                        .put("translation", out.toString()));
            }
            StandInServer.json(ex, reply.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void image(HttpExchange ex) throws IOException {
        Map<String, String> q = StandInServer.query(ex);
        byte[] body = StandInServer.body(ex);
        BufferedImage picture = ImageIO.read(new ByteArrayInputStream(body));
        String from = q.get("from");
        String to = q.get("to");
        String requestId = q.getOrDefault("requestId", "");
        if (picture == null || !AiCloudEndpoints.md5(body).equals(q.get("token"))
                || from == null || "null".equals(from) || to == null || "null".equals(to)) {
            reply(ex, "20000", requestId, null, null, null);
            return;
        }
        boolean menu = "menuTranslateOcr".equals(q.get("service"));
        try {
            List<AiCloudEndpoints.Line> lines = AiCloudEndpoints.lines(body);
            BufferedImage translated = new BufferedImage(picture.getWidth(), picture.getHeight(), BufferedImage.TYPE_INT_RGB);
            BufferedImage overlay = new BufferedImage(picture.getWidth(), picture.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D onImage = translated.createGraphics();
            onImage.drawImage(picture, 0, 0, null);
            Graphics2D onOverlay = overlay.createGraphics();
            JSONArray result = new JSONArray();
            for (AiCloudEndpoints.Line l : lines) {
                String content = l.text.toString();
                String translation = Translator.translate(content, from, to);
                JSONObject entry = new JSONObject().put("content", content + "\n")
                        .put("trans_content", translation + "\n")
                        .put("frame", new JSONArray().put(l.left + "," + l.top).put(l.right + "," + l.top)
                                .put(l.right + "," + l.bottom).put(l.left + "," + l.bottom))
                        .put("text_height", l.bottom - l.top);
                if (menu) {
                    // a dish is a line with a name: what is left without prices and marks
                    String name = content.replaceAll("[\\d\\p{Punct}$€¥£]+", " ").trim().replaceAll("\\s+", " ");
                    String dishPicture = StandInServer.base(ex) + "/fy/dish?name="
                            + URLEncoder.encode(name, StandardCharsets.UTF_8);
                    entry.put("dish_flag", name.length() > 1).put("clean_dish_name", name)
                            .put("clean_dish_tran", name.isEmpty() ? "" : Translator.translate(name, from, to))
                            .put("dish_urls", new JSONArray().put(dishPicture))
                            .put("thumbnail_urls", new JSONArray().put(dishPicture + "&size=small"));
                }
                result.put(entry);
                draw(onImage, l, translation);
                draw(onOverlay, l, translation);
            }
            onImage.dispose();
            onOverlay.dispose();
            JSONObject text = new JSONObject().put("errorCode", 0).put("msg", lines.isEmpty() ? "no text" : "ok")
                    .put("from", from).put("to", to).put("result", result);
            reply(ex, "0", requestId, text.toString(), encode(translated, "jpg"), encode(overlay, "png"));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** A dish's picture: a white plate on a beige table, the dish's name written on the plate. */
    private static void dish(HttpExchange ex) throws IOException {
        Map<String, String> q = StandInServer.query(ex);
        int width = "small".equals(q.get("size")) ? 160 : 480;
        BufferedImage picture = new BufferedImage(width, width * 3 / 4, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(new Color(0xE8D5B0));
        g.fillRect(0, 0, width, width * 3 / 4);
        g.setColor(Color.WHITE);
        g.fillOval(width / 8, width / 16, width * 3 / 4, width * 5 / 8);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, width / 12));
        g.drawString(q.getOrDefault("name", ""), width / 5, width * 3 / 8);
        g.dispose();
        StandInServer.reply(ex, 200, "image/png", encode(picture, "png"));
    }

    /** Covers the line with a white box and writes the translation in it, as high as the line. */
    private static void draw(Graphics2D g, AiCloudEndpoints.Line l, String translation) {
        g.setColor(Color.WHITE);
        g.fillRect(l.left, l.top, l.right - l.left, l.bottom - l.top);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(8, (l.bottom - l.top) * 4 / 5)));
        g.drawString(translation, l.left, l.bottom - (l.bottom - l.top) / 8);
    }

    static byte[] encode(BufferedImage image, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /** The multipart reply: code and requestId, then (when given) text, img and imgOverlay. */
    private static void reply(HttpExchange ex, String code, String requestId, String text, byte[] img,
                              byte[] overlay) throws IOException {
        String boundary = UUID.randomUUID().toString();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        part(out, boundary, "code", "text/plain", null, code.getBytes(StandardCharsets.UTF_8));
        part(out, boundary, "requestId", "text/plain", null, requestId.getBytes(StandardCharsets.UTF_8));
        if (text != null) {
            part(out, boundary, "text", "application/json", null, text.getBytes(StandardCharsets.UTF_8));
            part(out, boundary, "img", "image/jpeg", "img.jpg", img);
            part(out, boundary, "imgOverlay", "image/png", "overlay.png", overlay);
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
        StandInServer.reply(ex, 200, "multipart/mixed; boundary=" + boundary, out.toByteArray());
    }

    private static void part(ByteArrayOutputStream out, String boundary, String name, String type, String file,
                             byte[] data) throws IOException {
        String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
                + (file == null ? "" : "; filename=\"" + file + "\"") + "\r\nContent-Type: " + type + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(data);
        out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
    }
}
