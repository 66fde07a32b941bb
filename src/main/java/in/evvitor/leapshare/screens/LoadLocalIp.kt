/*
 * Reads the device's local IP via HelperNet and stores it in Compose state so observers recompose.
 */
package `in`.evvitor.leapshare.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import `in`.evvitor.leapshare.HelperNet

fun loadLocalIp(ipAddress: MutableState<String>, context: Context) {
    ipAddress.value = HelperNet.getLocalIp(context)
}
