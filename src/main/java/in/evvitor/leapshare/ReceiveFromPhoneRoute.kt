/*
 * Turns the main activity into a navigation entry for receiving from a phone; each composition
 * forwards the activity's nav controller to that screen's loader.
 */
package `in`.evvitor.leapshare

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import `in`.evvitor.leapshare.screens.ReceiveScreen

/**
 * Navigation destination that shows the receive-from-phone screen.
 */
class ReceiveFromPhoneRoute(
    private val activity: MainActivity,
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Nothing from backStackEntry reaches the screen; the activity's nav controller is its
        // only input.
        ReceiveScreen.FromPhone.Load(navController = activity.navController)
    }
}
