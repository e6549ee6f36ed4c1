package com.evrovan.verify;

import android.content.Context;

import com.evrovan.header.LogUtil;
import com.evrovan.onlinebase.net.HttpClient;
import com.evrovan.utils.SignatureUtils;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asks the certificate server for this app's certificate: posts the package name and signing
 * digests sealed with the public key. A certificate that passes the local rules is stored and
 * becomes the cached result; any refusal or failure counts as expired.
 */
class VerifyTask {
    private static final String TAG = "VerifyTask";

    boolean isExpireByNet(Context context) {
        try {
            String[] signature = SignatureUtils.getSha1And256(context);
            JSONObject request = new JSONObject();
            request.put("package_name", context.getPackageName());
            request.put("certificate_sha1", signature == null ? "" : signature[0]);
            request.put("certificate_sha256", signature == null ? "" : signature[1]);
            RequestBody body = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"),
                    CertificateManager.encrypt(request.toString()));
            Response response = HttpClient.getInstance().newCallSync(
                    new Request.Builder().url(CertificateManager.VERIFY_URL).post(body).build());
            if (!response.isSuccessful()) {
                LogUtil.e(TAG, "certificate refused: " + response.code());
                return true;
            }
            String certificate = response.body().string().trim();
            boolean expire = CertificateManager.isExpire(certificate, signature, context.getPackageName());
            if (!expire) {
                CertificateManager.writeToFile(context, certificate);
            }
            CertificateManager.updateCertificateExpire(expire);
            return expire;
        } catch (Exception e) {
            LogUtil.e(TAG, "certificate request failed: " + e);
            return true;
        }
    }
}
