/*
 * Adapts TranslationEngine results to a TranslationCallback: it creates an NmtTranslationEngine
 * and forwards translate, cancel, bind and unbind to it.
 */
package com.vivo.scanner.translate;

import com.vivo.scanner.common.ResultCallback;

/**
 * 翻译数据封装类
 */

public class TranslationPresenterImpl implements TranslationPresenter {
    private TranslationEngine engine;
    private TranslationCallback callback;

    public TranslationPresenterImpl(TranslationCallback callback) {
        this.callback = callback;
        engine = new NmtTranslationEngine();
    }


    @Override
    public void translate(String [] source, int translateType) {
        engine.translate(source, translateType, new ResultCallback() {
            @Override
            public <T> void onResult(T result) {
                // The engine reports success with a String array, so the cast matches what
                // NmtTranslationEngine delivers.
                callback.onSuccess((String[]) result);
            }

            @Override
            public void onMessage(String msg) {
                // The exact string "no network" becomes onNoNetwork; any other message goes to
                // onError unchanged.
                if(msg.equals("no network")){
                    callback.onNoNetwork();
                }else{
                    callback.onError(msg);
                }
            }
        });
    }

    @Override
    public void cancel() {
        if (engine != null) {
            engine.cancelAll();
        }
    }


    @Override
    public void bind() {
        engine.bind();
    }

    @Override
    public void unbind() {
        engine.unbind();
    }
}
