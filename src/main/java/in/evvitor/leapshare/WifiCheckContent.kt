package `in`.evvitor.leapshare

import android.content.Context
import android.content.Intent

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import kotlinx.coroutines.awaitCancellation

import `in`.evvitor.leapshare.util.WifiListener

/**
 * Content to check the Wi-Fi connection status and display the appropriate UI.
 *
 * @param activity The MainActivity instance
 * @param connectedState The state of the connection
 * @param ctx The context of the activity
 */
class WifiCheckContent(
    private val activity: MainActivity,
    private val connectedState: MutableState<Boolean>,
    private val ctx: Context,
) {

    @Composable
    operator fun invoke() {
        // Reruns whenever connectedState changes, and each run builds and registers a new listener
        // on the activity; the run's listener is unregistered when the effect ends.
        LaunchedEffect(key1 = connectedState.value) {
            activity.wifiListener = WifiListener(ctx) {
                // Each listener event rechecks Wi-Fi or hotspot status instead of reading the
                // event itself.
                connectedState.value = HelperNet.isConnectedToWifiOrHotSpot(ctx)
            }

            activity.wifiListener.register()
            val wifiListener = activity.wifiListener

            if (connectedState.value) {
                // Intents shared from other apps are handled only while connected.
                appData.isAppOpenedByOtherApps = activity.handleFileSharingFromOtherApps(activity.intent)
            }

            // A changed value here restarts this effect; an unchanged one does not.
            connectedState.value = HelperNet.isConnectedToWifiOrHotSpot(ctx)
            try {
                awaitCancellation()
            } finally {
                wifiListener.unregister()
            }
        }

        if (connectedState.value) {
            Scaffold(
                bottomBar = {
                    activity.AppBottomNavigationBar(navController = activity.navController)
                },
                content = {
                    activity.AppNavigationScreens(modifier = Modifier.padding(it))
                },
            )
        } else {
            activity.NoWifiOrHotSpot {
                connectedState.value = HelperNet.isConnectedToWifiOrHotSpot(ctx)
                // Wi-Fi settings open only when the rechecked state is still disconnected.
                if (!connectedState.value) {
                    activity.startActivity(Intent(android.provider.Settings.ACTION_WIFI_SETTINGS))
                    toastL(ctx, "Please connect to  Wi-Fi or create hotspot to share files")
                }
            }
        }
    }
}
