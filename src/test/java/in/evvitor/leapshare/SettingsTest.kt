/*
 * Checks the Setting and About links, the rating prompt, the hotspot QR in Send To Phone, and the
 * how-to link fallback, mostly by tapping text in MainActivity. tap() returns the next intent
 * started on the application's shadow, so each check reads only a host, an action or a scheme.
 * Rating state sits in the "app_stat_pref" preferences: askedDaysAgo writes the asked time there
 * directly, and AppStat and HelperApp read it back. shownImage reaches into Compose's modifiers by
 * reflection to get the QR bitmap, which TestEnv.decodeQr turns back into text.
 */
package `in`.evvitor.leapshare

import android.content.ClipData
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsInfo
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import `in`.evvitor.leapshare.server.Server
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SettingsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = TestEnv.app

    @After fun stopServer() = Server.stopServerIfAlive()

    /**
     * Items below the fold are scrolled into view before the click. The return value is the next
     * recorded started intent, or null when the tap started none.
     */
    private fun tap(text: String, scroll: Boolean = false): Intent? {
        compose.onNodeWithText(text).apply { if (scroll) performScrollTo() }.performClick()
        return shadowOf(app).nextStartedActivity
    }

    /**
     * The rating dialog is built from views, not Compose, so its decorView is searched depth-first
     * and the first RatingBar found is used.
     */
    private fun rate(stars: Int) {
        fun View.ratingBar(): RatingBar? = this as? RatingBar
            ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).ratingBar() } }
        compose.waitForIdle()
        // The stars are set in code before Submit is pressed, so the dialog reads that value.
        ShadowDialog.getLatestDialog().window!!.decorView.ratingBar()!!.rating = stars.toFloat()
        compose.onNodeWithText("Submit").performClick()
    }

    /**
     * Stores now minus the given days: 11 days is 11 × 86,400,000 = 950,400,000 ms earlier. commit
     * writes synchronously, so the next read sees the value.
     */
    private fun askedDaysAgo(days: Long) = app.getSharedPreferences("app_stat_pref", Context.MODE_PRIVATE).edit()
        .putLong("app_rating_asked_time", System.currentTimeMillis() - days * 24 * 60 * 60 * 1000).commit()

    @Test fun settingsItemsAndAboutOpenWhatTheyName() {
        TestEnv.wifi()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Setting").performClick()
            assertEquals("www.microsoft.com", tap("Leap Share For PC")!!.data!!.host)
            val feedback = tap("Feedback")!!
            assertEquals(Intent.ACTION_CHOOSER, feedback.action)
            // The chooser wraps the mail intent in EXTRA_INTENT. The older typed getter is used,
            // which is why the warning is suppressed.
            @Suppress("DEPRECATION") val mail = feedback.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            // Comparing pairs checks the action and the mailto scheme in one assertion.
            assertEquals(Intent.ACTION_SENDTO to "mailto", mail.action to mail.data!!.scheme)
            assertEquals("play.google.com", tap("Update")!!.data!!.host)
            assertEquals("www.instagram.com", tap("Fallow Us")!!.data!!.host)
            assertNull(tap("UnLock Pro Features")) // billing finds no Play service: still unpaid
            compose.onNodeWithText("UnLock Pro Features").assertExists()

            tap("About")
            // Scrolling to each long string fails if any of the three sections is missing from
            // About.
            listOf(R.string.about_us_content, R.string.why_choose_leap_share_content_4, R.string.join_us_content)
                .forEach { compose.onNodeWithText(app.getString(it)).performScrollTo() }
            assertEquals(Intent.ACTION_SENDTO, tap("Mail", scroll = true)!!.action)
            assertEquals("twitter.com", tap("Twitter", scroll = true)!!.data!!.host)
            assertEquals("www.company.example", tap("Website", scroll = true)!!.data!!.host)
            assertTrue(tap("Privacy Policy", scroll = true)!!.dataString!!.contains("privacy-policy"))
        }
    }

    /**
     * The open count is topped up to exactly 10 and the last ask moved 11 days back, so the prompt
     * must show on launch.
     */
    @Test fun sendScreenAsksForRatingAfterTenOpens() {
        TestEnv.wifi()
        repeat(10 - AppStat.getAppOpenCount(app)) { AppStat.setAppOpenCount(app) }
        askedDaysAgo(11)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Rate Our App").assertExists()
            // Showing the prompt resets the asked time to now, which is checked here as within the
            // last minute.
            assertTrue(System.currentTimeMillis() - AppStat.getLastAppRatingAskedTime(app) < 60_000)
            // Two stars give a thanks toast, start no activity and leave the rating not done.
            rate(2)
            assertEquals("Thank you for rating our app", ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(app).nextStartedActivity)
            assertFalse(AppStat.isAppRatingDone(app))

            compose.onNodeWithText("Setting").performClick()
            compose.onNodeWithText("Rate Us").performClick()
            // Five stars from Rate Us mark the rating done and open the store page.
            rate(5)
            assertTrue(AppStat.isAppRatingDone(app))
            assertEquals("play.google.com", shadowOf(app).nextStartedActivity.data!!.host)
        }
    }

    @Test fun sendToPhoneShowsHotspotQrCodeAndHowToLink() {
        TestEnv.wifi()
        val file = app.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put(MediaStore.MediaColumns.DISPLAY_NAME, "note.txt") })!!
        // An empty shared file is enough to reach the device choice.
        val share = Intent(app, MainActivity::class.java).setAction(Intent.ACTION_SEND).apply { clipData = ClipData.newRawUri("", file) }
        ActivityScenario.launch<MainActivity>(share).use {
            compose.onNodeWithText("Phone").performClick()
            // The Wi-Fi icon has no text, so it is matched as the clickable node that sits beside
            // "Send To Phone".
            val wifiIcon = hasClickAction() and hasAnySibling(hasText("Send To Phone"))
            compose.onNode(wifiIcon).performClick()
            // isEnabled picks the field that accepts input among the nodes showing this label.
            compose.onNode(hasText("Hotspot name") and isEnabled()).performTextInput("Leap Spot")
            compose.onNode(hasText("Hotspot password") and isEnabled()).performTextInput("secret123")
            compose.onNodeWithText("Save").performClick()
            // A second tap, after saving, opens the sheet with the QR code.
            compose.onNode(wifiIcon).performClick()
            compose.waitForIdle()
            // The decoded text follows the common Wi-Fi QR layout: S is the name, T is the
            // security type, P is the password.
            assertEquals("WIFI:S:Leap Spot;T:WPA;P:secret123;;", TestEnv.decodeQr(shownImage("Scan to connect to the hotspot quickly.")))
            compose.onNodeWithText("update").performClick()
            compose.onNodeWithText("Update Hotspot Details").assertExists()
            compose.onNodeWithText("Close").performClick()

            compose.onNodeWithContentDescription("Drag handle").performClick() // opens the how-to sheet
            assertEquals("http://www.app.example/how-to/send-to-phone", tap("How To Send?")!!.dataString)
        }
    }

    /** The bitmap of the Image beside the node with this text (its painter holds it). */
    private fun shownImage(besideText: String): Bitmap {
        // Goes from the text node up to its parent in the layout. The Image is one of that
        // parent's children.
        val column = compose.onNodeWithText(besideText).fetchSemanticsNode().layoutInfo.parentInfo as SemanticsInfo
        val element = column.childrenInfo.flatMap { it.getModifierInfo() }.map { it.modifier }
            .first { it.javaClass.simpleName == "PainterElement" }
        // The painter is reached through getPainter, and its "image" field holds the ImageBitmap
        // that was drawn. Any change to these member names makes this throw.
        val painter = element.javaClass.getMethod("getPainter").apply { isAccessible = true }.invoke(element)!!
        return (painter.javaClass.getDeclaredField("image").apply { isAccessible = true }.get(painter) as ImageBitmap).asAndroidBitmap()
    }

    /**
     * Boundaries checked in turn: 9 opens give false and 10 give true; asked 9 days ago gives
     * false and 10 days gives true; once the rating is done the result is always false.
     */
    @Test fun ratingIsNeededAfterTenOpensAndTenDaysUntilDone() {
        askedDaysAgo(11)
        repeat(9 - AppStat.getAppOpenCount(app)) { AppStat.setAppOpenCount(app) }
        assertFalse(HelperApp.isAppRatingNeeded(app)) // 9 opens
        AppStat.setAppOpenCount(app)
        assertTrue(HelperApp.isAppRatingNeeded(app))
        askedDaysAgo(9)
        assertFalse(HelperApp.isAppRatingNeeded(app))
        askedDaysAgo(10)
        assertTrue(HelperApp.isAppRatingNeeded(app))
        AppStat.setAppRatingDone(app)
        assertFalse(HelperApp.isAppRatingNeeded(app))
    }

    @Test fun howToLinksKeepTheLastFileThenFallBack() {
        val file = File(app.filesDir, "how_to_links.json")
        file.writeText("""[{"title":"how_to_send_to_mac","url":"http://synced.example/mac"}]""")
        // The remote config cannot fetch here, so the sync keeps the file as it is.
        HelperFB.syncHowToLinkFile(app)
        // Runs whatever the sync posted to the main looper before the file is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("http://synced.example/mac", HelperFB.getHowToLinks(app, "how_to_send_to_mac").url)
        // A title missing from the file gives an entry whose title is leap_share_instagram_link.
        assertEquals("leap_share_instagram_link", HelperFB.getHowToLinks(app, "how_to_send_to_pc").title)
        file.writeText("not json") // a broken file: the bundled list
        assertEquals("http://www.app.example/how-to/send-to-pc", HelperFB.getHowToLinks(app, "how_to_send_to_pc").url)
    }
}
