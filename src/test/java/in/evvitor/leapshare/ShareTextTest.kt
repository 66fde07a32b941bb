package `in`.evvitor.leapshare

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import `in`.evvitor.leapshare.screens.pro.ShareTextScreen
import `in`.evvitor.leapshare.server.ChatListener
import `in`.evvitor.leapshare.server.ChatServer
import `in`.evvitor.leapshare.server.Server

/**
 * NanoHTTPD reports every loopback client as 127.0.0.1, and ChatServer takes a request for the phone's own page
 * when that equals the address the app believes is its own. So a request plays the phone while the app's
 * Wi-Fi address is 127.0.0.1 and the PC while it is another loopback address.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ShareTextTest {
    @get:Rule val compose = createEmptyComposeRule()

    @After fun stopServer() = Server.stopServerIfAlive()

    /**
     * The target address never changes; the role comes only from the app's Wi-Fi address set
     * beforehand.
     */
    private fun http(path: String, postData: String? = null) =
        TestEnv.request("http://127.0.0.1:8080$path", postData).decodeToString()

    private fun asPc(path: String, postData: String? = null) = TestEnv.wifi("127.0.0.2").let { http(path, postData) }
    private fun asPhone(path: String, postData: String? = null) = TestEnv.wifi("127.0.0.1").let { http(path, postData) }

    @Test fun pcOpensChatAndBothSidesExchangeMessages() {
        TestEnv.wifi("127.0.0.2")
        // Pro is marked as bought so that the Pro screen offers Share Text to PC.
        AppStat.setIsProPurchased(TestEnv.app, true)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.onNodeWithText("Pro").performClick()
            compose.onNodeWithText("Share Text to PC").performClick()
            compose.onNodeWithText("http://127.0.0.2:8080", substring = true).assertExists()
            compose.waitUntil(5000) { Server.isAlive }

            // A PC opening the page is what moves the app to the Chat screen.
            val page = asPc("/")
            assertTrue(page.contains("/send_msg") && page.contains("/update_msg"))
            // Runs the navigation posted to the main looper before the route is checked.
            shadowOf(Looper.getMainLooper()).idle()
            compose.waitForIdle()
            scenario.onActivity {
                assertTrue(it.navController.currentDestination!!.hasRoute<ShareTextScreen.Chat.Screen>())
            }

            asPc("/send_msg", "hello from the PC")
            // The phone reads the PC's latest message.
            assertEquals("hello from the PC", asPhone("/update_msg"))
            asPhone("/send_msg", "hello from the phone")
            // The phone's own message does not replace what the phone reads: it still gets the
            // PC's message, and the PC gets the phone's.
            assertEquals("hello from the PC", asPhone("/update_msg"))
            assertEquals("hello from the phone", asPc("/update_msg"))
        }
    }

    @Test fun onlyAPcOpeningThePageCountsAsConnectedAndUnknownRoutesAnswerEmpty() {
        var connections = 0
        // Only connected() is overridden, so the count is the only thing observed.
        ChatServer(TestEnv.app, object : ChatListener {
            override fun connected() { connections++ }
        }).start()
        asPhone("/")
        assertEquals(0, connections)
        asPc("/")
        assertEquals(1, connections)
        assertEquals("", asPc("/unknown"))
    }
}
