/*
 * Decides whether the SDK certificate has expired, either locally from a file in the app's files
 * directory or through VerifyTask over the network. init copies the bundled certificate from
 * assets into that file and then runs the local check. The local check reads the file, decrypts it
 * with the embedded public key, and compares package_name, certificate_sha1 and certificate_sha256
 * with the app's package name and the two values from SignatureUtils.getSha1And256 before testing
 * expire_time. Results are kept in two static fields for one day, and isCacheExpire and
 * isLocalExpire return the stored result until that window ends.
 */
package com.evrovan.verify;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.header.LogUtil;
import com.evrovan.utils.FileUtils;
import com.evrovan.utils.SignatureUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

/**
 * 第一步：验证逻辑，同步/异步去获取
 * 第二步：存储在本地
 * 第三步：1天内重复验证，则直接返回缓存的结果
 */
public class CertificateManager {
    private static final String TAG = "CertificateManager";
    /**
     * 86,400,000 ms, well within int range; elapsed time is compared against it as a long.
     */
    private static final int CACHE_ONE_DAY = 1000 * 60 * 60 * 24;
    static final String VERIFY_URL = "http://translate.example/reventondc/sdkauth";
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC" +
            "I6Ya87MP59kh9tk/6+qkN2Uuj6WbM7pSoctMeTRZ1OzPhhl4lolNaZG42vUJ/ca5ZUygK8VRpNmalW69EQgCd7GTrwUBHdV0K" +
            "4mgeJIv12uWSGd/VWIJ+GfjNcb+VMhq+aCvsrHHhdQK7YzJf7mrLsJDIsilgCQhYmROBzprUQQIDAQAB";
    /**
     * Starting at 0 puts the first check far outside the one-day window, so the first
     * isLocalExpire call always reads the file.
     */
    private static long lastLocalCheckTime = 0L;//上次本地检测的时间
    private static final String CERT_FILE = "trans_cert_file.cert";
    /**
     * Read only while lastLocalCheckTime lies within the last day.
     */
    private static volatile boolean lastLocalExpire = true;//本地缓存资源是否到期

    /*
     *-----------------------------------******-----------------------------------
     * 本地方法，第一次本地启动阶段在异步线程中初始化一次
     */
    public static boolean init(Context context) {
        /**
         * 第一步：从assets解析到本地并重写
         * 第二步：获取本地证书的加密字符串
         */
        FileUtils.copyFromAssetsToPath(context, CERT_FILE, getSignatureFile(context));
        // Runs the local check right after the copy; if the one-day cache is still fresh, the
        // cached result is returned without reading the copied file.
        return isLocalExpire(context);
    }

    /**
     * Returns true when the file is already absent, so false means an existing file could not be
     * deleted.
     */
    public static boolean deleteSignatureFile(Context context) {
        File file = getSignatureFile(context);
        if (file.exists()) {
            return file.delete();
        }
        return true;
    }


    /**
     * 一天内重复本地验证时返回缓存结果
     *
     * @throws VerifyCertificateException 缓存结果已过期
     */
    public static boolean isCacheExpire() throws VerifyCertificateException {
        // Unlike isLocalExpire this never reads the file; callers must catch the exception and run
        // a fresh check.
        if (System.currentTimeMillis() - lastLocalCheckTime < CACHE_ONE_DAY) {
            return lastLocalExpire;
        } else {
            throw VerifyCertificateException.getException(VerifyCertificateException.ERROR_CACHE_RESULT_EXPIRE);//已经过期了
        }
    }


    public static boolean isLocalExpire(Context context) {
        if (System.currentTimeMillis() - lastLocalCheckTime < CACHE_ONE_DAY) {
            //认定为有效
            return lastLocalExpire;
        }
        // Starts as expired, so a missing or empty file, or any exception, yields true.
        boolean isExpire = true;
        try {
            String[] signature = SignatureUtils.getSha1And256(context);
            String encryptResult = readFromFile(context);
            if (!TextUtils.isEmpty(encryptResult)) {
                //第二步：对证书文件进行本地逻辑判定
                isExpire = isExpire(encryptResult, signature, context.getPackageName());
            }
            // An empty file is also cached as expired for a day; only an exception thrown before
            // this line leaves the cache as it was.
            updateCertificateExpire(isExpire);//更新本地验证结果
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExpire;

    }

    /**
     * Restarts the one-day window from now, so both cached readers return isExpire until a day
     * passes.
     */
    static void updateCertificateExpire(boolean isExpire) {
        lastLocalCheckTime = System.currentTimeMillis();//更新本地验证机制为指定的有效验证
        lastLocalExpire = isExpire;
    }


    /*
     *-----------------------------------******-----------------------------------
     * 在网络线程中获取一次
     */

    public static boolean loadAndSaveCertificate(Context context) {
        /**
         * 第一步：请求网络接口
         */
        VerifyTask verifyTask = new VerifyTask();
        // Blocks the caller until VerifyTask returns; the overload below runs the same call
        // through AsyncVerifyTask.
        return verifyTask.isExpireByNet(context);

    }

    public static void loadAndSaveCertificate(Context context, NetVerifyListener verifyListener) {
        /**
         * 第一步：请求网络接口
         */
        AsyncVerifyTask asyncTask = new AsyncVerifyTask(verifyListener);
        // The listener gets the result in onPostExecute; with a null listener the result is
        // dropped.
        asyncTask.execute(context);
    }

    /*
     * 接口回调
     */
    public interface NetVerifyListener {
        void onExpireResult(boolean isExpire);
    }


  /*
   * 第二步：逻辑判定是否过期
   */

    /**
     * 1、网络验证的时候逻辑判定
     * 2、解析证书后本地的结果判定
     */
    static boolean isExpire(String certificate, String[] signature, String packageName) {

        try {
            // A decryption failure or malformed JSON is caught below and reported as expired.
            String data = decrypt(certificate);
            JSONObject jsonObject = new JSONObject(data);
            // A missing expire_time gives 0, and any current time is later, so such a certificate
            // counts as expired.
            long expireTime = jsonObject.optLong("expire_time");
            String certificate_sha1 = jsonObject.optString("certificate_sha1");
            String certificate_sha256 = jsonObject.optString("certificate_sha256");
            String package_name = jsonObject.optString("package_name");
            // signature needs at least two entries, index 0 matched against the SHA-1 field and
            // index 1 against the SHA-256 field; a shorter array throws and is caught as expired.
            if (package_name.equals(packageName) && certificate_sha1.equals(signature[0]) && certificate_sha256.equals(signature[1])) {
                // Strictly later counts as expired: with expire_time 1000, a current time of 999
                // gives false and 1001 gives true.
                return System.currentTimeMillis() > expireTime;
            } else {
                LogUtil.e(TAG, "包名、证书签名验证不一致");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached on a mismatch or any exception, so every failure path reports expired.
        return true;
    }


    private static String decrypt(String certificate) throws IOException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        return RSA.decryptReverse(certificate, PUBLIC_KEY);
    }

    static String encrypt(String data) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, IOException {
        // Input is trimmed first, so leading and trailing whitespace does not survive a round
        // trip.
        return RSA.encrypt(data.trim(), PUBLIC_KEY);
    }


    /*
     *-----------------------------------******-----------------------------------
     * 证书文件读写
     */
    private static String readFromFile(Context context) {
        FileInputStream fis = null;
        BufferedReader reader = null;
        String result = "";
        try {
            File file = getSignatureFile(context);
            if (file.exists()) {
                fis = new FileInputStream(file);
            } else {
                return result;
            }
            reader = new BufferedReader(new InputStreamReader(fis));
            // Lines are joined without separators, which drops the line break that println adds in
            // writeToFile.
            String line = reader.readLine();
            StringBuilder sb = new StringBuilder();
            while (line != null) {
                sb.append(line);
                line = reader.readLine();
            }
            result = sb.toString();
        } catch (Exception e) {
            // On error, result keeps whatever it held, usually empty, which isLocalExpire treats
            // as expired.
            e.printStackTrace();
        }
        return result;
    }

    private static File getSignatureFile(Context context) {
        // init, readFromFile, writeToFile and deleteSignatureFile all share this path.
        return new File(context.getFilesDir(), CERT_FILE);//文件缓存目录
    }

    static void writeToFile(Context context, String encryption) throws IOException {
        File file = getSignatureFile(context);
        if (!file.exists()) {
            file.createNewFile();
        }
        // Opening a PrintWriter on a file truncates it, so each write replaces the previous
        // certificate.
        PrintWriter printWriter = new PrintWriter(file);
        //在finally中关闭
        try {
            printWriter.println(encryption);
            printWriter.flush();
        } finally {
            printWriter.close();
        }
    }


}
