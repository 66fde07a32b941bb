package `in`.evvitor.leapshare

import android.app.Activity
import android.content.ClipData
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import `in`.evvitor.leapshare.server.SendServer
import `in`.evvitor.leapshare.server.Server
import `in`.evvitor.leapshare.threads.CopyFile
import `in`.evvitor.leapshare.threads.ZipFile
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.zip.ZipInputStream

/** Job 2/3 (send to a PC or phone) and job 14 (files shared from other apps), from MainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SendFilesTest {
    /**
     * An empty rule, because each test launches the activity itself through ActivityScenario; the
     * rule is only used to find nodes in that activity's Compose tree and to wait on it.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Runs after every test, pass or fail, so that a server left alive by one test is stopped
     * before the next test starts its own.
     */
    @After fun stopServer() = Server.stopServerIfAlive()

    /**
     * Fixed contents give fixed expectations: a 10-byte text and 3000 bytes cycling through
     * 0..250. mapOf keeps insertion order, so notes.txt comes before report.pdf wherever the tests
     * compare against files.keys.
     */
    private val files = mapOf("notes.txt" to "hello leap".toByteArray(), "report.pdf" to ByteArray(3000) { (it % 251).toByte() })

    /** Writes the test's files through the MediaStore stand-in, as a picker hands them back. */
    private fun writeFiles(): List<Uri> = files.map { (name, bytes) ->
        val resolver = TestEnv.app.contentResolver
        // Only DISPLAY_NAME is set, and the tests then expect that value as the file's "n" name.
        // The URI returned by insert is opened for writing at once, so the bytes exist before any
        // picker result is delivered.
        resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
        })!!.also { uri -> resolver.openOutputStream(uri)!!.use { it.write(bytes) } }
    }

    /**
     * The first URI seeds the ClipData and each later one is added as its own item, so two URIs
     * give two items. The list must not be empty, because uris[0] would throw.
     */
    private fun clipOf(uris: List<Uri>) =
        ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }

    /** The other device: a request on loopback, made off the main thread while the app's looper runs. */
    private fun http(path: String, body: String? = null): ByteArray {
        val answer = CompletableFuture.supplyAsync { TestEnv.request("http://127.0.0.7:8080$path", body) }
        // Between checks, waitUntil idles the main looper, so the app's main-thread work goes on
        // while the request is in flight. After 20 s it throws and the test fails.
        compose.waitUntil(20_000) { answer.isDone }
        // get() rethrows a failed request wrapped in ExecutionException, so a refused connection
        // or an HTTP error fails the test here.
        return answer.get()
    }

    /**
     * Decodes the answer with the JVM's default charset.
     */
    private fun text(path: String, body: String? = null) = String(http(path, body))

    @Test fun pickedFilesGoToABrowserFileByFileAndAsZip() {
        TestEnv.wifi("127.0.0.7")
        // StatFs is registered for the data directory so that the zip step finds room.
        // serverFindsFilesByIdAndAnswersBadRequests registers nothing and expects "Zipping
        // failed".
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 1_000_000, 1_000_000) // 4 GB free
        val uris = writeFiles()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.onNodeWithText("Files").performClick()
            scenario.onActivity {
                // Tapping "Files" must have started an activity for result. Its intent is answered
                // with both URIs in ClipData, which reaches the activity's result callback.
                val picker = shadowOf(it).nextStartedActivityForResult
                assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
                shadowOf(it).receiveResult(picker.intent, Activity.RESULT_OK, Intent().apply { clipData = clipOf(uris) })
            }
            // The "Send Files To" heading appears only after the picked files have finished
            // loading, so waiting for it orders the taps that follow.
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Send Files To").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("notes.txt").assertExists() // the grid's tile of a plain file
            compose.onNodeWithText("PC").performClick()
            // The PC choice starts the HTTP server. The address text shown comes from the Wi-Fi
            // address set at the start of the test.
            compose.waitUntil(10_000) { Server.isAlive }
            compose.onAllNodesWithText("http://127.0.0.7:8080").onFirst().assertExists()

            assertTrue(text("/").contains("/download_list"))
            val list = com.fasterxml.jackson.databind.ObjectMapper().readTree(http("/download_list"))
            // The list keeps the picking order: notes.txt, then report.pdf.
            assertEquals(files.keys.toList(), list["files"].map { it["n"].asText() })
            // The sizes are formatted for people: 10 bytes stays "10 bytes", and 3000 / 1024 ≈
            // 2.93 is shown as "2.9 KB".
            assertEquals(listOf("10 bytes", "2.9 KB"), list["files"].map { it["s"].asText() })
            assertTrue(list["files"].all { it["t"].asText().isNotEmpty() })
            list["files"].forEach { file ->
                assertEquals("0", text("/prepare_file_download", file["id"].asText()))
                assertArrayEquals(files[file["n"].asText()], http("/fs_IDx" + file["id"].asText()))
            }

            // "Zipped" accepts the request. The archive is then built over time, so
            // /zipping_status is polled until it reads "100" before the zip is fetched.
            assertEquals("Zipped", text("/download_all"))
            compose.waitUntil(10_000) { text("/zipping_status") == "100" }
            val zipped = mutableMapOf<String, ByteArray>()
            // The entries are read one by one until nextEntry returns null. readBytes stops at the
            // end of the current entry.
            ZipInputStream(ByteArrayInputStream(http("/download_zip_file"))).use { zip ->
                generateSequence { zip.nextEntry }.forEach { zipped[it.name] = zip.readBytes() }
            }
            assertEquals(files.keys, zipped.keys)
            files.forEach { (name, bytes) -> assertArrayEquals(bytes, zipped[name]) }
        }
    }

    /**
     * A share of several files carries them both as EXTRA_STREAM and as ClipData, and it lands
     * straight on the device choice with no picker.
     */
    @Test fun filesSharedFromAnotherAppReachAPhoneWithCodeAndQr() {
        TestEnv.wifi("127.0.0.7")
        val uris = writeFiles()
        val shared = Intent(TestEnv.app, MainActivity::class.java).setAction(Intent.ACTION_SEND_MULTIPLE)
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris)).apply { clipData = clipOf(uris) }
        ActivityScenario.launch<MainActivity>(shared).use {
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Send Files To").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Phone").performClick()
            compose.waitUntil(10_000) { Server.isAlive }
            // onFirst is used because more than one node may carry this text.
            compose.onAllNodesWithText("7").onFirst().assertExists()
            compose.onNodeWithContentDescription("QR Code").assertExists()
            val list = com.fasterxml.jackson.databind.ObjectMapper().readTree(http("/download_list"))
            assertEquals(files.keys.toList(), list["files"].map { it["n"].asText() })
        }
        // A shared text has no file in its ClipData: the Send screen shows.
        val text = Intent(TestEnv.app, MainActivity::class.java).setAction(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "see you at 6").apply { clipData = ClipData.newPlainText(null, "see you at 6") }
        // Launched after the first scenario is closed by use, so this share starts a fresh
        // activity.
        ActivityScenario.launch<MainActivity>(text).use { compose.onNodeWithText("Choose Files").assertExists() }
    }

    @Test fun pickedFilesThatGiveNothingStayOnSendWithAMessage() {
        TestEnv.wifi("127.0.0.7")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.onNodeWithText("Files").performClick()
            scenario.onActivity {
                val picker = shadowOf(it).nextStartedActivityForResult
                // A cancelled pick with no data must only toast, with no navigation.
                shadowOf(it).receiveResult(picker.intent, Activity.RESULT_CANCELED, null)
            }
            compose.waitForIdle()
            assertEquals("No files selected", ShadowToast.getTextOfLatestToast())
            // A file the app can't read is left out, which leaves nothing to send.
            compose.onNodeWithText("Files").performClick()
            scenario.onActivity {
                val picker = shadowOf(it).nextStartedActivityForResult
                // This URI has no row in the provider, so nothing can be read from it.
                shadowOf(it).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/file/404")))
            }
            // The toast comes after loading finishes off the click, so it is waited for rather
            // than read at once.
            compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "Please select some files" }
            compose.onNodeWithText("Choose Files").assertExists()
        }
    }

    /**
     * runBlocking, because selectFileAndSendData is a flow that completes and is collected whole
     * with toList.
     */
    @Test fun loadingNumbersTheFilesAndEndsInSuccessOrError() = runBlocking {
        val data = AppData()
        // With an empty file list the flow emits IsLoading and then an Error carrying this key,
        // and nothing else.
        assertEquals(listOf(AppData.Stat.IsLoading, AppData.Stat.Error("please-select-some-files")), data.selectFileAndSendData.toList())
        // Both files are given fileId 7 to show that loading renumbers them.
        data.fileDataList = mutableListOf(FileData(Uri.EMPTY, "a", fileId = 7), FileData(Uri.EMPTY, "b", fileId = 7))
        assertEquals(
            listOf(AppData.Stat.IsLoading, AppData.Stat.Loading(0.5f), AppData.Stat.Loading(1f), AppData.Stat.Success(data.fileDataList)),
            data.selectFileAndSendData.toList()
        )
        // The ids are reassigned by position, so the duplicate 7s become 0 and 1.
        assertEquals(listOf(0, 1), data.fileDataList.map { it.fileId })
    }

    @Test fun serverFindsFilesByIdAndAnswersBadRequests() {
        TestEnv.wifi("127.0.0.7")
        val fileDataList = Helper.getFileTypes(TestEnv.app, writeFiles())
        fileDataList.forEachIndexed { index, fileData -> fileData.fileId = index }
        // The list is reversed so that notes.txt, with id 0, sits last. A correct answer then
        // shows that lookup goes by fileId and not by index.
        SendServer(TestEnv.app, fileDataList.reversed()).start()
        assertArrayEquals(files["notes.txt"], http("/fs_IDx0"))
        // A non-numeric id gives an error page instead of a thrown failure.
        assertTrue(text("/fs_IDxabc").startsWith("Something went wrong"))
        assertEquals("", text("/favicon.ico"))
        // Even an empty body to prepare_file_download answers "0".
        assertEquals("0", text("/prepare_file_download", ""))
        // No zip exists yet, so the prepare status reads -100 and the zip download answers with a
        // message instead of bytes.
        assertEquals("-100", text("/prepare_file_download_status"))
        assertEquals("Downloading failed please reload page", text("/download_zip_file"))
        assertEquals("Zipping failed", text("/download_all")) // no free space on this device
    }

    /**
     * Only the content provider and a clean file list are needed here, so the default address is
     * used.
     */
    @Test fun zipKeepsSameNamedFilesAndReportsAFailedZipOrCopy() {
        TestEnv.wifi()
        val resolver = TestEnv.app.contentResolver
        val uris = listOf("first", "second").map { text -> // two notes.txt from different folders
            resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, "notes.txt")
            })!!.also { uri -> resolver.openOutputStream(uri)!!.use { it.write(text.toByteArray()) } }
        }
        val fileDataList = Helper.getFileTypes(TestEnv.app, uris).onEachIndexed { index, fileData -> fileData.fileId = index }
        // run() is called on the test thread, so zipping is finished when progress is read. It
        // writes leapShare.zip into filesDir.
        assertEquals(100, ZipFile(fileDataList, TestEnv.app).apply { run() }.progress)
        val zipped = mutableMapOf<String, String>()
        ZipInputStream(File(TestEnv.app.filesDir, "leapShare.zip").inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.forEach { zipped[it.name] = zip.readBytes().decodeToString() }
        }
        // The second file with the same name gets the prefix "1_", so neither entry overwrites the
        // other.
        assertEquals(mapOf("notes.txt" to "first", "1_notes.txt" to "second"), zipped)

        // A file that can't be read any more, and a source stream that fails: both end at -100, not 100.
        resolver.delete(uris[1], null, null)
        // Both fileIds are still in the list, but the second row is gone, so the whole zip reports
        // -100.
        assertEquals(-100, ZipFile(fileDataList, TestEnv.app).apply { run() }.progress)
        val closedSource = resolver.openInputStream(uris[0])!!.apply { close() }
        // The stream is closed before the copy starts, so the first read fails.
        assertEquals(-100, CopyFile(closedSource, ByteArrayOutputStream(), 5).apply { run() }.progress)
    }
}
