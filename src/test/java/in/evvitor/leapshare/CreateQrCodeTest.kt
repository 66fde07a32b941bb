/*
 * Robolectric UI checks of the QR code creator on a 411×891dp screen. Before each test the network
 * is set to Wi-Fi and Pro is unlocked, so the Pro tab opens the creator rather than a promo; after
 * each test any running server is stopped. The helpers find buttons by text, replace field text by
 * placeholder, read the latest toast and decode a saved image back to text. Each form is checked
 * end to end: first the toast for missing fields, then the exact payload saved to Photos.
 */
package `in`.evvitor.leapshare

import android.content.ContentUris
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.test.core.app.ActivityScenario
import `in`.evvitor.leapshare.screens.SendScreen
import `in`.evvitor.leapshare.server.Server
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CreateQrCodeTest {
    /**
     * The rule is empty because each test starts MainActivity itself through ActivityScenario.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun proUser() {
        TestEnv.wifi()
        AppStat.setIsProPurchased(TestEnv.app, true)
    }

    @After fun stopServer() = Server.stopServerIfAlive()

    /**
     * Requiring a click action picks the button when a title or label shows the same words.
     */
    private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()
    /**
     * The text is replaced rather than appended, so typing into a field twice leaves only the
     * second text.
     */
    private fun type(placeholder: String, text: String) = compose.onNodeWithText(placeholder).performTextReplacement(text)
    /**
     * Only the latest toast is read, so each check must come straight after the action that shows
     * it.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun openCreateQrCode() {
        // Every form starts from the Pro tab, so this is called again before each new form.
        compose.onNodeWithText("Pro").performClick()
        click("Create & Share QR Code")
    }

    /** The text a QR code image decodes to, read as a phone's scanner would. */
    private fun decode(uri: Uri) =
        TestEnv.decodeQr(TestEnv.app.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) })

    /** The newest image in the photos, which must be a finished JPEG in the app's QR album. */
    private fun lastSavedQrCode(): Uri {
        // The last row of the unsorted query is taken as the newest image, and each check expects
        // its own save to be that row.
        val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        TestEnv.app.contentResolver.query(collection, arrayOf("_id", "_display_name", "relative_path", "is_pending"), null, null, null)!!.use {
            assertTrue(it.moveToLast())
            // Column 1 is _display_name, 2 is relative_path and 3 is is_pending, following the
            // order of the projection above.
            assertTrue(it.getString(1).endsWith(".jpg"))
            assertEquals("DCIM/Leap Share QR Codes", it.getString(2))
            // An is_pending value of 0 means the save has finished and the image is visible to
            // other apps.
            assertEquals(0, it.getInt(3))
            return ContentUris.withAppendedId(collection, it.getLong(0))
        }
    }

    @Test fun textAndWifiCodesAreShownSavedToPhotosAndShared() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            openCreateQrCode()
            // Pressing Create with an empty field must be refused with a toast.
            click("Create")
            assertEquals("Please enter text", toast())
            type("Enter Text to QR Code", "Hello from Leap Share")
            click("Create")
            // The shown QR image carries the encoded text as its content description.
            compose.onNodeWithContentDescription("Hello from Leap Share").assertExists()
            click("Save to Photos")
            assertEquals("QR Code Saved", toast())
            assertEquals("Hello from Leap Share", decode(lastSavedQrCode()))

            click("Create")
            // Share hands the current code to the send flow. The app must move to the selected
            // files screen with exactly one uri from the app's own authority that decodes to the
            // same text.
            click("Share")
            compose.waitForIdle()
            scenario.onActivity { assertTrue(it.navController.currentDestination!!.hasRoute<SendScreen.SelectedFiles.Screen>()) }
            // single() fails on zero or several entries, so it also checks that nothing else was
            // selected.
            val shared = appData.selectedFilesUri.single()
            assertEquals("in.evvitor.leapshare", shared.authority)
            assertEquals("Hello from Leap Share", decode(shared))

            openCreateQrCode()
            click("Wi-Fi")
            type("Enter Wi-Fi Name", "Home")
            type("Enter Wi-Fi Password", "pw1234")
            click("Generate QR Code")
            compose.onNodeWithContentDescription("Home").assertExists()
            click("Save to Photos")
            // T:WPA is encoded although the form was given only a name and a password, and the
            // payload ends with ";;".
            assertEquals("WIFI:S:Home;T:WPA;P:pw1234;;", decode(lastSavedQrCode()))
        }
    }

    @Test fun eachFormRefusesMissingFieldsAndEncodesItsPayload() {
        // Each case names the form's icon and the toast expected with empty fields. It also holds
        // the fields to fill by placeholder and the text the saved code must decode to.
        class Case(val icon: String, val required: String, val fields: Map<String, String>, val payload: String)
        val cases = listOf(
            Case("Contacts", "Name and Phone Number are required",
                mapOf("Name" to "Ann Lee", "Phone Number" to "5551234", "Address" to "1 Main St", "Email" to "ann@mail.example"),
                "BEGIN:VCARD\nVERSION:3.0\nFN:Ann Lee\nTEL:5551234\nADR:1 Main St\nEMAIL:ann@mail.example\nEND:VCARD"),
            Case("Website", "Please enter website URL", mapOf("Enter Website URL" to "https://app.example/"), "https://app.example/"),
            Case("E-Mail", "Please fill all the fields",
                mapOf("Enter Email Address" to "ann@mail.example", "Enter Subject" to "Hi", "Enter Body" to "See you"),
                "mailto:ann@mail.example?subject=Hi&body=See%20you"),
            Case("Phone", "Please fill the phone number", mapOf("Enter Phone Number" to "5551234"), "tel:5551234"),
            Case("SMS", "Please fill phone number and message",
                mapOf("Phone Number" to "12345", "Message" to "On my way"), "smsto:12345:On my way"),
        )
        ActivityScenario.launch(MainActivity::class.java).use {
            for (case in cases) {
                openCreateQrCode()
                click(case.icon)
                click("Generate QR Code")
                // The icon name is the assertion message, so a failure names the form it came
                // from.
                assertEquals(case.icon, case.required, toast())
                // Fields are typed in the map's listed order.
                case.fields.forEach { (placeholder, text) -> type(placeholder, text) }
                click("Generate QR Code")
                click("Save to Photos")
                // Spaces in the e-mail body appear as %20 in the payload, so "See you" becomes
                // "See%20you".
                assertEquals(case.icon, case.payload, decode(lastSavedQrCode()))
            }
        }
    }
}
