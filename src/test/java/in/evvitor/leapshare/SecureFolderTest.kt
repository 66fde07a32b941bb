/*
 * Tests the Pro secure folder: creating, checking and changing its PIN, and copying picked or
 * received files into filesDir/secure_folder, then opening, deleting and sharing them. Compose
 * effects run on a StandardTestDispatcher, so coroutines that the screens launch run only when the
 * helpers call runCurrent. Every wait helper does this on each poll, and click, type and clickIcon
 * each wait for their node first. The last test calls copyFilesToSecureFolder directly to cover
 * duplicate names, a missing uri and the move of originals.
 */
package `in`.evvitor.leapshare

import android.app.Activity
import android.content.ClipData
import android.content.ComponentName
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.test.core.app.ActivityScenario
import `in`.evvitor.leapshare.screens.SendScreen
import `in`.evvitor.leapshare.screens.pro.SecureFolderScreen
import `in`.evvitor.leapshare.server.Server
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
@OptIn(ExperimentalTestApi::class)
class SecureFolderTest {
    // Effects run on the main thread, as on a device, when the helpers below let them; the rule's
    // default dispatcher resumes the picker's coroutine on the IO thread that ended its copy.
    private val effects = StandardTestDispatcher()
    /**
     * Passing the dispatcher makes the rule run composition effects on it, so they advance only
     * when its scheduler runs.
     */
    @get:Rule val compose = createEmptyComposeRule(effects)

    @Before fun proUser() {
        TestEnv.wifi()
        AppStat.setIsProPurchased(TestEnv.app, true)
    }

    @After fun stopServer() = Server.stopServerIfAlive()

    /**
     * The folder is resolved on each access, under the app's filesDir.
     */
    private val secureFolder get() = File(TestEnv.app.filesDir, "secure_folder")

    /** A file in the device's Download collection, as another app or the receive job leaves it. */
    private fun downloadedFile(name: String, bytes: ByteArray): Uri {
        val resolver = TestEnv.app.contentResolver
        val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put(MediaStore.MediaColumns.DISPLAY_NAME, name) })!!
        resolver.openOutputStream(uri)!!.use { it.write(bytes) }
        return uri
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun shows(matcher: SemanticsMatcher) = compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
    /**
     * Without runCurrent, coroutines queued on the effects dispatcher would never run and the
     * condition could never turn true; the limit is 10 seconds.
     */
    private fun waitUntil(condition: () -> Boolean) = compose.waitUntil(10_000) { effects.scheduler.runCurrent(); condition() }
    /**
     * onNode then expects exactly one match when it is acted on.
     */
    private fun waitFor(matcher: SemanticsMatcher) = waitUntil { shows(matcher) }.let { compose.onNode(matcher) }
    /**
     * hasClickAction separates a button from text with the same label; "Change Pin" is both a
     * button and the label of the form's submit.
     */
    private fun click(text: String) = waitFor(hasText(text) and hasClickAction()).performClick()
    private fun clickIcon(description: String) = waitFor(hasContentDescription(description)).performClick()
    private fun type(label: String, text: String) = waitFor(hasText(label)).performTextReplacement(text)

    private fun openSecureFolder(pin: String) {
        click("Pro")
        click("Secure Folder")
        type("Enter Pin", pin)
        click("Open Secure Folder")
    }

    @Test fun createPinAddOpenDeleteMoveInAndChangePin() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            click("Pro")
            click("Secure Folder")
            // The confirmation differs from the PIN, so the PIN is refused with a toast.
            type("Enter Pin", "1234"); type("Confirm Pin", "4321"); click("Create Pin")
            assertEquals("Pin does not match", toast())
            type("Confirm Pin", "1234"); click("Create Pin")
            // The Add icon appears only once the folder has opened after the PIN was created.
            waitFor(hasContentDescription("Add"))

            openSecureFolder("0000")
            assertEquals("Pin does not match", toast())
            type("Enter Pin", "1234"); click("Open Secure Folder")

            // The picker's answer: two files chosen in another app.
            val notes = downloadedFile("notes.txt", "secret notes".toByteArray())
            // 2048 bytes are listed as "2.0 KB" (2048 / 1024), and "secret notes" is listed as "12
            // bytes".
            val photo = downloadedFile("photo.jpg", ByteArray(2048) { it.toByte() })
            clickIcon("Add")
            scenario.onActivity { activity ->
                val picker = shadowOf(activity).peekNextStartedActivityForResult().intent
                assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
                // A ClipData with two items carries a multi-file selection from the picker.
                val result = Intent().apply { clipData = ClipData.newRawUri("", notes).apply { addItem(ClipData.Item(photo)) } }
                shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result)
            }
            waitFor(hasText("2.0 KB"))
            waitFor(hasText("photo.jpg")); waitFor(hasText("notes.txt")); waitFor(hasText("12 bytes"))
            assertEquals("secret notes", File(secureFolder, "notes.txt").readText())
            assertTrue(ByteArray(2048) { it.toByte() }.contentEquals(File(secureFolder, "photo.jpg").readBytes()))

            // A viewer app is installed; tapping a file hands it a content URI of the app's FileProvider.
            val viewer = ComponentName("com.example.viewer", "com.example.viewer.View")
            shadowOf(TestEnv.app.packageManager).apply {
                addActivityIfNotPresent(viewer)
                addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_VIEW).apply {
                    addCategory(Intent.CATEGORY_DEFAULT); addDataType("*/*")
                })
            }
            // Earlier started activities are cleared, so nextStartedActivity returns the view
            // intent of this click.
            shadowOf(TestEnv.app).clearNextStartedActivities()
            click("notes.txt")
            val view = shadowOf(TestEnv.app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertEquals("content://in.evvitor.leapshare", "${view.data!!.scheme}://${view.data!!.authority}")
            // Reading through the content URI returns the file's bytes from the secure folder.
            assertEquals("secret notes", TestEnv.app.contentResolver.openInputStream(view.data!!)!!.use { it.readBytes().decodeToString() })

            // A long press selects the file, and Delete acts on that selection.
            waitFor(hasText("notes.txt")).performTouchInput { longClick() }
            clickIcon("Delete")
            // The wait ends when notes.txt is gone and the 2.0 KB photo is still listed.
            waitUntil { !shows(hasText("notes.txt")) && shows(hasText("2.0 KB")) }
            assertEquals(listOf("photo.jpg"), secureFolder.list()!!.toList())

            // "Move to secure folder" after a receive queues the received file's URI.
            val received = downloadedFile("report.pdf", "pdf bytes".toByteArray())
            // Opening the folder takes in the queued uri, copying report.pdf ("pdf bytes", 9
            // bytes).
            appData.urisOfFilesToMoveToSecureFolder = mutableListOf(received)
            openSecureFolder("1234")
            waitUntil { shows(hasText("9 bytes")) && shows(hasText("2.0 KB")) }
            assertEquals("pdf bytes", File(secureFolder, "report.pdf").readText())
            // A row count of 0 shows that the original was removed from Downloads, so the file was
            // moved, not copied.
            assertEquals(0, TestEnv.app.contentResolver.query(received, null, null, null, null)!!.use { it.count })

            click("Pro")
            click("Secure Folder")
            // The first click opens the change form and the second click submits it.
            click("Change Pin")
            type("Current Pin", "9999"); type("New Pin", "5678"); type("Confirm New Pin", "5678")
            click("Change Pin")
            assertEquals("Please enter the correct current pin", toast())
            // A wrong current PIN leaves the stored PIN unchanged.
            assertEquals("1234", AppStat.getSecureFolderPin(TestEnv.app))
            type("Current Pin", "1234")
            click("Change Pin")
            assertEquals("Pin changed successfully", toast())
            // Only the new PIN opens the folder from here on.
            type("Enter Pin", "5678"); click("Open Secure Folder")

            waitFor(hasText("photo.jpg")).performTouchInput { longClick() }
            clickIcon("Share")
            scenario.onActivity { activity ->
                waitUntil { activity.navController.currentDestination!!.hasRoute<SendScreen.SelectedFiles.Screen>() }
            }
            // The Share action handed over just this one uri and opened the selected-files screen.
            assertEquals("photo.jpg", HelperMedia.fileName(TestEnv.app, appData.selectedFilesUri.single()))
        }
    }

    @Test fun pinRules() {
        // The PIN is stored before launch, so the screen starts in its enter-PIN state.
        AppStat.setSecureFolderPin(TestEnv.app, "1234")
        ActivityScenario.launch(MainActivity::class.java).use {
            // With a stored PIN the folder asks for it instead of creating one.
            click("Pro")
            click("Secure Folder")
            waitFor(hasText("Open Secure Folder"))
            // Effects and recomposition are settled first, so the absence check cannot pass before
            // the screen has finished drawing.
            effects.scheduler.runCurrent(); compose.waitForIdle()
            assertTrue(!shows(hasText("Create Pin")))
            // The current PIN is right but the new entries differ: nothing changes.
            click("Change Pin")
            type("Current Pin", "1234"); type("New Pin", "5678"); type("Confirm New Pin", "8765")
            click("Change Pin")
            assertEquals("Pin does not match", toast())
            assertEquals("1234", AppStat.getSecureFolderPin(TestEnv.app))
        }
    }

    /**
     * The copy is a suspending call, so runBlocking runs it on the test thread.
     */
    @Test fun copyKeepsSameNamedFilesMovesOriginalsAndSkipsUnreadable() = runBlocking {
        val first = downloadedFile("a.txt", "first".toByteArray())
        val second = downloadedFile("a.txt", "second".toByteArray())
        // No row has this id, so the copy cannot read it and goes on to the next uri.
        val missing = Uri.parse("content://media/external/downloads/999999")
        val names = mutableListOf<String>()
        // With the flag passed as true the originals are removed, as the final count check shows.
        SecureFolderScreen.Folder.copyFilesToSecureFolder(TestEnv.app, listOf(first, missing, second), true,
            fileNameBeingCopied = { names.add(it) }, progressUpdate = {})
        assertEquals(2, names.count { it == "a.txt" })
        // Both contents survive, so the second a.txt did not overwrite the first.
        assertTrue(secureFolder.listFiles()!!.map { it.readText() }.containsAll(listOf("first", "second")))
        // Moved files leave their original place.
        assertEquals(0, TestEnv.app.contentResolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use { it.count })
    }
}
