/*
 * Stand-in for the AI cloud servers of the AI SDK (com.vivo.aisdk): OCR, picture analysis,
 * question search and correction, name cards, the image store and the resource server. Not the
 * real services: OCR hands the posted image to tesseract (standin.Tesseract); every other answer
 * is computed from the request (the image's text, size and colour, the query), and a product's
 * thumbnail is drawn here (its name on a tile). Replies use the SDK's JSON envelope
 * {"code": 0 | 20000 bad input, "requestId", "data"}.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each route that register() binds answers on StandInServer. Image routes go through image(),
 * which accepts a body only when its MD5 equals the token query parameter and ImageIO can decode
 * it, then wraps the Answer's data in the code-0 envelope. Every image answer reads its text
 * through lines(), which EvrovanEndpoints also uses. The store routes record into STORED, a static
 * map that outlives each request.
 */
public final class AiCloudEndpoints {
    /** Images the store received: imgId to the coordinates sent with it. */
    public static final Map<String, String> STORED = new ConcurrentHashMap<>();

    private static final Pattern SUM = Pattern.compile("(\\d+)\\s*([-+x×*/÷])\\s*(\\d+)\\s*=\\s*(\\d*)");
    private static final Pattern MAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    private static final Pattern WEB = Pattern.compile("(https?://|www\\.)\\S+");
    private static final Pattern PHONE = Pattern.compile("\\+?[\\d(][\\d ()./-]*\\d");

    private AiCloudEndpoints() {
    }

    /** One line of text in the image and the box around its words. */
    static final class Line {
        final StringBuilder text = new StringBuilder();
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right, bottom;
    }

    static void register() {
        StandInServer.route("/v2/picAnalysis/ocrContent.do", ex -> image(ex, (img, q) -> {
            JSONArray data = new JSONArray();
            for (Line l : lines(img)) {
                data.put(new JSONObject().put("words", l.text).put("location", new JSONObject()
                        .put("left", l.left).put("top", l.top).put("width", l.right - l.left).put("height", l.bottom - l.top)));
            }
            return data;
        }));
        StandInServer.route("/v2/picAnalysis/general.do", ex -> image(ex, (img, q) -> analyse(img, q, StandInServer.base(ex))));
        StandInServer.route("/content/general.do", ex -> image(ex, (img, q) -> analyse(img, q, StandInServer.base(ex))));
        StandInServer.route("/goods/thumbnail", AiCloudEndpoints::thumbnail);
        StandInServer.route("/v2/picAnalysis/question.do", ex -> image(ex, (img, q) -> {
            StringBuilder question = new StringBuilder();
            StringBuilder answer = new StringBuilder();
            for (Line l : lines(img)) {
                question.append(question.length() == 0 ? "" : "\n").append(l.text);
                Matcher m = SUM.matcher(l.text);
                if (m.find()) {
                    answer.append(m.group(1)).append(m.group(2)).append(m.group(3)).append('=').append(solve(m)).append('\n');
                }
            }
            JSONArray data = new JSONArray();
            if (question.length() > 0) {
                data.put(new JSONObject().put("typeId", 2003).put("questionContent", question)
                        .put("answerContent", answer.length() > 0 ? answer.toString().trim() : "No worked answer for: " + question)
                        .put("detailToH5", "https://question.example/search?q=" + question.length() + "-" + md5(img))
                        .put("questionPicList", new JSONArray()).put("answerPicList", new JSONArray()));
            }
            return data;
        }));
        StandInServer.route("/question/ocrCalc", ex -> image(ex, (img, q) -> {
            JSONArray areas = new JSONArray();
            for (Line l : lines(img)) {
                Matcher m = SUM.matcher(l.text);
                if (m.find() && !m.group(4).isEmpty()) {
                    boolean right = solve(m) == Long.parseLong(m.group(4));
                    areas.put(new JSONObject().put("expType", right ? 0 : 2)
                            .put("coordinate", new JSONArray().put(l.left).put(l.top).put(l.right).put(l.bottom)));
                }
            }
            // no sums found: no detail page to give
            return new JSONObject().put("expAreas", areas).put("rotateAngle", 0)
                    .putOpt("detailUrl", areas.length() == 0 ? null : "https://question.example/calc/" + md5(img));
        }));
        StandInServer.route("/img/bc", ex -> image(ex, (img, q) -> {
            JSONObject card = new JSONObject();
            String[] plain = {"person_name", "job_title", "company", "address"};
            int next = 0;
            for (Line l : lines(img)) {
                String text = l.text.toString();
                Matcher mail = MAIL.matcher(text);
                Matcher web = WEB.matcher(text);
                String key = mail.find() ? "e_mail" : web.find() ? "url"
                        : text.replaceAll("\\D", "").length() >= 7 ? "cell_phone" : next < plain.length ? plain[next++] : "remark";
                Matcher phone = PHONE.matcher(text);
                // the printed label ("Email", "Web", "Tel") is no part of the value
                card.accumulate(key, key.equals("e_mail") ? mail.group() : key.equals("url") ? web.group()
                        : key.equals("cell_phone") && phone.find() ? phone.group() : text);
            }
            List<String> keys = new ArrayList<>();
            card.keys().forEachRemaining(keys::add);
            for (String key : keys) {
                if (!(card.get(key) instanceof JSONArray)) {
                    card.put(key, new JSONArray().put(card.get(key)));
                }
            }
            return card.put("requestId", q.getOrDefault("requestId", ""));
        }));
        StandInServer.route("/picAnalysis/store", AiCloudEndpoints::store);
        StandInServer.route("/img/store", AiCloudEndpoints::store);
        StandInServer.route("/resource/", AiCloudEndpoints::resource);
    }

    /** The resource server: a medicine's page by its code, the medicine banner, other resources by id. */
    private static void resource(HttpExchange ex) throws IOException {
        Map<String, String> q = StandInServer.query(ex);
        String kind = ex.getRequestURI().getPath().substring("/resource/".length());
        String resId = q.get("resId");
        try {
            JSONObject reply = envelope(q, 0);
            if (kind.equals("medicineBanner")) {
                reply.put("bannerUrl", "https://medicine.example/banner?lang=" + q.getOrDefault("lang", ""));
            } else if (resId == null || resId.isEmpty()) {
                reply = envelope(q, 20000);
            } else {
                reply.put("data", "https://" + kind.toLowerCase() + ".example/item/" + resId.replaceAll("\\W", ""));
            }
            StandInServer.json(ex, reply.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Computes the data of an image request. */
    private interface Answer {
        Object data(byte[] image, Map<String, String> query) throws Exception;
    }

    /** Answers a request whose body is an image sent with its token (the MD5 of the body). */
    private static void image(HttpExchange ex, Answer answer) throws IOException {
        Map<String, String> q = StandInServer.query(ex);
        byte[] body = StandInServer.body(ex);
        try {
            boolean ok = md5(body).equals(q.get("token")) && ImageIO.read(new ByteArrayInputStream(body)) != null;
            StandInServer.json(ex, (ok ? envelope(q, 0).put("data", answer.data(body, q)) : envelope(q, 20000)).toString());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static JSONObject envelope(Map<String, String> q, int code) {
        try {
            return new JSONObject().put("code", code).put("requestId", q.getOrDefault("requestId", ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Picture analysis: a product card (classes 13 or 0) and a card of what the image shows; none
     * for an even image. The product's thumbnail is served from base, this server's address.
     */
    private static JSONArray analyse(byte[] img, Map<String, String> q, String base) throws Exception {
        List<String> classes = List.of(q.getOrDefault("classes", "0").split(","));
        BufferedImage picture = ImageIO.read(new ByteArrayInputStream(img));
        long r = 0, g = 0, b = 0;
        int darkest = 765, lightest = 0;
        for (int y = 0; y < picture.getHeight(); y += 4) {
            for (int x = 0; x < picture.getWidth(); x += 4) {
                int rgb = picture.getRGB(x, y);
                r += (rgb >> 16) & 255;
                g += (rgb >> 8) & 255;
                b += rgb & 255;
                int light = ((rgb >> 16) & 255) + ((rgb >> 8) & 255) + (rgb & 255);
                darkest = Math.min(darkest, light);
                lightest = Math.max(lightest, light);
            }
        }
        JSONArray data = new JSONArray();
        if (lightest - darkest < 48) {
            // an even image without anything in it: nothing to recognize
            return data;
        }
        String colour = r >= g && r >= b ? "red" : g >= b ? "green" : "blue";
        StringBuilder text = new StringBuilder();
        for (Line l : lines(img)) {
            text.append(text.length() == 0 ? "" : " ").append(l.text);
        }
        String name = text.length() > 0 ? text.toString() : colour + " object";
        String id = md5(img).substring(0, 12);
        if (classes.contains("13") || classes.contains("0")) {
            // The price is computed from the image and not looked up in any shop: one plus width
            // times height modulo 997, with the first hash character's code modulo 100 as cents.
            // For example, a 540x1170 image whose hash starts with 'a' (97) gives 1 + 631800 % 997
            // = 700, so the price is 700.97.
            String price = String.format("%d.%02d", 1 + picture.getWidth() * picture.getHeight() % 997, id.charAt(0) % 100);
            data.put(new JSONObject().put("typeId", "3001").put("position", 0).put("products", new JSONArray().put(new JSONObject()
                    .put("source", "jd").put("title", name).put("price", price).put("tag", colour)
                    .put("thumbnail", base + "/goods/thumbnail?name=" + URLEncoder.encode(name, StandardCharsets.UTF_8)
                            + "&tag=" + colour)
                    .put("detailToH5", "https://shop.example/item/" + id))));
        }
        if (!classes.contains("13")) {
            data.put(text.length() > 0
                    ? new JSONObject().put("typeId", 20).put("title", name).put("summary", name).put("url", "https://book.example/" + id)
                    : new JSONObject().put("typeId", colour.equals("green") ? 2002 : 2001).put("name", name)
                    .put("summary", picture.getWidth() + "x" + picture.getHeight() + ", mostly " + colour)
                    .put("detailUrl", "https://nature.example/" + id));
        }
        return data;
    }

    /** A product's thumbnail: its name, in lines that fit, on a tile of its colour (tag). */
    private static void thumbnail(HttpExchange ex) throws IOException {
        Map<String, String> q = StandInServer.query(ex);
        int size = 240;
        BufferedImage tile = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = tile.createGraphics();
        String tag = q.getOrDefault("tag", "");
        g.setColor(new Color(tag.equals("red") ? 0xF4B6B6 : tag.equals("green") ? 0xB9E0BB : 0xB8D4F4));
        g.fillRect(0, 0, size, size);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        FontMetrics metrics = g.getFontMetrics();
        int y = size / 4;
        String line = "";
        for (String word : q.getOrDefault("name", "").split("\\s+")) {
            if (!line.isEmpty() && metrics.stringWidth(line + " " + word) > size - 24) {
                g.drawString(line, 12, y);
                y += metrics.getHeight();
                line = word;
            } else {
                line = line.isEmpty() ? word : line + " " + word;
            }
        }
        g.drawString(line, 12, y);
        g.dispose();
        StandInServer.reply(ex, 200, "image/png", TranslationEndpoints.encode(tile, "png"));
    }

    /** The image store: keeps each multipart upload's imgId and coord. */
    private static void store(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = StandInServer.multipart(ex);
        Map<String, String> q = StandInServer.query(ex);
        if (!parts.containsKey("imgId") || !parts.containsKey("img")) {
            StandInServer.json(ex, envelope(q, 20000).toString());
            return;
        }
        String imgId = new String(parts.get("imgId"), StandardCharsets.UTF_8);
        STORED.put(imgId, new String(parts.getOrDefault("coord", new byte[0]), StandardCharsets.ISO_8859_1));
        try {
            StandInServer.json(ex, envelope(q, 0).put("data", new JSONObject().put("imgId", imgId)
                    .put("size", parts.get("img").length)).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    static List<Line> lines(byte[] image) throws Exception {
        List<Line> lines = new ArrayList<>();
        for (Tesseract.Word w : Tesseract.words(image)) {
            while (lines.size() <= w.line) {
                lines.add(new Line());
            }
            Line l = lines.get(w.line);
            l.text.append(l.text.length() == 0 ? "" : " ").append(w.text);
            l.left = Math.min(l.left, w.left);
            l.top = Math.min(l.top, w.top);
            l.right = Math.max(l.right, w.left + w.width);
            l.bottom = Math.max(l.bottom, w.top + w.height);
        }
        return lines;
    }

    private static long solve(Matcher m) {
        long a = Long.parseLong(m.group(1));
        long b = Long.parseLong(m.group(3));
        switch (m.group(2)) {
            case "+": return a + b;
            case "-": return a - b;
            case "/":
            case "÷": return b == 0 ? 0 : a / b;
            default: return a * b;
        }
    }

    static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
