package com.evrovan.verify;

/** Thrown when the translation certificate is expired or its cached check is out of date. */
public class VerifyCertificateException extends Exception {
    public static final int ERROR_CERTIFICATE_EXPIRE = 1;
    public static final int ERROR_CACHE_RESULT_EXPIRE = 2;

    private VerifyCertificateException(String message) {
        super(message);
    }

    public static VerifyCertificateException getException(int errorCode) {
        return new VerifyCertificateException(errorCode == ERROR_CERTIFICATE_EXPIRE
                ? "certificate expired" : "certificate check result expired");
    }
}
