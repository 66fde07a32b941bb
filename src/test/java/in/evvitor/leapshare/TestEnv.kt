package `in`.evvitor.leapshare

import android.app.Application
import android.content.Context
import android.net.wifi.WifiManager
import androidx.core.content.FileProvider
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
        forgetFileProviderRoots()
    }

    fun noWifi() {
        @Suppress("DEPRECATION") (app.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled = false
    }

    /**
     * FileProvider keeps the roots it read in a static cache, which still holds the data folder of an
     * earlier test in this JVM (Robolectric gives each test a new one); a test that hands out or lists
     * FileProvider URIs forgets them first (wifi() does).
     */
    fun forgetFileProviderRoots() =
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
}
