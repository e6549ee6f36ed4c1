/*
 * Maps a numeric translation direction to the label shown for it.
 */
package com.evrovan.translate.service;

public interface ITranslateTypeContract {
    String getText(int translateType);
}
