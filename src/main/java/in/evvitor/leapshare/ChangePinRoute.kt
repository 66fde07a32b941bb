/*
 * Wraps the main activity so the change-PIN screen can be drawn with the activity's shared nav
 * controller.
 */
package `in`.evvitor.leapshare

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import `in`.evvitor.leapshare.screens.pro.SecureFolderScreen

/**
 * Navigation destination that shows the secure folder's change-PIN screen.
 */
class ChangePinRoute(
    private val activity: MainActivity,
) {

    /**
     * Runs as a composable for this destination and reads activity.navController each time it is
     * composed.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        SecureFolderScreen.ChangePin.Load(navController = activity.navController)
    }
}
