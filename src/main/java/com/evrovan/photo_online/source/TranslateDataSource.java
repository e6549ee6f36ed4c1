/*
 * Starts and cancels translations, and reads or clears their completed-translation count.
 */
package com.evrovan.photo_online.source;

public interface TranslateDataSource {
    void loadTranslatorDate(String content, String from, String to);

    void cancelRequest();

    int getTranslateTimes();

    void resetTranslateTimes();
}
