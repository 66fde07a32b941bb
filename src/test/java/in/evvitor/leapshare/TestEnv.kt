package `in`.evvitor.leapshare

import android.app.Application
import android.content.Context
import android.net.wifi.WifiManager
import androidx.test.core.app.ApplicationProvider
import mediastore.MediaStoreProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo
import java.net.InetAddress

/** The test device: Wi-Fi on a loopback address, the MediaStore stand-in, the app context. */
object TestEnv {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    fun wifi(ip: String = "127.0.0.1") {
        val wifiManager = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        @Suppress("DEPRECATION") wifiManager.isWifiEnabled = true
        shadowOf(wifiManager).setConnectionInfo(ShadowWifiInfo.newInstance().apply {
            shadowOf(this).setInetAddress(InetAddress.getByName(ip))
        })
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
    }

    fun noWifi() {
        @Suppress("DEPRECATION") (app.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled = false
    }
}
