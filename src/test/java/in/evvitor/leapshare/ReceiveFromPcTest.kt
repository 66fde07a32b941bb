/*
 * Drives the app's receive-from-PC flow end to end under Robolectric. The activity starts the
 * app's server, and the test plays the PC by sending plain HTTP requests over loopback to port
 * 8080. PcUploadClient builds the multipart upload by hand and then reads back what was saved in
 * MediaStore's Downloads collection, so the test can compare names, bytes and uris with what it
 * sent. The steps must run in order: the server must be alive before the client connects, the
 * upload must finish before the screen offers the move, and the uris read from MediaStore are the
 * ones the Move button must queue.
 */
package `in`.evvitor.leapshare

import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import `in`.evvitor.leapshare.server.Server
import java.net.HttpURLConnection
import java.net.URL

/** Receive tab -> PC: the PC (an HTTP client on loopback) gets the page and uploads two files. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ReceiveFromPcTest {
    /**
     * The empty rule launches nothing itself, because ActivityScenario starts MainActivity; the
     * rule only finds and drives the Compose nodes of the running activity.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Runs after every test, so the server the screen started does not keep port 8080 bound into
     * the next test.
     */
    @After fun stopServer() = Server.stopServerIfAlive()

    @Test fun receivesTwoFilesFromPcThenMovesThemToSecureFolder() {
        TestEnv.wifi()
        AppStat.setIsProPurchased(TestEnv.app, true) // the secure folder is a pro feature
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Receive").performClick()
            compose.onNodeWithText("PC").performClick()
            // The PC steps below need a listening server, and waiting on Server.isAlive keeps them
            // from connecting before it binds.
            compose.waitUntil(5000) { Server.isAlive }
            compose.onNodeWithText("Receive From PC").assertExists()
            // the code (last part of 127.0.0.1), on the screen and in the how-to with the browser link
            compose.onAllNodesWithText("1").assertCountEquals(2)
            compose.onNodeWithText("http://127.0.0.1:8080", substring = true).assertExists()
            // The count helper returns a number instead of asserting, so waitUntil can keep
            // polling without an exception while the tip has not yet appeared.
            compose.waitUntil(15_000) { compose.onAllNodesWithTextCount("Pin app on PC taskbar for quick sharing") == 1 } // a PC tip

            // GET / returns the upload form, and checking its action and its field name ties the
            // test to the same "fileName" field that the upload parts use below.
            val page = PcUploadClient.get("/")
            assertTrue(page.contains("action=\"/upload\"") && page.contains("name=\"fileName\""))
            // The binary part holds 3000 bytes of i.toByte(), so its values run 0..127, then
            // -128..-1, and repeat; a byte lost or shifted at any offset fails the contentEquals
            // check below.
            val files = listOf("notes.txt" to "hello pc".toByteArray(), "photo.jpg" to ByteArray(3000) { it.toByte() })
            assertEquals("Uploaded Successfully", PcUploadClient.upload(files.map { PcUploadClient.Part("fileName", it.first, it.second) }))

            // The Move button appears only after the receive ends, and only because the pro
            // purchase was set before launch.
            compose.waitUntil(5000) { compose.onAllNodesWithTextCount("Move To Secure Folder") == 1 }
            compose.onNodeWithText("Code").assertExists()   // the progress reached its end: the code shows again
            val stored = PcUploadClient.leapDriveFiles()
            // Comparing the name lists also checks order, so the stored entries must come back in
            // the order they were uploaded.
            assertEquals(files.map { it.first }, stored.map { it.first })
            // zip pairs the sent and stored files by position, so this byte check relies on the
            // order check above.
            files.zip(stored).forEach { (sent, got) -> assertTrue(sent.second.contentEquals(got.second)) }

            compose.onNodeWithText("Move To Secure Folder").performClick()
            compose.waitUntil(5000) { compose.onAllNodesWithTextCount("Create a 4 digit pin to secure your folder") == 1 }
            // The click queued exactly the uris of the saved entries, in the same order, before
            // the PIN screen appeared.
            assertEquals(stored.map { it.third }, appData.urisOfFilesToMoveToSecureFolder)
        }
    }
}

/**
 * Counts the matching nodes without asserting, so it never throws and can serve as a waitUntil
 * condition.
 */
private fun ComposeTestRule.onAllNodesWithTextCount(text: String) = onAllNodes(hasText(text)).fetchSemanticsNodes().size

/** The other device: a plain HTTP client on loopback, and a look into Download/Leap Share Drive. */
object PcUploadClient {
    /**
     * A part with a null fileName is written as a plain form field with no filename attribute.
     */
    class Part(val field: String, val fileName: String?, val bytes: ByteArray)

    /**
     * The reply body is decoded as UTF-8.
     */
    fun get(path: String) = TestEnv.request("http://127.0.0.1:8080$path").decodeToString()

    /**
     * Each part is written as --boundary, a Content-Disposition line, a blank line, the raw bytes
     * and a CRLF, and the body closes with --boundary--. A contentType argument replaces the
     * multipart header entirely, so the same body can reach the server as non-multipart.
     */
    fun upload(parts: List<Part>, contentType: String? = null): String {
        val boundary = "----leapshare-test"
        val connection = URL("http://127.0.0.1:8080/upload").openConnection() as HttpURLConnection
        /**
         * With doOutput set, HttpURLConnection sends the request as a POST once the output stream
         * is opened.
         */
        connection.doOutput = true
        connection.setRequestProperty("Connection", "close")   // a refused body is left unread
        connection.setRequestProperty("Content-Type", contentType ?: "multipart/form-data; boundary=$boundary")
        connection.outputStream.use { out ->
            for (part in parts) {
                val fileName = part.fileName?.let { "; filename=\"$it\"" } ?: ""
                out.write("--$boundary\r\nContent-Disposition: form-data; name=\"${part.field}\"$fileName\r\n\r\n".toByteArray())
                out.write(part.bytes)
                out.write("\r\n".toByteArray())
            }
            out.write("--$boundary--\r\n".toByteArray())
        }
        /**
         * HttpURLConnection's inputStream throws an IOException on an error status, so a refused
         * upload surfaces as an exception rather than as a returned string.
         */
        return answer(connection)
    }

    private fun answer(connection: HttpURLConnection) = connection.inputStream.use { it.readBytes().decodeToString() }

    /** (name, bytes, uri) of each saved, no longer pending entry in Download/Leap Share Drive. */
    fun leapDriveFiles(): List<Triple<String, ByteArray, Uri>> {
        val resolver = TestEnv.app.contentResolver
        val collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI
        val columns = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.IS_PENDING)
        // Column indexes 0 to 3 follow the order of the columns array. The sequence yields the
        // same cursor for each row, so every step reads its row before the next moveToNext. The
        // list is built inside use, so the cursor is closed before any file is opened.
        return resolver.query(collection, columns, null, null, null)!!.use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor else null }
                .filter { it.getString(2) == "Download/Leap Share Drive" && it.getInt(3) == 0 }
                .map { ContentUris.withAppendedId(collection, it.getLong(0)) to it.getString(1) }
                .toList()
        }.map { (uri, name) -> Triple(name, resolver.openInputStream(uri)!!.use { it.readBytes() }, uri) }
    }
}
