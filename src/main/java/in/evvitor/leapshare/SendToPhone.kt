package `in`.evvitor.leapshare

import android.content.Context

/**
 * Passes this device's local IP to [setIp] and the host ID derived from it (the code the other
 * phone enters) to [setCode].
 */
fun sendToPhoneEffect(ctx: Context, setIp: (String) -> Unit, setCode: (String) -> Unit) {
    val ip = HelperNet.getLocalIp(ctx)
    setIp(ip)
    setCode(HelperNet.getHostId(ip).toString())
}
