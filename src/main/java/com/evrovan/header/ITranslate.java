/*
 * Contract for a translation engine: init with a Context, release, pick a direction code, update
 * language models, and translate string batches.
 */
package com.evrovan.header;

import android.content.Context;

import com.evrovan.translate.service.TranslateModel;

import java.util.List;

public interface ITranslate {

    void init(Context context);

    void release();

    void setTranslateType(int type);

    int getTranslateType();

    boolean isCertificateExpire();

    boolean updateLangConfig(List<TranslateModel> models);

    String[] translate(int size,String[] input);

}
