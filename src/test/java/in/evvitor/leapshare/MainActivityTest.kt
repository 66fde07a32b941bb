/*
 * Robolectric checks of MainActivity's start screen under both network states. With Wi-Fi it must
 * open on Send, and every bottom tab must show its own heading and lead back to Send. Without
 * Wi-Fi it must offer a Connect button that opens the system Wi-Fi settings. Any server started
 * during a test is stopped after it.
 */
package `in`.evvitor.leapshare

import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import `in`.evvitor.leapshare.server.Server

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainActivityTest {
    @get:Rule val compose = createEmptyComposeRule()

    @After fun stopServer() = Server.stopServerIfAlive()

    /**
     * Each tab click is followed by a check of that tab's heading. The final click on Send proves
     * the tabs return to where they started.
     */
    @Test fun startsOnSendWithTabsWhenOnWifi() {
        TestEnv.wifi()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Send Files").assertExists()
            compose.onNodeWithText("Receive").performClick()
            compose.onNodeWithText("Receive Files From").assertExists()
            compose.onNodeWithText("Pro").performClick()
            compose.onNodeWithText("Unlock Pro Features").assertExists()
            compose.onNodeWithText("Setting").performClick()
            compose.onNodeWithText("Settings").assertExists()
            compose.onNodeWithText("Send").performClick()
            compose.onNodeWithText("Send Files").assertExists()
        }
    }

    @Test fun showsNoWifiScreenWithoutWifi() {
        TestEnv.noWifi()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Connect").performClick()
            // Robolectric records started activities instead of opening them, so the next recorded
            // intent's action shows where Connect leads.
            assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(TestEnv.app).nextStartedActivity.action)
        }
    }
}
