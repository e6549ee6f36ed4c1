/*
 * Sends JSON POST requests and file downloads through one shared OkHttp client and reports results
 * asynchronously. Every POST body starts from baseMap's common fields, and each query adds its own
 * keys before the call is enqueued. Replies are parsed by JsonParser; product-type and scan-config
 * replies are also stored through DbUtils. queryScanConfigs compares the requested version with
 * the reply and then calls downloadFile, which writes a temporary file, checks its MD5 and renames
 * it into place. Only a result of 200 leads to the database update and the GlobalScanManager
 * refresh.
 */
package com.vivo.iot.sdk.utils;

import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.iot.sdk.IotScanManager;
import com.vivo.iot.sdk.db.ConfigFileInfo;
import com.vivo.iot.sdk.db.DbUtils;
import com.vivo.iot.sdk.db.DeviceCategoryInfo;
import com.vivo.iot.sdk.devicescan.GlobalScanManager;
import com.vivo.iot.sdk.devicescan.bean.JsonConfigBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RequestHelper {
  private static final String TAG = "RequestHelper";
  /**
   * One client serves every call, so connections and threads are shared. enqueue runs each call
   * off the caller's thread and invokes the Callback later.
   */
  private static OkHttpClient sClient = new OkHttpClient();
  /**
   * Evaluated once when the class loads, so IotScanManager must be usable by then. When true, full
   * reply JSON and request params are written to the log.
   */
  private static final boolean DEBUG = IotScanManager.getInstance().logDebug()
      || IotScanManager.getInstance().serverDebug();

  /**
   * Asynchronous GET: the result arrives only through cb, never as a return value.
   */
  private static void doGet(String uri, Callback cb) {
    Request request = new Request.Builder().url(uri).build();
    sClient.newCall(request).enqueue(cb);
  }

  private static void doPost(String uri, Map<String,Object> params, Callback cb) {
    // Gson serializes the map as the JSON body, so every value put into it must be
    // Gson-serializable.
    RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), new Gson().toJson(params));
    Request request = new Request.Builder().url(uri).post(body).build();
    sClient.newCall(request).enqueue(cb);
  }

  /**
   * Each request gets a fresh map, so callers can add keys without affecting one another. The
   * timestamp is milliseconds since boot (elapsedRealtime), not wall-clock time.
   */
  private static Map<String,Object> baseMap() {
    Map<String,Object> map = new HashMap<>();
    map.put("imei", IotScanManager.getInstance().getImei());
    map.put("timestamp", SystemClock.elapsedRealtime());
    map.put("versionCode", 214748364);
    return map;
  }

  /**
   * Posts only the base fields and hands cb the int from JsonParser.parseProducts. cb gets 9999 if
   * the call fails or the reply has no body. A null cb means no request is sent.
   */
  public static void queryProducts(final IRequestCallback cb) {
    if (null == cb) {
      return;
    }

    Map<String,Object> map = baseMap();
    // Start time captured here and read by both callbacks to log how long the round trip took.
    final long time = SystemClock.elapsedRealtime();
    IotLog.v(TAG, "[queryProducts] start.");
    doPost(UriUtils.getUri(1), map, new Callback() {
      @Override
      public void onFailure(Call call, IOException ex) {
        long duration = SystemClock.elapsedRealtime() - time;
        IotLog.v(TAG, "[queryProducts-onFailure] time:" + duration);
        if (null != cb) {
          cb.onResponse(9999);
        }
      }

      @Override
      public void onResponse(Call call, Response response) {
        int ret = 9999;
        long duration = SystemClock.elapsedRealtime() - time;
        if (null == response) {
          IotLog.v(TAG, "[queryProducts-onResponse] null,time:" + duration);
          if (null != cb) {
            cb.onResponse(ret);
          }
          return;
        }

        try {
          ResponseBody body = response.body();
          if (null != body) {
            String json = body.string();
            // If body.string() throws, ret keeps 9999 and the catch below falls through to the
            // callback.
            ret = JsonParser.parseProducts(json);
            if (DEBUG) {
              IotLog.v(TAG, "[productsQuery] json:" + json + ",time:" + duration);
            } else {
              IotLog.v(TAG, "[productsQuery] time:" + duration);
            }
            response.close();
          }
        } catch (IOException ex) {
          IotLog.v(TAG, "[productsQuery] ex:" + ex.getMessage());
        }

        if (null != cb) {
          cb.onResponse(ret);
        }
      }
    });
  }

  /**
   * Validates input before any network use. An empty manufacturerId, or a classId of zero or less,
   * reports 9999 at once on the caller's thread, so a classId of 0 never reaches the server.
   */
  public static void queryProductType(final String manufacturerId, final long classId,
      final IRequestCallback cb) {
    if (null == cb) {
      return;
    }

    if (TextUtils.isEmpty(manufacturerId)) {
      IotLog.v(TAG, "[queryProductType] manufacturerId null, manufacturerId:" + manufacturerId);
      cb.onResponse(9999);
      return;
    }

    if (classId <= 0) {
      IotLog.v(TAG, "[queryProductType] classId invalid, classId:" + classId);
      cb.onResponse(9999);
      return;
    }

    Map<String,Object> map = baseMap();
    map.put("typeId", classId);
    map.put("manufacturerId", manufacturerId);
    final long time = SystemClock.elapsedRealtime();
    // Serialized only for the debug log; doPost builds the request body again from the same map.
    final String paramsJson = new Gson().toJson(map);

    doPost(UriUtils.getUri(3), map, new Callback() {
      @Override
      public void onFailure(Call call, IOException ex) {
        long duration = SystemClock.elapsedRealtime() - time;
        IotLog.v(TAG, "[queryProductType-onFailure] time:" + duration);
        cb.onResponse(9999);
      }

      @Override
      public void onResponse(Call call, Response response) {
        int ret = 9999;
        long duration = SystemClock.elapsedRealtime() - time;
        if (null == response) {
          IotLog.v(TAG, "[queryProductType-onResponse] response null,time:" + duration);
          cb.onResponse(ret);
          return;
        }

        try {
          ResponseBody body = response.body();
          if (null != body) {
            // Pre-filled with the request's keys, so parseProductType adds the reply's fields to
            // the same record that is saved below.
            DeviceCategoryInfo info = new DeviceCategoryInfo();
            info.setClassId(classId);
            info.setVendorId(manufacturerId);
            String json = body.string();
            ret = JsonParser.parseProductType(json, info);
            if (DEBUG) {
              IotLog.v(TAG, "[queryProductType] json:" + json + "," + paramsJson
                  + ",time:" + duration);
            } else {
              IotLog.v(TAG, "[queryProductType] time:" + duration);
            }
            // Runs whatever ret parseProductType returned, so the record is stored after every
            // parse that does not throw.
            DbUtils.updateDeviceCategory(info);
            response.close();
          } else {
            IotLog.v(TAG, "[queryProductType] body null time:" + duration);
          }
        } catch (Exception ex) {
          // Any exception here, including one from parsing or the database write, is only logged.
          // ret then holds 9999 or whatever the parse set before the failure.
          IotLog.v(TAG, "[queryProductType] ex:" + ex.getMessage());
        }

        // Reached on every path past the null-response check, so cb is called exactly once per
        // request.
        cb.onResponse(ret);
      }
    });
  }

  /**
   * Has no callback: the outcome shows only in the database and in GlobalScanManager. version is
   * the version the caller already has; it is sent to the server and compared with the reply.
   */
  public static void queryScanConfigs(int version, String type) {
    Map<String,Object> map = baseMap();
    map.put("version", version);
    // Only the five listed types are sent; any other string logs an error and returns without a
    // request. A null type throws, because switching on a String dereferences it.
    switch (type) {
      case "lan":
        map.put("type", "lan");
        break;
      case "wifi":
        map.put("type", "wifi");
        break;
      case "ble":
        map.put("type", "ble");
        break;
      case "qrcode":
        map.put("type", "qrcode");
        break;
      case "products":
        map.put("type", "products");
        break;
      default:
        IotLog.e(TAG, "params is not correct !");
        return;
    }

    final long time = SystemClock.elapsedRealtime();
    final String paramsJson = new Gson().toJson(map);
    doPost(UriUtils.getUri(2), map, new Callback() {
      @Override
      public void onFailure(Call call, IOException ex) {
        long duration = SystemClock.elapsedRealtime() - time;
        IotLog.v(TAG, "[queryScanConfigs-onFailure] time:" + duration);
      }

      @Override
      public void onResponse(Call call, Response response) {

        long duration = SystemClock.elapsedRealtime() - time;
        if (null == response) {
          IotLog.v(TAG, "[queryScanConfigs-onResponse] response null time:" + duration);
          return;
        }

        ResponseBody body = response.body();
        if (null == body) {
          IotLog.v(TAG, "[queryScanConfigs-onResponse] body null time:" + duration);
          return;
        }
        try {
          String json = body.string();
          if (DEBUG) {
            IotLog.v(TAG, "[queryScanConfigs] json:" + json + ",params:" + paramsJson
                + ",time:" + duration);
          } else {
            IotLog.v(TAG, "[queryScanConfigs] time:" + duration);
          }

          final JsonConfigBean configBean = JsonParser.parseConfigs(json);
          if (null == configBean) {
            IotLog.v(TAG, "[queryScanConfigs-onResponse] configBean null time:" + duration);
            return;
          }

          // A reply without a type, or one that fails isValid, is dropped without a download;
          // response.close still runs below.
          if (!TextUtils.isEmpty(configBean.getType()) && configBean.isValid()) {
            // An existing record for this type decides between updating that record and inserting
            // a new one.
            final ConfigFileInfo lastConfig = DbUtils.queryConfigFileInfo(configBean.getType());
            if (null != lastConfig) {
              // The version asked for equal to the reply's means no download (checkConfig asks with
              // 0 when the local file is missing or changed, so that one is fetched again).
              // Otherwise lastConfig is changed in memory but written to the database only when the
              // download reports 200, so a failed download leaves the stored record unchanged.
              if (version == configBean.getVersion()) {
                IotLog.v(TAG, "[queryScanConfigs-onResponse] ver no change.");
                return;
              } else {
                lastConfig.setDownloadUrl(configBean.getUrl());
                // The stored path is the download directory plus the reply's file name, the same
                // path downloadFile writes to.
                lastConfig.setFileName(StorageManagerUtils.getConfigDownloadDir()
                    + configBean.getFileName());
                lastConfig.setVersion(configBean.getVersion());
                lastConfig.setMd5(configBean.getMd5());
                lastConfig.setUpdateTime(SystemClock.elapsedRealtime());
                RequestHelper.downloadFile(configBean, new IRequestCallback() {
                  @Override
                  public void onResponse(int ret) {
                    if (ret == 200) {
                      DbUtils.updateConfigFileInfo(lastConfig);
                      GlobalScanManager.getInstance().updateConfig(configBean.getType());
                    }
                  }
                });
              }
            } else {
              // First config of this type. The row is inserted only after a download reports 200,
              // so a failed download leaves no record and a later query can try again.
              final ConfigFileInfo newConfig = new ConfigFileInfo();
              newConfig.setType(configBean.getType());
              newConfig.setDownloadUrl(configBean.getUrl());
              newConfig.setFileName(StorageManagerUtils.getConfigDownloadDir()
                  + configBean.getFileName());
              newConfig.setVersion(configBean.getVersion());
              newConfig.setMd5(configBean.getMd5());
              newConfig.setUpdateTime(SystemClock.elapsedRealtime());

              RequestHelper.downloadFile(configBean, new IRequestCallback() {
                @Override
                public void onResponse(int ret) {
                  if (ret == 200) {
                    DbUtils.addConfigFileInfo(newConfig);
                    GlobalScanManager.getInstance().updateConfig(configBean.getType());
                  }
                }
              });
            }
          }
          response.close();
        } catch (IOException ex) {
          IotLog.v(TAG, "[queryScanConfigs] ex:" + ex.getMessage());
        }
      }
    });
  }

  /**
   * Checks inputs, then fetches configBean's URL. It reports 200 only when the bytes are saved and
   * their MD5 matches configBean's; every other outcome reports 9999. A null cb means nothing is
   * done, and all other early exits call cb synchronously.
   */
  public static void downloadFile(JsonConfigBean configBean, final IRequestCallback cb) {
    if (null == cb) {
      IotLog.v(TAG, "[downloadFile] callback null.");
      return;
    }

    if (null == configBean) {
      IotLog.v(TAG, "[downloadFile] configBean null.");
      cb.onResponse(9999);
      return;
    }

    final String uri = configBean.getUrl();
    final String downloadDir = StorageManagerUtils.getConfigDownloadDir();
    final String path = downloadDir + configBean.getFileName();
    final String md5digest = configBean.getMd5();

    if (TextUtils.isEmpty(uri)) {
      IotLog.v(TAG, "[downloadFile] uri null.");
      cb.onResponse(9999);
      return;
    }

    if (TextUtils.isEmpty(path)) {
      IotLog.v(TAG, "[downloadFile] path null.");
      cb.onResponse(9999);
      return;
    }

    // Rejects a file name that resolves outside the download directory; for example, "../x"
    // canonicalizes to the parent directory and fails.
    if (!isInsideDir(downloadDir, path)) {
      IotLog.v(TAG, "[downloadFile] path invalid.");
      cb.onResponse(9999);
      return;
    }

    if (TextUtils.isEmpty(md5digest)) {
      IotLog.v(TAG, "[downloadFile] md5digest null.");
      cb.onResponse(9999);
      return;
    }

    final long time = SystemClock.elapsedRealtime();
    doGet(uri, new Callback() {
      @Override
      public void onFailure(Call call, IOException ex) {
        long cur = SystemClock.elapsedRealtime();
        long duration = cur - time;
        if (null != ex) {
          IotLog.v(TAG, "[downloadFile-onFailure] time:" + duration + "," + ex.getMessage());
        } else {
          IotLog.v(TAG, "[downloadFile-onFailure] time:" + duration);
        }

        if (null != cb) {
          cb.onResponse(9999);
        }
      }

      @Override
      public void onResponse(Call call, Response response) {
        long cur = SystemClock.elapsedRealtime();
        long duration = cur - time;
        int ret = 9999;
        if (null == response) {
          IotLog.v(TAG, "[downloadFile-onResponse] null time:" + duration);
          if (null != cb) {
            cb.onResponse(ret);
          }
          return;
        }

        ResponseBody body = response.body();
        if (null == body) {
          IotLog.v(TAG, "[downloadFile-onResponse] body null.");
          if (null != cb) {
            cb.onResponse(ret);
          }
          return;
        }

        InputStream is = null;
        // 2 KB buffer: the stream is copied chunk by chunk, so the whole body is never held in
        // memory.
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        boolean failed = true;

        try {
          // contentLength is -1 when the server sends no length, which is why the check below also
          // accepts any nonzero byte count.
          long total = response.body().contentLength();
          is = response.body().byteStream();
          long current = 0;
          // download into a temporary file named after the request start time
          File file = new File(path + time);

          // Clears any leftover file with the same name. Otherwise the parent directories are
          // created first, so FileOutputStream can open the file.
          if (file.exists()) {
            file.delete();
            file.createNewFile();
          } else {
            File f = file.getParentFile();
            if (!f.exists()) {
              f.mkdirs();
            }
            file.createNewFile();
          }

          fos = new FileOutputStream(file);
          while ((len = is.read(buf)) != -1) {
            current += len;
            fos.write(buf, 0, len);
          }
          fos.flush();

          // With total -1 and 500 bytes read, this passes through current > 0; an empty body
          // passes only if its declared length was 0. Either way, the MD5 check below decides the
          // final result.
          if (total == current || current > 0) {
            failed = false;
          }

          String content = "[downloadFile] total:" + total + "  current: " + current;
          IotLog.v(TAG, content);
        } catch (IOException ex) {
          IotLog.e(TAG, "[downloadFile]", ex);
        } finally {
          // Both streams are closed even after an exception, before the file is read back for
          // hashing.
          VivoIoUtils.closeSilently(fos);
          VivoIoUtils.closeSilently(is);
        }

        if (!failed) {
          File file = new File(path + time);
          String md5 = Md5Utils.getMD5ByFile(file);
          //校验MD5
          if (TextUtils.equals(md5,md5digest)) {
            // Only a file whose MD5 matched is moved to path, so this download never puts an
            // unchecked file there.
            if (file.renameTo(new File(path))) {
              ret = 200;
            } else {
              // The temporary file is deleted when the rename fails, and likewise below on an MD5
              // mismatch, so neither case leaves a path+time file behind.
              if (file.exists()) {
                IotLog.v(TAG, "[downloadFile] rename fail.");
                file.delete();
              }
            }
          } else {
            IotLog.v(TAG, "[downloadFile] md5:" + md5 + "  origin md5: " + md5digest);
            if (file.exists()) {
              file.delete();
            }
          }
        }
        if (null != cb) {
          cb.onResponse(ret);
        }
      }
    });
  }


  /**
   * Compares canonical paths, so ".." and symbolic links are resolved before the prefix test. The
   * separator is appended to base, so "/data/cfg" does not accept "/data/cfgx/a". A null dir
   * becomes the process's current directory, and an IOException counts as outside.
   */
  private static boolean isInsideDir(String dir, String path) {
    try {
      String base = new File(null == dir ? "" : dir).getCanonicalPath();
      String target = new File(path).getCanonicalPath();
      return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    } catch (IOException ex) {
      return false;
    }
  }

  /**
   * Receives 200 for a finished download, the parsed value for a query, or 9999. It runs on
   * OkHttp's thread for network results and on the caller's thread for rejected input.
   */
  public interface IRequestCallback {
    void onResponse(int ret);
  }
}
