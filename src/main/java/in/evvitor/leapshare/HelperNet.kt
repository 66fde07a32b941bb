/*
 * Finds the device's local IPv4 address and downloads a file over HTTP into the app's storage.
 * getLocalIp first tries the active Wi-Fi network's link addresses, then the Wi-Fi manager's
 * connection info, and finally scans every network interface for an address containing 192.168.
 * Each lookup logs its errors and returns an empty string rather than throwing, so an empty result
 * means no usable local address. downloadUsingHttp streams the response into a newly created entry
 * and clears its pending flag only after the copy succeeds.
 */
package `in`.evvitor.leapshare

import android.content.ContentValues
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.net.wifi.WifiManager
import android.provider.MediaStore
import java.net.HttpURLConnection
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.URL
import java.util.Locale

object HelperNet {

    fun isConnectedToWifiOrHotSpot(context: Context): Boolean {
        // Connectivity is judged only by whether some local IPv4 address was found, not by whether
        // the internet can be reached.
        return getLocalIp(context).isNotEmpty()
    }

    fun getLocalIp(ctx: Context): String {
        var ip = ""
        val wifiManager = ctx.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // With Wi-Fi disabled, both Wi-Fi lookups are skipped and only the interface scan runs.
        if (wifiManager.isWifiEnabled) {
            var ipWifi = getWifiFromConnectivityManager(ctx)
            if (ipWifi.isEmpty()) {
                ipWifi = getWifiFromWifiManager(wifiManager)
            }
            ip = ipWifi.ifEmpty {
                getHotSpotIp()
            }
        } else {
            ip = getHotSpotIp()
        }
        return ip
    }

    fun getHotSpotIp(): String {
        try {
            val networkInterfaces = NetworkInterface.getNetworkInterfaces()
            while (networkInterfaces.hasMoreElements()) {
                val inetAddresses = networkInterfaces.nextElement().inetAddresses
                while (inetAddresses.hasMoreElements()) {
                    val hostName = inetAddresses.nextElement()?.hostAddress
                    // Skips IPv6 addresses, whose text contains colons, and keeps dotted IPv4
                    // text.
                    if (hostName != null && !hostName.contains(":") && hostName.contains(".")
                    ) {
                        if (hostName.contains("192.168.43")) {
                            if (getHostId(hostName) > 0 && getHostId(hostName) < 255) {
                                return hostName
                            }
                        } else if (hostName.contains("192.168")) {
                            if (getHostId(hostName) > 0 && getHostId(hostName) < 255) {
                                return hostName
                            }
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            log(ex, "get_hotspot_ip_address")
        }
        return ""
    }

    fun getHostId(ipAddress: String): Int {
        try {
            val hostId =
                ipAddress.substring(ipAddress.lastIndexOf('.') + 1).toInt()
            if (hostId in 0..255) {
                return hostId
            }
            throw Exception("Invalid host ID: ip address $ipAddress")
        } catch (ex: Exception) {
            log(ex, "get_host_id")
        }
        return -1
    }

    /**
     * Returns the first site-local, non-loopback, non-link-local IPv4 address whose text starts
     * with filterStr. It returns an empty string when the list is null, empty or has no match.
     */
    fun getFilteredHostName(
        addresses: List<InetAddress>?,
        filterStr: String,
    ): String {
        try {
            if (addresses != null) {
                for (address in addresses) {
                    val hostAddress = address.hostAddress
                    if (
                        hostAddress != null &&
                        address is Inet4Address &&
                        hostAddress.startsWith(filterStr) &&
                        address.isSiteLocalAddress &&
                        !address.isLoopbackAddress &&
                        !address.isLinkLocalAddress
                    ) {
                        return hostAddress
                    }
                }
            }
        } catch (ex: Exception) {
            log(ex, "get_filtered_host_name")
        }
        return ""
    }

    fun getWifiFromWifiManager(wifiManager: WifiManager): String {
        try {
            // The shifts read the int's lowest byte as the first part of the address, so
            // 0x0101A8C0 becomes 192.168.1.1.
            val ip = wifiManager.connectionInfo.ipAddress
            val ipAsString =
                String.format(
                    Locale.US,
                    "%d.%d.%d.%d",
                    ip and 0xff,
                    ip shr 8 and 0xff,
                    ip shr 16 and 0xff,
                    ip shr 24 and 0xff,
                )
            if (ipAsString.startsWith("0")) {
                return ""
            } else if (
                !ipAsString.startsWith("192.168") &&
                !ipAsString.startsWith("10") &&
                !ipAsString.startsWith("172")
            ) {
                log(Exception("$ipAsString invalid ip address"), "getting ip from wifi manager")
            }
            return ipAsString
        } catch (ex: java.lang.Exception) {
            log(ex, "get_wifi_from_wifi_manager")
            return ""
        }
    }

    fun getWifiFromConnectivityManager(ctx: Context): String {
        try {
            val connectivityManager =
                ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // No active network, no capabilities or a non-Wi-Fi transport each give an empty
            // string, so getLocalIp moves on to the Wi-Fi manager.
            val network = connectivityManager.activeNetwork ?: return ""
            val nc = connectivityManager.getNetworkCapabilities(network) ?: return ""
            if (!nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return ""
            }
            // Keeps only site-local, non-loopback, non-link-local IPv4 link addresses. Missing
            // LinkProperties gives an empty list.
            val ips =
                connectivityManager
                    .getLinkProperties(network)
                    ?.linkAddresses
                    ?.mapNotNull { linkAddress ->
                        val ip = linkAddress.address
                        return@mapNotNull if (
                            ip is Inet4Address &&
                            ip.isSiteLocalAddress &&
                            !ip.isLoopbackAddress &&
                            !ip.isLinkLocalAddress
                        ) {
                            ip.hostAddress
                        } else {
                            null
                        }
                    }
                    .orEmpty()
            if (ips.isEmpty()) {
                return ""
            } else if (ips.size == 1) {
                if (
                    !ips[0].startsWith("172") && !ips[0].startsWith("10") && !ips[0].startsWith("192.168")
                ) {
                    log(Exception("${ips[0]} unknown ip address"), "get_wifi_from_connectivity_manager")
                }
                return ips[0]
            } else {
                log(Exception("${ips.joinToString(",")} multiple ip found"), "get_wifi_from_connectivity_manager")
                return ""
            }
        } catch (ex: Exception) {
            log(ex, "failed to get ip address from connectivity manager")
        }
        return ""
    }

    /**
     * Opens a GET connection and creates the destination entry before reading the body. It then
     * copies the body with HelperFiles.copyFile, passing contentLength and the progress callback.
     * If the copy fails, the created entry is deleted, the connection is closed and the exception
     * is rethrown to the caller.
     */
    fun downloadUsingHttp(context: Context, url: String, fileName: String, contentLength: Long, updateDownloadProgress: (Int) -> Unit): Uri {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        connection.doOutput = true
        connection.connect()
        val uri = HelperApp.createFileInLeapDir(fileName, context)!!
        try {
            val inputStream = connection.inputStream
            inputStream.use {
                val outputStream = context.contentResolver.openOutputStream(uri)
                outputStream?.use {
                    HelperFiles.copyFile(inputStream, outputStream, contentLength, updateDownloadProgress)
                }
            }
        } catch (e: Exception) {
            // A failed download leaves no pending entry and no open connection behind.
            context.contentResolver.delete(uri, null, null)
            connection.disconnect()
            throw e
        }
        val contentValues = ContentValues()
        // just to mark download completed
        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
        context.contentResolver.update(uri, contentValues, null, null)
        // The connection is closed both here on success and in the catch block on failure.
        connection.disconnect()
        return uri
    }
}
