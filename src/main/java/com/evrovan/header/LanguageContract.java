/*
 * Integer language codes shared by the direction mapping and the recognizer factory.
 */
package com.evrovan.header;

public interface LanguageContract {


    int ENGLISH = 0;
    int CHINESE = 1;
    int JAPANESE = 2;
    int KOREAN = 3;
}
