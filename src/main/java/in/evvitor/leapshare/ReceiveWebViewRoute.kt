/*
 * Renders the web view receive screen for the navigation graph, giving it the nav controller taken
 * from the main activity held since construction.
 */
package `in`.evvitor.leapshare

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import `in`.evvitor.leapshare.screens.ReceiveScreen

/**
 * Navigation destination that shows the web view receive screen.
 */
class ReceiveWebViewRoute(
    private val activity: MainActivity,
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        ReceiveScreen.WebView.Load(navController = activity.navController)
    }
}
