package com.vivo.scanner.translate;

import com.vivo.scanner.common.ResultCallback;

/**
 * Translation engine interface, encapsulates translation logic and common methods.
 */


public interface TranslationEngine {

    /**
     * Translate details
     *
     * @param source            source content to translate
     * @param translateType     the type of translation
     * @param callback          the callback to do after translation finished
     */
    void translate(String [] source, int translateType, ResultCallback callback);

    /**
     * Cancel all translating tasks
     */
    void cancelAll();

    /**
     * Bind to the AI SDK service
     */
    void bind();

    /**
     * Unbind from the AI SDK service
     */
    void unbind();

}
