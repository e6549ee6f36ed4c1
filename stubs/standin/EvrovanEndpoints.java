/*
 * Stand-in for the translation engines' servers (com.evrovan): photo and AR OCR (hands the posted
 * picture to standin.Tesseract and answers one entry per text line, with its frame, text colour
 * and a text-free background), text translation (standin.Translator), exchange rates (from the
 * data file exchange_rates.tsv beside this file), text to speech (espeak-ng makes a WAV of the
 * text), speech recognition (Debian's pocketsphinx on the posted WAV, English model) and the
 * certificate server, which always refuses.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * Every route binds on StandInServer. OCR reuses AiCloudEndpoints.lines for the tesseract words,
 * then colours() picks each line's background as the commonest border colour and its text colour
 * as the pixel farthest from it, and plain() paints the wiped box. Speech goes through run(),
 * which starts espeak-ng or pocketsphinx, discards their error output and fails with an
 * IOException on a nonzero exit.
 */
final class EvrovanEndpoints {
    private static final String RATES = "stubs/standin/exchange_rates.tsv";

    private EvrovanEndpoints() {
    }

    static void register() {
        StandInServer.route("/reventondc/ocr/json", EvrovanEndpoints::ocr);
        StandInServer.route("/reventondc/partner/ocr/json", EvrovanEndpoints::ocr);
        StandInServer.route("/reventondc/multiLangTranslate", exchange -> {
            Map<String, String> form = StandInServer.params(new String(StandInServer.body(exchange), StandardCharsets.UTF_8));
            String text = form.getOrDefault("text", "");
            StandInServer.json(exchange, "{\"from\":" + JSONObject.quote(form.get("from")) + ",\"to\":" + JSONObject.quote(form.get("to"))
                    + ",\"text\":" + JSONObject.quote(text) + ",\"orig_text\":" + JSONObject.quote(text)
                    + ",\"dit\":" + JSONObject.quote(Translator.translate(text, form.get("from"), form.get("to"))) + "}");
        });
        StandInServer.route("/reventondc/getsdkExcRate.jws", exchange -> {
            StringBuilder rates = new StringBuilder();
            for (String line : Files.readAllLines(new File(RATES).toPath(), StandardCharsets.UTF_8)) {
                String[] cell = line.split("\t");
                if (cell.length == 2 && !line.startsWith("#")) {
                    rates.append(rates.length() == 0 ? "" : ",").append("{\"name\":").append(JSONObject.quote(cell[0]))
                            .append(",\"value\":").append(Double.parseDouble(cell[1])).append('}');
                }
            }
            StandInServer.json(exchange, "{\"huilv\":[" + rates + "]}");
        });
        StandInServer.route("/reventondc/synthesis", EvrovanEndpoints::speak);
        StandInServer.route("/reventondc/api/speech", EvrovanEndpoints::recognize);
        StandInServer.route("/reventondc/sdkauth", exchange -> {
            StandInServer.body(exchange);
            StandInServer.reply(exchange, 403, "text/plain", "certificate refused".getBytes(StandardCharsets.UTF_8));
        });
    }

    /** One result per text line: content, frame (LT, RT, RB, LB), colour "B,G,R", background, height. */
    private static void ocr(HttpExchange exchange) throws IOException {
        long start = System.currentTimeMillis();
        Map<String, byte[]> parts = StandInServer.multipart(exchange);
        byte[] picture = parts.get("pic");
        if (picture == null) {
            StandInServer.reply(exchange, 400, "text/plain", "no pic".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
        List<AiCloudEndpoints.Line> lines;
        try {
            lines = AiCloudEndpoints.lines(picture);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        StringBuilder result = new StringBuilder();
        for (AiCloudEndpoints.Line line : lines) {
            int left = line.left, top = line.top, right = line.right, bottom = line.bottom;
            String content = line.text.toString();
            if (content.isEmpty() || right <= left || bottom <= top) {
                continue;
            }
            int[] colours = colours(image, left, top, right, bottom);
            result.append(result.length() == 0 ? "" : ",")
                    .append("{\"content\":").append(JSONObject.quote(content))
                    .append(",\"frame\":[\"").append(left).append(',').append(top).append("\",\"").append(right).append(',')
                    .append(top).append("\",\"").append(right).append(',').append(bottom).append("\",\"").append(left)
                    .append(',').append(bottom).append("\"]")
                    .append(",\"textcolor\":\"").append(colours[1] & 0xFF).append(',').append(colours[1] >> 8 & 0xFF)
                    .append(',').append(colours[1] >> 16 & 0xFF).append('"')
                    .append(",\"prob\":\"").append(String.format(Locale.ROOT, "%.3f", wordShare(content))).append('"')
                    .append(",\"background\":\"").append(plain(colours[0], right - left, bottom - top)).append('"')
                    .append(",\"text_height\":").append(bottom - top).append('}');
        }
        String lang = new String(parts.getOrDefault("lang", new byte[0]), StandardCharsets.UTF_8);
        StandInServer.json(exchange, "{\"lang\":" + JSONObject.quote(lang) + ",\"ocr_time\":\"" + (System.currentTimeMillis() - start)
                + "\",\"direction\":0,\"success\":" + (result.length() > 0 ? 1 : 0) + ",\"result\":[" + result + "]}");
    }

    /** Background colour (the commonest on the box's border) and text colour (the pixel farthest from it), as RGB. */
    private static int[] colours(BufferedImage image, int left, int top, int right, int bottom) {
        right = Math.min(right, image.getWidth()) - 1;
        bottom = Math.min(bottom, image.getHeight()) - 1;
        Map<Integer, Integer> border = new LinkedHashMap<>();
        for (int x = left; x <= right; x++) {
            for (int y : new int[]{top, bottom}) {
                border.merge(image.getRGB(x, y) & 0xFFFFFF, 1, Integer::sum);
            }
        }
        int background = 0xFFFFFF;
        for (Map.Entry<Integer, Integer> e : border.entrySet()) {
            background = e.getValue() > border.getOrDefault(background, 0) ? e.getKey() : background;
        }
        int text = background;
        int farthest = -1;
        for (int x = left; x <= right; x++) {
            for (int y = top; y <= bottom; y++) {
                int c = image.getRGB(x, y);
                int d = Math.abs((c >> 16 & 0xFF) - (background >> 16 & 0xFF))
                        + Math.abs((c >> 8 & 0xFF) - (background >> 8 & 0xFF)) + Math.abs((c & 0xFF) - (background & 0xFF));
                if (d > farthest) {
                    farthest = d;
                    text = c & 0xFFFFFF;
                }
            }
        }
        return new int[]{background, text};
    }

    /** Share of letters and digits among the line's non-space characters, as a plain confidence. */
    private static double wordShare(String content) {
        int all = 0, letters = 0;
        for (char c : content.toCharArray()) {
            if (!Character.isWhitespace(c)) {
                all++;
                letters += Character.isLetterOrDigit(c) ? 1 : 0;
            }
        }
        return all == 0 ? 0 : (double) letters / all;
    }

    /** A base64 PNG of the box filled with the background colour: the line with its text wiped. */
    private static String plain(int rgb, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    /** WAV speech of the query's text with espeak-ng, in the voice of its language, at its speed (1-5). */
    private static void speak(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandInServer.query(exchange);
        String text = query.getOrDefault("text", "").trim();
        if (text.isEmpty()) {
            StandInServer.reply(exchange, 400, "text/plain", "no text".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lang = query.getOrDefault("lang", "en").toLowerCase(Locale.ROOT);
        String voice = lang.startsWith("zh") ? "cmn" : lang.startsWith("ja") ? "ja" : lang.startsWith("ko") ? "ko" : "en-us";
        // The speed is clamped to 1..5 and becomes espeak-ng's words-per-minute rate 80 + 30 ×
        // speed, so the default 3 gives 170 and 9 gives 230. A value that is not a number throws
        // before any audio is made.
        int speed = Math.max(1, Math.min(5, Integer.parseInt(query.getOrDefault("speed", "3"))));
        File wav = File.createTempFile("tts", ".wav");
        try {
            run("espeak-ng", "-v", voice, "-s", String.valueOf(80 + 30 * speed), "-w", wav.getPath(), text);
            StandInServer.reply(exchange, 200, "audio/wav", Files.readAllBytes(wav.toPath()));
        } finally {
            wav.delete();
        }
    }

    /** Recognises the posted WAV (resampled to 16 kHz mono) with pocketsphinx; English only. */
    private static void recognize(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandInServer.query(exchange);
        byte[] body = StandInServer.body(exchange);
        String segid = query.getOrDefault("segid", "0");
        if (!query.getOrDefault("language", "").toLowerCase(Locale.ROOT).startsWith("en")) {
            StandInServer.json(exchange, "{\"status\":1004,\"DisplayText\":\"\",\"segid\":" + Long.parseLong(segid) + "}");
            return;
        }
        if (body.length < 44 || !"RIFF".equals(new String(body, 0, 4, StandardCharsets.US_ASCII))) {
            StandInServer.reply(exchange, 400, "text/plain", "not a wav".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File wav = File.createTempFile("speech", ".wav");
        try {
            Files.write(wav.toPath(), to16k(body));
            String text = run("pocketsphinx_continuous", "-infile", wav.getPath(), "-logfn", "/dev/null").trim();
            StandInServer.json(exchange, "{\"status\":0,\"DisplayText\":" + JSONObject.quote(text) + ",\"segid\":" + Long.parseLong(segid) + "}");
        } finally {
            wav.delete();
        }
    }

    /** 16-bit PCM WAV (any rate and channel count) to 16 kHz mono, by linear interpolation. */
    private static byte[] to16k(byte[] wav) {
        ByteBuffer in = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        int channels = in.getShort(22), rate = in.getInt(24);
        int pos = 12, dataStart = 44, dataLength = wav.length - 44;
        while (pos + 8 <= wav.length) {
            int size = in.getInt(pos + 4);
            if ("data".equals(new String(wav, pos, 4, StandardCharsets.US_ASCII))) {
                dataStart = pos + 8;
                dataLength = Math.min(size, wav.length - dataStart);
                break;
            }
            pos += 8 + size;
        }
        int frames = dataLength / (2 * channels);
        int outFrames = (int) ((long) frames * 16000 / rate);
        ByteBuffer out = ByteBuffer.allocate(44 + outFrames * 2).order(ByteOrder.LITTLE_ENDIAN);
        out.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + outFrames * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(outFrames * 2);
        for (int i = 0; i < outFrames; i++) {
            double at = (double) i * rate / 16000;
            int f = Math.min((int) at, frames - 1), next = Math.min(f + 1, frames - 1);
            double sample = in.getShort(dataStart + f * 2 * channels) * (1 - (at - f)) + in.getShort(dataStart + next * 2 * channels) * (at - f);
            out.putShort((short) Math.round(sample));
        }
        return out.array();
    }

    private static String run(String... command) throws IOException {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (process.waitFor() != 0) {
                throw new IOException(command[0] + " failed");
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return output;
    }
}
