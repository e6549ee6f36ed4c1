/*
 * Serializable image-translation response with direction, from/to fields, error code, message and
 * result list.
 */
package com.vivo.camerascan.translate.info

import java.io.Serializable

class ImgWordInfo : Serializable {
    val direction = 0
    private var errorCode = -1
    private var from = ""
    private var msg = ""
    val to = ""
    val result: List<TranslateResult> = emptyList()

}
