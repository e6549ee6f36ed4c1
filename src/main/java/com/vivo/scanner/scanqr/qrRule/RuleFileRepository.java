/*
 * Supplies QR code rules from either the copy bundled in the app assets or a copy downloaded into
 * internal storage under the same file name. getRules reads both, keeps the one with the strictly
 * higher integer version and caches it in the instance. requestRuleUpdate posts to the rule
 * service on an AsyncTask thread pool, reads the version and download link from the JSON reply
 * and, on that same background thread, streams the file to a temporary file before renaming it
 * into place. A download only changes what getRules returns on an instance whose cache is still
 * empty.
 */
package com.vivo.scanner.scanqr.qrRule;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vivo.scanner.ScanApplication;
import com.vivo.scanner.scanqr.QRCodeUtils;
import com.vivo.scanner.util.AppUtils;
import com.vivo.scanner.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("all")
public class RuleFileRepository {
    private static final String RULE_FILE_NAME="codeRule.dat";
    /**
     * Set on the first getRules call that yields rules; stays null if the bundled copy fails to
     * load, so the next call reads the files again.
     */
    private RuleBean cachedRules = null;

    public RuleBean getRules(){
        if(cachedRules != null){
            return cachedRules;
        }
        RuleBean currentRules;
        currentRules = loadRulesFromFile(false);
        if (QRCodeUtils.isRuleFileExists()) {
            RuleBean downloadedRules = loadRulesFromFile(true);
            // The downloaded copy wins only when both versions are present and its version is
            // strictly higher, e.g. "12" beats "9" numerically; equal versions or a missing
            // version keep the bundled rules, and an unreadable bundled copy yields null even if a
            // download exists.
            if (downloadedRules != null && downloadedRules.getVersion() != null &&
                    currentRules != null && currentRules.getVersion() != null &&
                    Integer.valueOf(downloadedRules.getVersion()) > Integer.valueOf(currentRules.getVersion())) {
                Logger.debug("RuleFileRepository", "current version "+downloadedRules.getVersion());
                cachedRules = downloadedRules;
            } else {
                cachedRules = currentRules;
            }
        } else {
            cachedRules = currentRules;
        }
        return cachedRules;
    }

    private static RuleBean loadRulesFromFile(boolean isUpdateRule) {
        Logger.debug("RuleFileRepository", "getRulesFromFile "+isUpdateRule);
        StringBuilder result = new StringBuilder();
        FileInputStream inputStream = null;
        InputStream in = null;
        BufferedReader reader = null;
        try {
            String line;
            // true reads the downloaded copy from app-private storage, false the bundled asset;
            // both use the same file name.
            if (isUpdateRule) {
                inputStream = ScanApplication.getInstance().openFileInput(RULE_FILE_NAME);
                reader = new BufferedReader(new InputStreamReader(inputStream));
            } else {
                in = ScanApplication.getInstance().getAssets().open(RULE_FILE_NAME);
                reader = new BufferedReader(new InputStreamReader(in));
            }
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
        } catch (IOException e) {
            // A read failure is only logged; whatever text was read so far is still handed to
            // Gson, and empty text parses to null.
            Logger.error("RuleFileRepository", "Read rule file failed " + e);
        } finally {
            // Only one of inputStream and in is ever assigned on a given call; the reader wraps
            // whichever it is.
            AppUtils.closeQuietly(inputStream);
            AppUtils.closeQuietly(in);
            AppUtils.closeQuietly(reader);
        }
        RuleBean rules = null;
        try{
            rules = new Gson().fromJson(result.toString(), RuleBean.class);
        }catch (JsonSyntaxException e){
            Logger.debug("RuleFileRepository", "parse data exception");
        }
        return rules;
    }

    public void requestRuleUpdate(boolean isOnline) {
        new RuleFetchTask(new RuleFetchTask.RuleFetchCallback() {
            @Override
            public void onSuccess(String result) {
                String version = null;
                String downloadLink = null;
                try {
                    // Expects a reply shaped like {"data":{"version":...,"downloadLink":...}}; a
                    // missing data object, version or link skips the download silently. The
                    // version is only checked for presence here; the newer-or-not decision is left
                    // to getRules.
                    JSONObject json = new JSONObject(result).optJSONObject("data");
                    if (json != null) {
                        version = json.optString("version");
                        if (!AppUtils.isNullOrEmpty(version)) {
                            downloadLink = json.optString("downloadLink");
                            if (!AppUtils.isNullOrEmpty(downloadLink)) {
                                // This callback runs on the AsyncTask worker thread, so the
                                // blocking download does not run on the main thread.
                                downloadRuleFile(downloadLink);
                                Logger.info("RuleFileRepository", " downloadRuleFile finish");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorCode, String errorDesc) {
                Logger.error("RuleFileRepository", "error code " + errorCode + " error desc " + errorDesc);
            }
        }, isOnline)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://scanner-api.example/api/rulefile/v1/latest");
    }

    private void downloadRuleFile(String downloadLink) {
        // Five-second connect, read and write timeouts; a timeout surfaces as an IOException and
        // is only printed.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(5000L, TimeUnit.MILLISECONDS)
                .readTimeout(5000L, TimeUnit.MILLISECONDS)
                .writeTimeout(5000L, TimeUnit.MILLISECONDS)
                .build();

        final Request request = new Request.Builder()
                .url(QRCodeUtils.serverUrl(downloadLink))
                .build();

        Call call = httpClient.newCall(request);

        Response response = null;
        InputStream is = null;
        FileOutputStream fos = null;
        byte[] buff = new byte[2048];
        File file = new File(ScanApplication.getInstance().getFilesDir() + File.separator + RULE_FILE_NAME);
        try {
            // execute blocks until the response arrives, so this method must not be called on the
            // main thread.
            response = call.execute();
            // 获取流
            ResponseBody body = response.body();
            if (response.isSuccessful() && body != null) {
                is = body.byteStream();
                // Bytes go to a .tmp sibling first so a partial download never overwrites the
                // existing rule file; the rename swaps it in only after the copy completes.
                File tmpFile = new File(file.getPath() + ".tmp");
                fos = new FileOutputStream(tmpFile);

                int bytesRead;
                while ((bytesRead = is.read(buff)) != -1) {
                    fos.write(buff, 0, bytesRead);
                }
                fos.flush();
                // Closed before renaming so the file is complete when it replaces the old one; the
                // closeQuietly in finally closes it again.
                fos.close();
                if (tmpFile.renameTo(file)) {
                    // The update time is recorded only when the rename succeeds; a failed rename
                    // leaves the old file in use.
                    QRCodeUtils.setLastRuleUpdateTime(System.currentTimeMillis());
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 关闭流
            AppUtils.closeQuietly(fos);
            AppUtils.closeQuietly(is);
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Performs the rule-metadata request off the main thread; its return value is always null, and
     * results reach the caller only through RuleFetchCallback on the worker thread.
     */
    private static class RuleFetchTask extends AsyncTask<String, Void, String> {

        private RuleFetchCallback callback;
        private boolean request4Official;

        public RuleFetchTask(RuleFetchCallback callback, boolean isOnline) {
            this.callback = callback;
            this.request4Official = isOnline;
        }

        protected String fetchRules(String... params) {
            String url = params[0];
            Map<String, String> map = new HashMap<>();
            // When not online no request is made and neither callback fires.
            if (!request4Official) {
                return null;
            }
            // The form body carries a single field, v=0.
            map.put("v", "0");

            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(5000L, TimeUnit.MILLISECONDS)
                    .readTimeout(5000L, TimeUnit.MILLISECONDS)
                    .writeTimeout(5000L, TimeUnit.MILLISECONDS)
                    .build();
            FormBody.Builder builder = new FormBody.Builder();
            for (String key : map.keySet()) {
                builder.add(key, map.get(key));
            }
            final Request request = new Request.Builder()
                    .url(QRCodeUtils.serverUrl(url))
                    .post(builder.build())
                    .build();

            Response response = null;
            try {
                response = httpClient.newCall(request).execute();
                if (response != null) {
                    //回调结果
                    if (response.isSuccessful() && response.body() != null) {
                        //请求结果
                        if (callback != null) {
                            // The body is read only when a callback exists; response.close in
                            // finally releases it either way.
                            String result = response.body().string();
                            callback.onSuccess(result);
                        }
                    } else {
                        if (callback != null) {
                            // Non-2xx replies or a missing body report the HTTP status code as the
                            // error code, e.g. "404".
                            callback.onError(String.valueOf(response.code()), "obtain rule failure ...");
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (callback != null) {
                    // I/O failures report the exception's simple class name as the code, e.g.
                    // SocketTimeoutException; String.valueOf turns a null message into "null".
                    callback.onError(e.getClass().getSimpleName(), String.valueOf(e.getMessage()));
                }
            } finally {
                if (response != null) {
                    response.close();
                }
            }
            return null;
        }

        /**
         * Forwards to AsyncTask's default onPostExecute, which does nothing with the always-null
         * result.
         */
        protected void deliverResult(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPostExecute(String result) {
            deliverResult(result);
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchRules(params);
        }

        /**
         * Both methods are invoked from doInBackground, so implementations run on the background
         * thread and must not touch the UI directly.
         */
        public interface RuleFetchCallback {
            void onSuccess(String result);

            void onError(String errorCode, String errorDesc);
        }
    }
}
