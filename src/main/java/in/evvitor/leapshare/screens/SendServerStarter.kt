/*
 * Starts the server that hands the selected files to the other device. It stores this phone's
 * local IP in ipAddress, rejects an empty one, and puts the host id derived from it into hostId.
 * Only then does it start SendServer with a copy of appData's file list. Both states are written
 * before the server starts, so observers already show the address even when starting fails. A
 * missing IP gives the Wi-Fi toast; any other failure is logged and gives a general toast.
 */
package `in`.evvitor.leapshare.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import `in`.evvitor.leapshare.HelperNet
import `in`.evvitor.leapshare.appData
import `in`.evvitor.leapshare.log
import `in`.evvitor.leapshare.server.SendServer
import `in`.evvitor.leapshare.toastL

/**
 * Any Exception raised here ends in a toast rather than propagating.
 */
internal class SendServerStarter(
    private val ipAddress: MutableState<String>,
    private val context: Context,
    private val hostId: MutableState<String>,
) {
    suspend operator fun invoke(){
        try {

            ipAddress.value = HelperNet.getLocalIp(context)
            if (ipAddress.value.isEmpty()) {
                // The catch block matches this exact message to show the Wi-Fi hint, so change
                // both together.
                throw Exception("empty_ip")
            }
            // Reached only with a non-empty IP, so hostId is never derived from an empty address.
            hostId.value = HelperNet.getHostId(ipAddress.value).toString()
            if (appData.fileDataList.isNotEmpty()) {
                // toList() hands the server a copy, so later edits to appData's list do not reach
                // it.
                val server = SendServer(context, appData.fileDataList.toList())
                server.start()
            } else {
                // An empty selection ends in the generic branch below: it is logged and toasted,
                // while ipAddress and hostId keep the values just written.
                throw Exception("file list is empty before server start")
            }
        } catch (e: Exception) {
            when (e.message) {
                "empty_ip" -> {
                    toastL(context, "Please connect to Wi-Fi or Hotspot")
                }
                else -> {
                    e.log("send_screen_qr_code_failed_to_load_msg")
                    toastL(context, "Something went wrong please restart app")
                }
            }
        }
    }
}
