/*
 * Stand-in for the vendor upgrade SDK (outside code that no registry serves). A query asks the
 * vendor's version server (its version endpoint) for the newest published version of this app,
 * sending the installed version; the answer says whether it is newer. A download fetches that
 * version's package into the app's cache. Replies come on the main thread. Its one HTTP
 * chokepoint (url) points the real address at the setting scanner.server when it is set.
 */
package com.vivo.upgradelibrary;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;
import com.vivo.upgradelibrary.utils.AdapterAndroidQ;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class UpgrageModleHelper {
    private static final String TAG = "UpgradeSdk";
    private static final String SERVER = "https://appupgrade.example";
    private static final UpgrageModleHelper INSTANCE = new UpgrageModleHelper();

    public interface OnUpgradeQueryListener {
        void onUpgradeQueryResult(AppUpdateInfo info);
    }

    public interface OnExitApplicationCallback {
        void onExitApplication();
    }

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private Application application;
    private AdapterAndroidQ identifiers;
    /** Counts started queries and downloads; doStopQuery moves it on, so earlier ones are dropped. */
    private volatile int generation;

    private UpgrageModleHelper() {
    }

    public static UpgrageModleHelper getInstance() {
        return INSTANCE;
    }

    public void initialize(Application app) {
        initialize(app, null);
    }

    public void initialize(Application app, AdapterAndroidQ adapter) {
        application = app;
        identifiers = adapter;
    }

    /** Asks the version server; the listener gets the answer, or null when the server can't be reached. */
    public void doQueryProgress(UpgradeConfigure configure, OnUpgradeQueryListener listener,
                                OnExitApplicationCallback exitCallback) {
        final int started = generation;
        PackageInfo installed = installed();
        Uri.Builder query = Uri.parse(url(SERVER + "/upgrade/query")).buildUpon()
                .appendQueryParameter("pkg", application.getPackageName())
                .appendQueryParameter("vercode", String.valueOf(installed.versionCode))
                .appendQueryParameter("vername", installed.versionName)
                .appendQueryParameter("flags", String.valueOf(configure == null ? 0 : configure.flags));
        if (identifiers != null) {
            query.appendQueryParameter("vaid", String.valueOf(identifiers.getVaid()));
        }
        worker.execute(() -> {
            AppUpdateInfo info = null;
            try {
                JSONObject answer = new JSONObject(new String(fetch(query.build().toString()), StandardCharsets.UTF_8));
                info = new AppUpdateInfo();
                info.vercode = answer.getInt("vercode");
                info.vername = answer.getString("vername");
                info.size = answer.getLong("size");
                info.needUpdate = answer.getBoolean("needUpdate");
            } catch (Exception e) {
                Log.w(TAG, "version query failed: " + e);
            }
            final AppUpdateInfo result = info;
            main.post(() -> {
                if (started == generation && listener != null) {
                    listener.onUpgradeQueryResult(result);
                }
            });
        });
    }

    /** Stops the running query (its answer is dropped) and any download. */
    public void doStopQuery() {
        generation++;
    }

    /** Downloads the package of the version the query answered into cache/upgrade/. */
    public void doDownloadProgress(AppUpdateInfo info) {
        if (info == null || !info.needUpdate) {
            return;
        }
        final int started = generation;
        String source = Uri.parse(url(SERVER + "/upgrade/apk")).buildUpon()
                .appendQueryParameter("pkg", application.getPackageName())
                .appendQueryParameter("vercode", String.valueOf(info.vercode)).build().toString();
        File target = new File(new File(application.getCacheDir(), "upgrade"),
                application.getPackageName() + "-" + info.vername + ".apk");
        worker.execute(() -> {
            try {
                byte[] data = fetch(source);
                if (started != generation) {
                    return;
                }
                target.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(target)) {
                    out.write(data);
                }
                Log.i(TAG, "downloaded " + target + " (" + data.length + " bytes)");
            } catch (IOException e) {
                Log.w(TAG, "download failed: " + e);
            }
        });
    }

    private PackageInfo installed() {
        try {
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The HTTP chokepoint: the setting scanner.server takes the place of scheme, host and port. */
    private static String url(String real) {
        String base = System.getProperty("scanner.server");
        return base == null || base.isEmpty() ? real : base + URI.create(real).getRawPath();
    }

    private static byte[] fetch(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
