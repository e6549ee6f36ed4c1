/*
 * Handles scan results that are of medicine type or that QRCodeUtils treats as twenty-digit codes.
 * When a hybrid runtime is installed, it opens a hap quick-app page with the scanned text as the
 * code parameter. Otherwise, it asks the IR frame for a medicine resource and opens the returned
 * data URL in a browser. Both paths report success or failure through notifyListener. Handle then
 * sets reportCode to 12 and reports whether the scan came from the album.
 */
package com.vivo.scanner.scanqr.handler

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.alipay.mobile.mascanengine.MaScanResult
import com.alipay.mobile.mascanengine.MaScanType
import com.vivo.aisdk.AISdkApiCallback
import com.vivo.aisdk.AISdkManager
import com.vivo.aisdk.ir.IRFrame
import com.vivo.scanner.scanqr.QRCodeUtils
import com.vivo.scanner.util.AppUtils
import com.vivo.scanner.util.Logger
import org.json.JSONObject
import java.util.HashMap

class EmailResultHandler : ResultHandler() {

    val logTag = "MedicHandler"

    private var irFrame : IRFrame = AISdkManager.useIR() as IRFrame

    /**
     * Checked once when the handler is built, so handle does not notice later installs or
     * removals.
     */
    private val supportHybrid = AppUtils.isHybridInstalled()

    override fun canHandle(activity: Activity?, result: MaScanResult?): Boolean {
        return result?.type == MaScanType.MEDICINE || QRCodeUtils.isTwentyDigitCode(result?.text)
    }

    override fun handle(activity: Activity?, result: MaScanResult?, bundle: Bundle?) {
        if (supportHybrid) {
            Logger.debug(logTag, "support hybird")
            val intent = Intent(Intent.ACTION_VIEW)
            val uri = Uri.parse("hap://app/com.alihealth.quickapp_msfx/pages/qaWebView/?code=${result?.text}")
            intent.data = uri
            // If no app can take the hap intent, startActivity throws, and this is reported as
            // failure instead of crashing.
            try {
                activity?.startActivity(intent)
                notifyListener(true)
            } catch (e: Exception) {
                Logger.error(logTag, "failed to start activity")
                notifyListener(false)
            }
        } else {
            Logger.debug(logTag, "not support hybird")

            val map: MutableMap<String, String?> = HashMap()
            map["resType"] = "medicine"
            map["resId"] = result?.text
            // The request passes a 5000 timeout and the map as parameters. Only code 200 parses
            // obj[0] as a JSON string; any other code reports failure.
            irFrame.getRes(object : AISdkApiCallback {
                override fun onAiResult(code : Int, resType: Int, obj: Array<Any>) {
                    when(code){
                        200->{
                            handleJsonResult(obj[0] as String, activity)
                        }
                        else->{
                            Logger.debug(logTag, "get url falied")
                            notifyListener(false)
                        }
                    }
                }
            }, 5000, map)
        }
        // Runs as soon as the launch or request has been issued, without waiting for the
        // asynchronous callback.
        reportCode = "12"
        reportResult(isFromAlbum(bundle))
    }

    /**
     * Expects a JSON object whose data field holds the URL. Bad JSON, or a data field that is
     * absent or empty (optString gives an empty string), reports failure and opens nothing.
     */
    fun handleJsonResult(jsonResult: String, activity: Activity?) {
        var url : String? = null
        try {
            val jsonObject = JSONObject(jsonResult)
            url = jsonObject.optString("data")
        }catch (e: Exception){
            notifyListener(false)
            return
        }
        if (url.isNullOrEmpty()) {
            notifyListener(false)
            return
        }
        Logger.debug("devlog", url)
        AppUtils.openInBrowser(url, activity)
        notifyListener(true)
    }
}
