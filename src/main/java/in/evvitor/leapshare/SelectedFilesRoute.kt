/*
 * Lets the navigation graph display the files chosen for sending, by composing that screen with
 * the main activity's nav controller.
 */
package `in`.evvitor.leapshare

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import `in`.evvitor.leapshare.screens.SendScreen

/**
 * Navigation destination that shows the files selected for sending.
 */
class SelectedFilesRoute(
    private val activity: MainActivity,
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The controller is given positionally, binding it to the first parameter of Load.
        SendScreen.SelectedFiles.Load(activity.navController)
    }
}
