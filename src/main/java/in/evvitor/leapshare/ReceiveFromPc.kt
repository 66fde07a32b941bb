package `in`.evvitor.leapshare

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * Stores this device's local IP in [ipAddress] and the host ID derived from it in [hostId].
 */
fun receiveFromPc(ctx: Context, ipAddress: MutableState<String>, hostId: MutableState<String>) {
    // This must run first, because hostId below is computed from ipAddress.value.
    ipAddress.value = HelperNet.getLocalIp(ctx)
    hostId.value =
        // Derive the host ID from the IP just stored
        HelperNet.getHostId(ipAddress.value).toString()
}
