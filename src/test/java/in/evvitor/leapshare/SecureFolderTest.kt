package `in`.evvitor.leapshare

import android.app.Activity
import android.content.ClipData
import android.content.ComponentName
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.longClick
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.test.core.app.ActivityScenario
import `in`.evvitor.leapshare.screens.SendScreen
import `in`.evvitor.leapshare.screens.pro.SecureFolderScreen
import `in`.evvitor.leapshare.server.Server
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class SecureFolderTest {
    @get:Rule val compose = createEmptyComposeRule()

    @After fun stopServer() = Server.stopServerIfAlive()

    private val secureFolder get() = File(TestEnv.app.filesDir, "secure_folder")

    /** A file in the device's Download collection, as another app or the receive job leaves it. */
    private fun downloadedFile(name: String, bytes: ByteArray): Uri {
        val resolver = TestEnv.app.contentResolver
        val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put(MediaStore.MediaColumns.DISPLAY_NAME, name) })!!
        resolver.openOutputStream(uri)!!.use { it.write(bytes) }
        return uri
    }

    private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextReplacement(text)
    private fun waitForText(text: String) = compose.waitUntil(5000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun openSecureFolder(pin: String) {
        compose.onNodeWithText("Pro").performClick()
        click("Secure Folder")
        type("Enter Pin", pin)
        click("Open Secure Folder")
    }

    @Test fun createPinAddOpenDeleteMoveInAndChangePin() {
        TestEnv.wifi()
        AppStat.setIsProPurchased(TestEnv.app, true)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.onNodeWithText("Pro").performClick()
            click("Secure Folder")
            type("Enter Pin", "1234"); type("Confirm Pin", "4321"); click("Create Pin")
            assertEquals("Pin does not match", ShadowToast.getTextOfLatestToast())
            type("Confirm Pin", "1234"); click("Create Pin")
            compose.onNodeWithContentDescription("Add").assertExists()

            openSecureFolder("0000")
            assertEquals("Pin does not match", ShadowToast.getTextOfLatestToast())
            type("Enter Pin", "1234"); click("Open Secure Folder")

            // The picker's answer: two files chosen in another app.
            val notes = downloadedFile("notes.txt", "secret notes".toByteArray())
            val photo = downloadedFile("photo.jpg", ByteArray(2048) { it.toByte() })
            compose.onNodeWithContentDescription("Add").performClick()
            scenario.onActivity { activity ->
                val picker = shadowOf(activity).peekNextStartedActivityForResult().intent
                assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
                val result = Intent().apply { clipData = ClipData.newRawUri("", notes).apply { addItem(ClipData.Item(photo)) } }
                shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result)
            }
            waitForText("photo.jpg")
            compose.onNodeWithText("12 bytes").assertExists()
            compose.onNodeWithText("2.0 KB").assertExists()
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
            shadowOf(TestEnv.app).clearNextStartedActivities()
            compose.onNodeWithText("notes.txt").performClick()
            val view = shadowOf(TestEnv.app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertEquals("content", view.data!!.scheme)
            assertEquals("in.evvitor.leapshare", view.data!!.authority)
            TestEnv.app.contentResolver.openInputStream(view.data!!)!!.use {
                assertEquals("secret notes", it.readBytes().decodeToString())
            }

            compose.onNodeWithText("notes.txt").performTouchInput { longClick() }
            compose.onNodeWithContentDescription("Delete").performClick()
            waitForText("photo.jpg")
            compose.onNodeWithText("notes.txt").assertDoesNotExist()
            assertEquals(listOf("photo.jpg"), secureFolder.list()!!.toList())

            // "Move to secure folder" after a receive queues the received file's URI.
            val received = downloadedFile("report.pdf", "pdf bytes".toByteArray())
            appData.urisOfFilesToMoveToSecureFolder = mutableListOf(received)
            openSecureFolder("1234")
            waitForText("report.pdf")
            compose.onNodeWithText("photo.jpg").assertExists()
            assertEquals("pdf bytes", File(secureFolder, "report.pdf").readText())
            assertNull(TestEnv.app.contentResolver.query(received, null, null, null, null)!!.use { if (it.moveToFirst()) it else null })

            compose.onNodeWithText("Pro").performClick()
            click("Secure Folder")
            click("Change Pin")
            type("Current Pin", "9999"); type("New Pin", "5678"); type("Confirm New Pin", "5678")
            compose.onNode(hasText("Change Pin") and hasClickAction()).performClick()
            assertEquals("Please enter the correct current pin", ShadowToast.getTextOfLatestToast())
            assertEquals("1234", AppStat.getSecureFolderPin(TestEnv.app))
            type("Current Pin", "1234")
            compose.onNode(hasText("Change Pin") and hasClickAction()).performClick()
            assertEquals("Pin changed successfully", ShadowToast.getTextOfLatestToast())
            type("Enter Pin", "5678"); click("Open Secure Folder")
            waitForText("report.pdf")

            compose.onNodeWithText("photo.jpg").performTouchInput { longClick() }
            compose.onNodeWithContentDescription("Share").performClick()
            compose.waitForIdle()
            scenario.onActivity { assertTrue(it.navController.currentDestination!!.hasRoute<SendScreen.SelectedFiles.Screen>()) }
            assertEquals("photo.jpg", HelperMedia.fileName(TestEnv.app, appData.selectedFilesUri.single()))
        }
    }

    @Test fun pinRules() {
        TestEnv.wifi()
        AppStat.setIsProPurchased(TestEnv.app, true)
        AppStat.setSecureFolderPin(TestEnv.app, "1234")
        ActivityScenario.launch(MainActivity::class.java).use {
            // With a stored PIN the folder asks for it instead of creating one.
            compose.onNodeWithText("Pro").performClick()
            click("Secure Folder")
            compose.onNodeWithText("Create Pin").assertDoesNotExist()
            // The current PIN is right but the new entries differ: nothing changes.
            click("Change Pin")
            type("Current Pin", "1234"); type("New Pin", "5678"); type("Confirm New Pin", "8765")
            compose.onNode(hasText("Change Pin") and hasClickAction()).performClick()
            assertEquals("Pin does not match", ShadowToast.getTextOfLatestToast())
            assertEquals("1234", AppStat.getSecureFolderPin(TestEnv.app))
        }
    }

    @Test fun copyKeepsSameNamedFilesMovesOriginalsAndSkipsUnreadable() = runBlocking {
        TestEnv.wifi()
        val first = downloadedFile("a.txt", "first".toByteArray())
        val second = downloadedFile("a.txt", "second".toByteArray())
        val missing = Uri.parse("content://media/external/downloads/999999")
        val names = mutableListOf<String>()
        SecureFolderScreen.Folder.copyFilesToSecureFolder(TestEnv.app, listOf(first, missing, second), true,
            fileNameBeingCopied = { names.add(it) }, progressUpdate = {})
        assertEquals(2, names.count { it == "a.txt" })
        assertTrue(secureFolder.listFiles()!!.map { it.readText() }.containsAll(listOf("first", "second")))
        // Moved files leave their original place.
        assertEquals(0, TestEnv.app.contentResolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use { it.count })
    }
}
