/*
 * Stand-in for the on-device AI service (the app com.vivo.aiservice, not available here): a plain
 * bound service answering the AIDL calls of the AI SDK. Image recognition: "mdl" gives the region
 * of the page in the image (the box of its light, paper-coloured pixels, as fractions left, top,
 * right, bottom), "imageClassify" gives class labels from the image's colours
 * (17 similar images when colourful, 18 general otherwise); translation: "translate" through
 * standin.Translator. Each answer comes on the caller's callback by serial, from a worker thread;
 * "ready" is told after attach, from the main thread, as a service that has loaded its models.
 */
package standin;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.vivo.aiengine.remote.ir.IIRRequest;
import com.vivo.aiengine.remote.ir.IIRResponse;
import com.vivo.aiengine.remote.nmt.INmtRequest;
import com.vivo.aiengine.remote.nmt.INmtResponse;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AiService extends Service {
    public static final String PACKAGE = "com.vivo.aiservice";
    public static final String IR_ACTION = "vivo.intent.action.AI_IR_SERVICE";
    public static final String NMT_ACTION = "vivo.intent.action.AI_NMT_SERVICE";
    /** Answer codes of a call: accepted (the result follows on the callback), not handled. */
    private static final int ACCEPTED = 1000;
    private static final int NOT_HANDLED = 0;
    private static final String[] LANGUAGES = {"en", "ja", "ko", "fr", "ru", "es"};

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    /** A job that answers a request; its result is the JSON sent back. */
    private interface Job {
        String run() throws Exception;
    }

    private final IIRRequest.Stub ir = new IIRRequest.Stub() {
        @Override
        public void attach(IIRResponse response) {
            main.post(() -> tell(response::onServiceReady));
        }

        @Override
        public void detach(IIRResponse response) {
        }

        @Override
        public void oneWayRequest(String path, String funcId) {
            // loadMdl / clearMdl: the model is always loaded here
        }

        @Override
        public int callbackRequest(String path, String funcId, IIRResponse response, int serial) {
            switch (funcId) {
                case "mdl":
                    return answer(() -> region(image(path)).toString(), json -> response.onJsonResult(json, serial));
                case "imageClassify":
                    return answer(() -> labels(image(path)).toString(), json -> response.onJsonResult(json, serial));
                default:
                    return NOT_HANDLED;
            }
        }

        @Override
        public int fdCallback(ParcelFileDescriptor fd, int width, int height, String funcId, IIRResponse response,
                              int serial) {
            return NOT_HANDLED;
        }
    };

    private final INmtRequest.Stub nmt = new INmtRequest.Stub() {
        @Override
        public void attach(INmtResponse response) {
            main.post(() -> tell(response::onServiceReady));
        }

        @Override
        public void detach(INmtResponse response) {
        }

        @Override
        public void oneWayRequest(String param, String funcId) {
            // switchTranslateType / releaseModel: every direction is always available here
        }

        @Override
        public int callbackRequest(String text, int direction, String funcId, INmtResponse response, int serial) {
            if (!"translate".equals(funcId)) {
                return NOT_HANDLED;
            }
            return answer(() -> translate(text, direction).toString(), json -> response.onJsonResult(json, serial));
        }
    };

    private interface Reply {
        void send(String json) throws RemoteException;
    }

    private interface Call {
        void run() throws RemoteException;
    }

    private static void tell(Call call) {
        try {
            call.run();
        } catch (RemoteException e) {
            // the caller has gone
        }
    }

    /** Runs the job on the worker; a failed job answers {"errorCode": 1, "msg": ...}. */
    private int answer(Job job, Reply reply) {
        worker.execute(() -> {
            String json;
            try {
                json = job.run();
            } catch (Exception e) {
                json = "{\"errorCode\":1,\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}";
            }
            String result = json;
            tell(() -> reply.send(result));
        });
        return ACCEPTED;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return NMT_ACTION.equals(intent.getAction()) ? nmt : ir;
    }

    private static BufferedImage image(String path) throws Exception {
        BufferedImage image = path == null ? null : ImageIO.read(new File(path));
        if (image == null) {
            throw new IllegalArgumentException("no image at " + path);
        }
        return image;
    }

    /** {"predicts": [left, top, right, bottom]}: the box of the light (paper) pixels, as fractions. */
    static JSONObject region(BufferedImage image) throws Exception {
        int w = image.getWidth(), h = image.getHeight();
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = image.getRGB(x, y);
                if ((((rgb >> 16) & 255) * 299 + ((rgb >> 8) & 255) * 587 + (rgb & 255) * 114) / 1000 >= 160) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x + 1);
                    bottom = Math.max(bottom, y + 1);
                }
            }
        }
        if (right < 0) {
            // no paper in sight: the whole image
            left = 0;
            top = 0;
            right = w;
            bottom = h;
        }
        return new JSONObject().put("predicts", new JSONArray().put(left / (double) w).put(top / (double) h)
                .put(right / (double) w).put(bottom / (double) h));
    }

    /** {"data": [{"label", "confidence"}]}: 17 (similar images) for a colourful image, else 18 (general). */
    static JSONObject labels(BufferedImage image) throws Exception {
        long saturation = 0, samples = 0;
        for (int y = 0; y < image.getHeight(); y += 4) {
            for (int x = 0; x < image.getWidth(); x += 4) {
                int rgb = image.getRGB(x, y);
                int r = (rgb >> 16) & 255, g = (rgb >> 8) & 255, b = rgb & 255;
                saturation += Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
                samples++;
            }
        }
        double mean = saturation / (double) Math.max(1, samples);
        boolean colourful = mean > 40;
        return new JSONObject().put("data", new JSONArray().put(new JSONObject()
                .put("label", colourful ? "17" : "18").put("confidence", Math.min(1, Math.abs(mean - 40) / 40 + 0.5))));
    }

    /** {"errorCode": 0, "translate": [lines]}: text is a JSON array of lines (or one line). */
    static JSONObject translate(String text, int direction) throws Exception {
        if (direction < 0 || direction >= LANGUAGES.length * 2) {
            return new JSONObject().put("errorCode", 2).put("msg", "direction " + direction + " not available");
        }
        String other = LANGUAGES[direction / 2];
        String from = direction % 2 == 0 ? other : "zh-CHS";
        String to = direction % 2 == 0 ? "zh-CHS" : other;
        JSONArray lines = text != null && text.startsWith("[") ? new JSONArray(text) : new JSONArray().put(text);
        JSONArray out = new JSONArray();
        for (int i = 0; i < lines.length(); i++) {
            out.put(Translator.translate(lines.getString(i), from, to));
        }
        return new JSONObject().put("errorCode", 0).put("from", from).put("to", to).put("translate", out);
    }
}
