/*
 * Tests the receive-from-phone screen. There the receiver types the sender's code or scans its QR
 * code, the screen loads the sender's page in a WebView, and downloads from that page are saved
 * under Download/Leap Share Drive. The second phone is replaced by serve, which starts a JDK
 * HttpServer on a free loopback port and answers every path with one file. download then calls the
 * WebView's download listener directly, as a link on the page would. Each test checks the result
 * through savedFiles, the latest toast, the shown text or the secure-folder queue, and the After
 * hook stops both servers.
 */
package `in`.evvitor.leapshare

import android.Manifest
import android.content.ContentValues
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.google.mlkit.common.internal.CommonComponentRegistrar
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.vision.common.internal.VisionCommonRegistrar
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import `in`.evvitor.leapshare.server.Server
import `in`.evvitor.leapshare.threads.UnZipFile
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

// a phone-sized screen: on Robolectric's 320x470 default the Scan QR Code button gets no height
@Config(qualifiers = "w411dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class ReceiveFromPhoneTest {
    /**
     * The message every successful receive ends with; tests wait for it instead of sleeping.
     */
    private val SAVED = "Files are saved in Download/Leap Share Drive"
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Holds the server that serve started, so the After hook can stop it; it stays null in tests
     * that serve nothing.
     */
    private var sender: HttpServer? = null

    /**
     * stop(0) closes the sender at once, without waiting for open exchanges.
     */
    @After fun stop() { sender?.stop(0); Server.stopServerIfAlive() }

    @Test fun receivesAFileFromAnotherPhone() {
        val url = serve("notes.txt", "hello from the other phone".toByteArray())
        openPhoneScreen().use { scenario ->
            connect("1")
            val webView = webView(scenario)
            // Code "1" led the WebView to the loopback address on port 8080.
            assertEquals("http://127.0.0.1:8080", shadowOf(webView).lastLoadedUrl)
            // 26 is the byte count of the served text, passed as the download's content length.
            download(webView, url, "notes.txt", 26)
            waitForText(SAVED)
            assertEquals(mapOf("notes.txt" to "hello from the other phone"), savedFiles())
            compose.onNodeWithText("Move To Secure Folder").assertDoesNotExist() // unpaid
        }
    }

    @Test fun codeChecksShowTheirMessages() {
        openPhoneScreen().use {
            connect("")
            assertEquals("Please enter sender code", ShadowToast.getTextOfLatestToast())
            // The rejected codes are a non-digit, 0, 256 and a value too large for an Int; the
            // message argument names the failing code if the check fails.
            for (code in listOf("12a", "0", "256", "99999999999")) {
                connect(code)
                assertEquals(code, "Please enter valid sender code", ShadowToast.getTextOfLatestToast())
            }
            // After Wi-Fi is switched off, the screen is opened again through the tabs before the
            // connect attempt.
            TestEnv.noWifi()
            compose.onNodeWithText("Receive").performClick()
            compose.onNodeWithText("Phone").performClick()
            connect("5")
            assertEquals("Please connect to Wi-Fi or Hotspot", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test fun leapShareZipEndsAsItsFiles() {
        // The archive is built in memory from a.txt, b.txt, a folder entry docs/ with no data, and
        // docs/c.txt.
        val zip = ByteArrayOutputStream().also { bytes -> ZipOutputStream(bytes).use { out ->
            for ((name, text) in mapOf("a.txt" to "first", "b.txt" to "second", "docs/" to "", "docs/c.txt" to "third")) {
                val data = text.toByteArray() // STORED, as the sender's ZipFile writes entries
                // ZipOutputStream needs the size and CRC of a STORED entry set before putNextEntry
                // and throws a ZipException without them.
                out.putNextEntry(ZipEntry(name).apply { method = ZipEntry.STORED; size = data.size.toLong(); crc = CRC32().apply { update(data) }.value })
                out.write(data)
            }
        } }.toByteArray()
        AppStat.setIsProPurchased(TestEnv.app, true)
        receive(serve("leapShare.zip", zip), "leapShare.zip", zip.size.toLong(), SAVED) {
            compose.onNodeWithText("Move To Secure Folder").performClick()
            // The queue holds three uris: the docs/ folder entry adds none, and docs/c.txt is
            // queued as a file named c.txt.
            assertEquals(listOf("a.txt", "b.txt", "c.txt"), appData.urisOfFilesToMoveToSecureFolder.map { HelperMedia.fileName(TestEnv.app, it) })
        }
        // The saved rows are exactly the three extracted files, with c.txt kept under a docs
        // subfolder; the archive itself is not among the saved files.
        assertEquals(mapOf("a.txt" to "first", "b.txt" to "second", "docs/c.txt" to "third"), savedFiles())
        // The same archive through the UnZipFile thread: its list holds just the extracted files.
        val resolver = TestEnv.app.contentResolver
        // UnZipFile takes a uri, so the same bytes are first stored as a Downloads entry.
        val zipUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "leapShare.zip")
        })!!.also { uri -> resolver.openOutputStream(uri)!!.use { it.write(zip) } }
        var unzipped = emptyList<Uri>()
        // run is called on this thread instead of starting a thread, so the callback has filled
        // unzipped by the time it returns.
        UnZipFile(zipUri, TestEnv.app, {}) { unzipped = it }.run()
        assertEquals(listOf("a.txt", "b.txt", "c.txt"), unzipped.map { HelperMedia.fileName(TestEnv.app, it) })
    }

    @Test fun downloadFromAPortWhereNothingListensShowsFailedDialog() {
        // Binding port 0 lets the system pick a free port, and closing the socket at once leaves a
        // port where nothing listens, so the download's connection is refused.
        val port = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        receive("http://127.0.0.1:$port/f", "f.txt", 1, "Download failed, some files may be missing. Please try again.")
    }

    @Test fun scannedQrCodeOpensTheSenderPageOrIsRejected() {
        // Granting CAMERA before launch skips the permission request, so the scanner opens
        // straight away.
        shadowOf(TestEnv.app).grantPermissions(Manifest.permission.CAMERA)
        // ML Kit's start-up, which a device runs from the library manifests' provider and registrars
        MlKitContext.initializeIfNeeded(TestEnv.app, listOf(CommonComponentRegistrar(), VisionCommonRegistrar()))
        openPhoneScreen().use { scenario ->
            compose.onNodeWithText("Scan QR Code").performClick()
            compose.waitForIdle()
            val camera = ProcessCameraProvider.getInstance(TestEnv.app).get()
            camera.showToCamera(HelperApp.getQrCodeBitmap("hello"))
            // A text that is not a sender address leaves the WebView unloaded and shows this
            // message; the address with the port is accepted next.
            waitForText("Invalid QR code please try again")
            camera.showToCamera(HelperApp.getQrCodeBitmap("http://127.0.0.1:8080"))
            assertEquals("http://127.0.0.1:8080", shadowOf(webView(scenario)).lastLoadedUrl)
        }
    }

    @Test fun scannerAsksForCameraPermission() {
        openPhoneScreen().use { scenario ->
            compose.onNodeWithText("Scan QR Code").performClick()
            compose.onNodeWithText("Grant Camera Permission").performClick()
            scenario.onActivity {
                assertArrayEquals(arrayOf(Manifest.permission.CAMERA), shadowOf(it).lastRequestedPermission.requestedPermissions)
            }
        }
    }

    /**
     * Sets Wi-Fi, launches the activity and taps through to the phone tab; callers close the
     * returned scenario with use.
     */
    private fun openPhoneScreen(): ActivityScenario<MainActivity> {
        TestEnv.wifi()
        return ActivityScenario.launch(MainActivity::class.java).also {
            compose.onNodeWithText("Receive").performClick()
            compose.onNodeWithText("Phone").performClick()
        }
    }

    /**
     * Connects with code "1", starts the download of url, waits for expectedText, and runs then
     * while the activity is still open.
     */
    private fun receive(url: String, name: String, length: Long, expectedText: String, then: () -> Unit = {}) =
        openPhoneScreen().use { scenario ->
            connect("1")
            download(webView(scenario), url, name, length)
            waitForText(expectedText)
            then()
        }

    private fun connect(code: String) {
        // The screen has a single text field, so the node with a set-text action is the code
        // input.
        compose.onNode(hasSetTextAction()).performTextReplacement(code)
        compose.onNode(hasText("Connect") and hasClickAction()).performClick()
        // Waiting for idle lets the click's toast or navigation finish before the caller reads the
        // latest toast.
        compose.waitForIdle()
    }

    /** Plays the sender's page: a download link hands its file to the listener the screen set on the WebView. */
    private fun download(webView: WebView, url: String, name: String, length: Long) =
        shadowOf(webView).downloadListener.onDownloadStart(url, "test", "attachment; filename=\"$name\"", "application/octet-stream", length)

    private fun serve(name: String, bytes: ByteArray): String {
        // Port 0 on loopback makes the JDK pick a free port, and backlog 0 means the system
        // default. Context "/" matches every path, so the /name path in the returned url is
        // answered with these bytes.
        sender = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { exchange ->
                exchange.responseHeaders.add("Content-Disposition", "attachment; filename=\"$name\"")
                // The response is fixed-length: the declared length equals bytes.size.
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
        }
        // address.port is the port that was actually bound.
        return "http://127.0.0.1:${sender!!.address.port}/$name"
    }

    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** The WebView that the screen put in the activity's views. */
    private fun webView(scenario: ActivityScenario<MainActivity>): WebView {
        var found: WebView? = null
        // A local recursive walk, depth first; a later WebView overwrites an earlier one, so the
        // last one found is returned.
        fun search(view: View) {
            if (view is WebView) found = view
            if (view is ViewGroup) for (i in 0 until view.childCount) search(view.getChildAt(i))
        }
        // The WebView may be added after the first composition, so the search is repeated on the
        // main thread until one is found.
        compose.waitUntil(10_000) { scenario.onActivity { search(it.window.decorView) }; found != null }
        return found!!
    }

    /** Path below Download/Leap Share Drive -> text of the files saved there through the MediaStore stand-in. */
    private fun savedFiles(): Map<String, String> {
        val resolver = TestEnv.app.contentResolver
        val files = mutableMapOf<String, String>()
        resolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use { rows ->
            while (rows.moveToNext()) {
                // Stripping the drive prefix leaves "" for a file at the top level or, for
                // example, "/docs" for a subfolder.
                val folder = rows.getString(rows.getColumnIndexOrThrow("relative_path")).removePrefix("Download/Leap Share Drive")
                val name = rows.getString(rows.getColumnIndexOrThrow("_display_name"))
                assertTrue(folder, folder.isEmpty() || folder.startsWith("/"))
                assertFalse(name, name.contains('/')) // as on a device, a folder is in the path, never in the name
                // The value in column 0 is appended as the row id to form the entry's uri.
                val uri = MediaStore.Downloads.EXTERNAL_CONTENT_URI.buildUpon().appendPath(rows.getString(0)).build()
                // The key joins the folder and the name and drops a leading slash, giving
                // "notes.txt" or "docs/c.txt".
                files[(folder + "/" + name).removePrefix("/")] = resolver.openInputStream(uri)!!.use { it.readBytes().decodeToString() }
            }
        }
        return files
    }
}
