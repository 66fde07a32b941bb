package `in`.evvitor.leapshare

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * Stores this device's local IP in [ipAddress].
 */
fun sendToMac(ctx: Context, ipAddress: MutableState<String>) {
    // Overwrites any earlier value. The address is looked up again on every call.
    ipAddress.value = HelperNet.getLocalIp(ctx)
}
