/*
 * Runs once per process, before any activity starts. AppStat receives its preferences before
 * super.onCreate, the how-to links are synced, the ad SDK is initialised only if it is not
 * already, with this object as its init listener, and the pro purchase is checked once through
 * BillingHelper.
 */
package `in`.evvitor.leapshare

import android.app.Application
import com.facebook.ads.AudienceNetworkAds

class MyApplication : Application(), AudienceNetworkAds.InitListener {
    override fun onCreate() {
        AppStat.setAppPref(this)
        super.onCreate()
        HelperFB.syncHowToLinkFile(this)
        // Initialize the Audience Network SDK
        if (!AudienceNetworkAds.isInitialized(this)) {
            AudienceNetworkAds.buildInitSettings(this)
                .withInitListener(this)
                .initialize()
        }

        //billing
        BillingHelper(this, object : BillingHelperListener {
            override fun billingCompleted() {

            }
        }).checkProVersionPurchase()
    }

    override fun onInitialized(result: AudienceNetworkAds.InitResult) {

    }
}
