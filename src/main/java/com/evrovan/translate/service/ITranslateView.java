/*
 * Callbacks the presenter uses to show messages and the current direction label.
 */
package com.evrovan.translate.service;

public interface ITranslateView {
    void showMessage(String s);

    void setTranslateTypeText(String text);
}
