/*
 * Fixed lookup from direction numbers 0 to 5 to short labels, matching the directions ModelCreator
 * assigns.
 */
package com.evrovan.translate.service;

import android.util.SparseArray;

public class TranslateTypeContract implements ITranslateTypeContract {

    private SparseArray<String> languageTextMap;

    public TranslateTypeContract() {
        // The initial capacity of 2 grows as the six entries are added.
        languageTextMap = new SparseArray<>(2);
        languageTextMap.put(1, "CH2EN");
        languageTextMap.put(0, "EN2CH");
        languageTextMap.put(2, "JP2CH");
        languageTextMap.put(3, "CH2JP");
        languageTextMap.put(4, "KR2CH");
        languageTextMap.put(5, "CH2KR");

    }

    @Override
    public String getText(int translateType) {
        String text = languageTextMap.get(translateType);
        // An unmapped number, for example 6, gets the fallback text instead of null.
        return text == null ? "translate type no support" : text;
    }
}
