/*
 * Serializable dish record with original and translated names, image links and a position that
 * defaults to -1.
 */
package com.vivo.camerascan.translate.info

import java.io.Serializable

class DishInfo : Serializable {
    var oriName: String = ""
    var transName: String = ""
    var url: String = ""
    var thumbnailUrl: String = ""
    var position: Int = -1
}
