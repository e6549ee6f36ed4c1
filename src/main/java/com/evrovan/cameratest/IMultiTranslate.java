package com.evrovan.cameratest;

/**
 * Support for Text Translating Capability
 */

public interface IMultiTranslate {
    /**
     * Text Translating Capability
     * @param content The Original texts to be translated
     * @return The String list of the result after translating
     */
    public String[] translate(final String[] content);
}
