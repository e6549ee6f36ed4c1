package com.vivo.scanner.translate;

/**
 * Common callback for handling different results
 */


public interface TranslationCallback {
    /**
     * Handle successful results
     *
     */
    void onSuccess(String [] result);

    /**
     * Handle error results
     *
     */
    void onError(String msg);

    /**
     * Handle network error
     *
     */
    void onNoNetwork();

}
