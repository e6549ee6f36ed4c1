package com.vivo.scanner.translate;

/**
 * Translate presenter interface.
 *
 * @see TranslationPresenterImpl
 */

public interface TranslationPresenter {

    /**
     * translateType is handed to the engine unchanged.
     */
    void translate(String[] sources, int translateType);

    void cancel();

    void bind();

    void unbind();
}
