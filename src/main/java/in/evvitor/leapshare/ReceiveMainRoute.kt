/*
 * Bridges the navigation graph and the main receive screen: the activity is stored at
 * construction, and invoking this object composes the screen with its nav controller.
 */
package `in`.evvitor.leapshare

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import `in`.evvitor.leapshare.screens.ReceiveScreen

/**
 * Navigation destination that shows the main receive screen.
 */
class ReceiveMainRoute(
    private val activity: MainActivity,
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        ReceiveScreen.Main.Load(navController = activity.navController)
    }
}
