/*
 * Robolectric checks of the Pro area and of BillingHelper. The first test takes an unpaid user
 * through the ad, the promo and a failed purchase, then sets Pro directly and opens every pro
 * feature's route. The second drives BillingHelper's callbacks with hand-built purchases. It
 * checks when the stored Pro flag is set or cleared and that billingCompleted fires. In both tests
 * the paid state comes from AppStat or from these callbacks, never from a completed store
 * purchase.
 */
package `in`.evvitor.leapshare

import android.os.Looper
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.test.core.app.ActivityScenario
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import `in`.evvitor.leapshare.screens.pro.ProScreen.Main.ProFeatures
import `in`.evvitor.leapshare.server.Server
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ProScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    @After fun stopServer() = Server.stopServerIfAlive()

    /**
     * The ad must show while unpaid and be gone once Pro is set within the same run.
     */
    @Test fun unpaidGetsPromoAndAdsUntilTheRunBuysPro() {
        TestEnv.wifi()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.onNodeWithText("Advertisement").assertExists()
            compose.onNodeWithText("Pro").performClick()
            compose.onNodeWithText("Unlock Pro Features").assertExists()
            compose.onNodeWithText("Create & Share QR Code").performClick()
            // The promo opens on the tapped feature's page.
            compose.onNodeWithText("Create and share QR code").assertIsDisplayed()
            compose.onNodeWithText("Share text, links between your phone and PC").assertDoesNotExist()
            // Clearing the log first means the check below only sees lines written after Purchase
            // is tapped.
            ShadowLog.clear()
            compose.onNodeWithText("Purchase").performClick()
            // Idling the main looper runs the billing callbacks posted to it before the log is
            // checked.
            shadowOf(Looper.getMainLooper()).idle()
            // The billing library finds no Play service here and answers BILLING_UNAVAILABLE.
            assertTrue(ShadowLog.getLogsForTag("myLog").any { it.msg.contains("Not ok:  response code 3") })
            assertFalse(AppStat.isProPurchased(TestEnv.app))
            compose.onNodeWithText("Close").performClick()

            // The flag is set directly because the purchase above fails here.
            AppStat.setIsProPurchased(TestEnv.app, true)
            AppStat.setSecureFolderPin(TestEnv.app, "1234")
            compose.onNodeWithText("Send").performClick()
            // Returning to Send after the flag is set is enough for the ad to disappear.
            compose.onNodeWithText("Advertisement").assertDoesNotExist()
            // NoAds is left out of the loop; every other feature must open the route it names.
            ProFeatures.entries.filter { it != ProFeatures.NoAds }.forEach { feature ->
                compose.onNodeWithText("Pro").performClick()
                // Two matches, the title and the heading, show the Pro screen is open again before
                // the next feature is tapped.
                compose.onAllNodesWithText("Pro Features").assertCountEquals(2) // title and heading
                // performScrollTo brings a feature that is lower in the list into view before the
                // click.
                compose.onNodeWithText(feature.featName).performScrollTo().performClick()
                scenario.onActivity {
                    assertTrue(feature.featName, it.navController.currentDestination!!.hasRoute(feature.route::class))
                }
            }
        }
    }

    @Test fun billingHelperMarksProOnlyForAnAcknowledgedPurchase() {
        val app = TestEnv.app
        var completed = 0
        // The listener only counts billingCompleted calls.
        val helper = BillingHelper(app, object : BillingHelperListener {
            override fun billingCompleted() { completed++ }
        })
        // Without a Play service this check leaves the flag false.
        helper.checkProVersionPurchase()
        assertFalse(AppStat.isProPurchased(app))
        val ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()
        // The Purchase is built from its JSON with an empty signature; only the acknowledged field
        // differs between calls.
        fun purchase(acknowledged: Boolean) = Purchase(
            """{"productId":"remove_ads","purchaseToken":"token","purchaseState":0,"acknowledged":$acknowledged}""", "")

        // Marked paid, but the store lists no purchase.
        AppStat.setIsProPurchased(app, true)
        // An OK result with an empty list clears the flag and reports completion once.
        helper.onPurchasesUpdated(ok, mutableListOf())
        assertFalse(AppStat.isProPurchased(app))
        assertEquals(1, completed)

        // Not acknowledged: the acknowledgement needs the Play service, so it stays unpaid until
        // the store confirms it.
        helper.onPurchasesUpdated(ok, mutableListOf(purchase(false)))
        assertFalse(AppStat.isProPurchased(app))
        // An OK acknowledgement response is what finally sets the flag.
        helper.onAcknowledgePurchaseResponse(ok)
        assertTrue(AppStat.isProPurchased(app))

        AppStat.setIsProPurchased(app, false)
        // An already acknowledged purchase sets the flag at once, with no separate acknowledgement
        // step.
        helper.onPurchasesUpdated(ok, mutableListOf(purchase(true)))
        assertTrue(AppStat.isProPurchased(app))
    }
}
