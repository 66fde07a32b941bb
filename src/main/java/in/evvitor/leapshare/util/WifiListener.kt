/*
 * Reports default-network changes through onChange. register starts the callback and unregister
 * stops it, so they are meant to be called in that order. onAvailable and onLost both call the
 * same onChange without passing the network, so the caller must re-read whatever state it needs.
 */
package `in`.evvitor.leapshare.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network

/**
 * Calls onChange whenever a network becomes available or is lost.
 */
class WifiListener(context: Context, private val onChange: () -> Unit) : ConnectivityManager.NetworkCallback() {
    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    fun register() {
        connectivityManager.registerDefaultNetworkCallback(this)
    }

    fun unregister() {
        connectivityManager.unregisterNetworkCallback(this)
    }

    override fun onAvailable(network: Network) = onChange()

    override fun onLost(network: Network) = onChange()
}
