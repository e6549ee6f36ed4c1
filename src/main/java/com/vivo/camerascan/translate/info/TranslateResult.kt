/*
 * Serializable entry for one recognized piece of text, holding its content and translation, frame
 * strings, cleaned dish name and translation, dish and thumbnail URL lists, a dish flag, a click
 * area and a text height.
 */
package com.vivo.camerascan.translate.info

import android.graphics.Rect
import java.io.Serializable

class TranslateResult : Serializable {
    val content: String = ""
    val trans_content: String = ""
    private var frame: List<String> = emptyList()

    val clean_dish_name = ""
    val clean_dish_tran = ""
    val dish_urls: List<String> = emptyList()
    val thumbnail_urls: List<String> = emptyList()
    val dish_flag = false

    private val clickArea = Rect()

    private var text_height: Int=0

}
