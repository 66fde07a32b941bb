/*
 * Shared setup for the tests: the application context, Wi-Fi state and address, a
 * MediaStoreProvider registered for the "media" authority, and clean file lists, plus an HTTP
 * client and a QR decoder. Tests call wifi() before launching an activity or writing through the
 * content resolver, because that one call also registers the provider and clears state left by an
 * earlier test. request() is a blocking call, so UI tests run it on another thread.
 */
package `in`.evvitor.leapshare

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.net.wifi.WifiManager
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import mediastore.MediaStoreProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL

/** The test device: Wi-Fi on a loopback address, the MediaStore stand-in, the app context. */
object TestEnv {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    /**
     * Sets Wi-Fi to enabled with a connection whose address is ip, by default 127.0.0.1.
     */
    fun wifi(ip: String = "127.0.0.1") {
        val wifiManager = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        @Suppress("DEPRECATION") wifiManager.isWifiEnabled = true
        shadowOf(wifiManager).setConnectionInfo(ShadowWifiInfo.newInstance().apply {
            shadowOf(this).setInetAddress(InetAddress.getByName(ip))
        })
        // Registers MediaStoreProvider under the "media" authority, so the MediaStore URIs
        // inserted by the tests resolve.
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        forgetFileProviderRoots()
        appData.fileDataList = mutableListOf() // as in a new process: no files left from an earlier test
        appData.urisOfFilesToMoveToSecureFolder = mutableListOf()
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

    /** The other device's request on loopback: a GET, or a POST of a plain-text body; the answer's bytes. */
    fun request(url: String, body: String? = null): ByteArray =
        (URL(url).openConnection() as HttpURLConnection).run {
            // Setting doOutput makes the request a POST with the text body, sent as UTF-8. With no
            // body it stays a GET.
            if (body != null) {
                doOutput = true
                setRequestProperty("Content-Type", "text/plain; charset=utf-8")
                outputStream.use { it.write(body.toByteArray()) }
            }
            // For a status of 400 or above, HttpURLConnection throws on inputStream, so error
            // answers fail the calling test.
            inputStream.use { it.readBytes() }
        }

    /** The text a QR code image decodes to, read as a phone's scanner would. */
    fun decodeQr(bitmap: Bitmap): String {
        // getPixels fills the array row by row in ARGB, using the width as the stride.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // decode throws NotFoundException when no code is found, which fails the test.
        return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
    }
}
