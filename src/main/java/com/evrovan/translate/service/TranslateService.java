package com.evrovan.translate.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evrovan.verify.CertificateManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The offline translation service that TranslatePresenter binds. It holds the models it is given
 * (per direction: srcdict, dstdict, meta, model) and translates with the model's dictionaries: the
 * n-th line of srcdict is a source phrase whose translation is the n-th line of dstdict, and each
 * text is rendered by longest matches. It translates only while the certificate is valid.
 */
public class TranslateService extends Service {
    private final Map<Integer, List<String>> models = new HashMap<>();
    private volatile int translateType = 1;

    private final ITranslateAIDL.Stub binder = new ITranslateAIDL.Stub() {
        @Override
        public int getTranslateType() {
            return translateType;
        }

        @Override
        public void setTranslateType(int type) {
            translateType = type;
        }

        @Override
        public String[] translate(int type, String[] content) {
            if (CertificateManager.isLocalExpire(TranslateService.this)) {
                throw new SecurityException("translation certificate expired");
            }
            return translateWithModel(type, content);
        }

        @Override
        public boolean updateModel(List<TranslateModel> list) {
            boolean complete = list != null;
            synchronized (models) {
                models.clear();
                for (TranslateModel model : list == null ? java.util.Collections.<TranslateModel>emptyList() : list) {
                    List<String> paths = model.getPaths();
                    if (paths != null && paths.size() >= 2 && new File(paths.get(0)).isFile() && new File(paths.get(1)).isFile()) {
                        models.put(model.getDirection(), paths);
                    } else {
                        complete = false;
                    }
                }
            }
            return complete;
        }

        @Override
        public void release() {
            synchronized (models) {
                models.clear();
            }
        }

        @Override
        public boolean isCertificateExpire() {
            return CertificateManager.isLocalExpire(TranslateService.this);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Translates each text with the dictionaries of the direction's model. */
    String[] translateWithModel(int direction, String[] content) {
        List<String> paths;
        synchronized (models) {
            paths = models.get(direction);
        }
        if (paths == null) {
            throw new IllegalStateException("no model for direction " + direction);
        }
        Map<String, String> dictionary = new HashMap<>();
        int longest = 1;
        try {
            List<String> source = Files.readAllLines(new File(paths.get(0)).toPath(), StandardCharsets.UTF_8);
            List<String> target = Files.readAllLines(new File(paths.get(1)).toPath(), StandardCharsets.UTF_8);
            for (int i = 0; i < Math.min(source.size(), target.size()); i++) {
                dictionary.put(source.get(i).trim().toLowerCase(), target.get(i).trim());
                longest = Math.max(longest, source.get(i).trim().length());
            }
        } catch (IOException e) {
            throw new IllegalStateException("model unreadable: " + e.getMessage());
        }
        // directions 0, 2, 4 translate into Chinese and 3 into Japanese, written without spaces
        String joint = direction == 0 || direction == 2 || direction == 3 || direction == 4 ? "" : " ";
        String[] result = new String[content == null ? 0 : content.length];
        for (int n = 0; n < result.length; n++) {
            String text = content[n] == null ? "" : content[n];
            StringBuilder out = new StringBuilder();
            boolean lastHit = false;
            for (int start = 0; start < text.length(); ) {
                boolean spaceBefore = false;
                while (start < text.length() && Character.isWhitespace(text.charAt(start))) {
                    start++;
                    spaceBefore = true;
                }
                if (start == text.length()) {
                    break;
                }
                int end = Math.min(text.length(), start + longest);
                while (end > start + 1 && !dictionary.containsKey(text.substring(start, end).toLowerCase())) {
                    end--;
                }
                String hit = dictionary.get(text.substring(start, end).toLowerCase());
                if (hit == null) {
                    // an unknown word is kept whole, an unknown ideograph alone
                    end = start + 1;
                    while (end < text.length() && text.charAt(end) < 0x2E80 && Character.isLetterOrDigit(text.charAt(end))
                            && text.charAt(start) < 0x2E80) {
                        end++;
                    }
                }
                out.append(out.length() == 0 ? "" : hit != null || lastHit ? joint : spaceBefore ? " " : "")
                        .append(hit != null ? hit : text.substring(start, end));
                lastHit = hit != null;
                start = end;
            }
            result[n] = out.toString();
        }
        return result;
    }
}
