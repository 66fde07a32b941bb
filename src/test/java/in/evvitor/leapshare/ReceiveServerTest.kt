/*
 * Runs ReceiveServer directly, without any screen, and talks to it through PcUploadClient over
 * loopback. The listener records the start, copy, end and failure callbacks as strings in events,
 * so each test can check their order; progress calls are ignored. Before each test a stale uri is
 * put in the secure-folder queue, and one test shows that start() empties it. FullStorage is
 * registered as the media provider in one test so that every save fails.
 */
package `in`.evvitor.leapshare

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import `in`.evvitor.leapshare.server.ReceiveServer
import `in`.evvitor.leapshare.server.ReceiverListener
import `in`.evvitor.leapshare.server.Server

/** ReceiveServer's routes, its answers to bad uploads, and the save of each file field through MediaStore. */
@RunWith(RobolectricTestRunner::class)
class ReceiveServerTest {
    private val events = mutableListOf<String>()
    private val listener = object : ReceiverListener {
        override fun fileDownloadingStarted() { events += "started" }
        override fun fileCopying(fileName: String) { events += "copying $fileName" }
        override fun fileDownloadingEnded() { events += "ended" }
        // Progress calls are not recorded, so events holds only the lifecycle steps and their
        // order.
        override fun fileCopyProgress(percent: Int) {}
        override fun downloadProgress(percent: Int) {}
        override fun responseFailed() { events += "failed" }
    }
    private lateinit var server: ReceiveServer

    @Before fun startServer() {
        TestEnv.wifi()
        // A stale entry that starting the server must clear, as the second test asserts.
        appData.urisOfFilesToMoveToSecureFolder.add(Uri.parse("content://media/external/downloads/1"))
        server = ReceiveServer(TestEnv.app, listener).apply { start() }
    }

    @After fun stopServer() = Server.stopServerIfAlive()

    @Test fun savesEachFileFieldWholeAndSkipsOtherFields() {
        // The bytes are (i * 7).toByte(), so the content varies and a shifted or cut copy fails
        // assertArrayEquals.
        val big = ByteArray(300_000) { (it * 7).toByte() }   // above the in-memory threshold: parsed to disk
        val answer = PcUploadClient.upload(listOf(
            PcUploadClient.Part("note", null, "not a file".toByteArray()),
            PcUploadClient.Part("fileName", "big.bin", big)))

        assertEquals("Uploaded Successfully", answer)
        val stored = PcUploadClient.leapDriveFiles()
        // Only the part under field "fileName" with a filename is saved; the "note" field is
        // skipped.
        assertEquals(listOf("big.bin"), stored.map { it.first })
        assertArrayEquals(big, stored[0].second)
        assertEquals(listOf(stored[0].third), server.getDownloadedFilesUri())
        // One start, one copy named after the file, and one end; the skipped field raises no
        // event.
        assertEquals(listOf("started", "copying big.bin", "ended"), events)
    }

    @Test fun uploadWithoutFileFieldAnswersAndSavesNothing() {
        assertTrue(appData.urisOfFilesToMoveToSecureFolder.isEmpty())   // start clears the last queue
        val answer = PcUploadClient.upload(listOf(PcUploadClient.Part("note", null, "no file".toByteArray())))

        assertEquals("Uploaded Successfully", answer)
        assertEquals(emptyList<Any>(), PcUploadClient.leapDriveFiles())
        assertEquals(emptyList<Uri>(), server.getDownloadedFilesUri())
        // The server still serves the form after an upload that saved nothing.
        assertTrue(PcUploadClient.get("/").contains("name=\"fileName\""))
    }

    @Test fun unknownRouteAndNonMultipartUploadAnswerWithoutCrash() {
        // An unknown path and a non-multipart upload each get a plain text answer, and the server
        // still serves the form afterwards.
        assertEquals("something went wrong", PcUploadClient.get("/nothing-here"))
        // With no parts the client writes only the closing boundary, and the text/plain content
        // type carries no boundary.
        assertEquals("Something went wrong", PcUploadClient.upload(emptyList(), contentType = "text/plain"))
        assertTrue(PcUploadClient.get("/").contains("action=\"/upload\""))
    }

    @Test fun uploadThatCantBeSavedAnswersFailure() {
        // Registers FullStorage under the "media" authority, so this test's MediaStore calls reach
        // it instead of the default provider.
        Robolectric.setupContentProvider(FullStorage::class.java, "media")
        val answer = PcUploadClient.upload(listOf(PcUploadClient.Part("fileName", "a.txt", "hello".toByteArray())))

        assertEquals("Something went wrong", answer)
        // The copy of a.txt starts, then "failed" takes the place of "ended".
        assertEquals(listOf("started", "copying a.txt", "failed"), events)
    }
}

/** A device whose storage takes no new file: MediaStore's insert gives no uri. */
class FullStorage : ContentProvider() {
    override fun onCreate() = true
    /**
     * Returning null from insert is the only behavior the tests need; query returns null, and
     * update and delete report 0 rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<out String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun getType(uri: Uri): String? = null
}
