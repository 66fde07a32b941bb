/*
 * Holds the main activity so the share-text screen can be composed as a navigation destination
 * driven by the activity's nav controller.
 */
package `in`.evvitor.leapshare

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import `in`.evvitor.leapshare.screens.pro.ShareTextScreen

/**
 * Navigation destination that shows the share-text screen.
 */
class ShareTextMainRoute(
    private val activity: MainActivity,
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Only the nav controller is handed over; the scope and back stack entry are not
        // forwarded.
        ShareTextScreen.Main.Load(navController = activity.navController)
    }
}
