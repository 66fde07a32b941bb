/*
 * Keeps a reference to the main activity and, when composed, loads the pro main screen wired to
 * that activity's nav controller.
 */
package `in`.evvitor.leapshare

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import `in`.evvitor.leapshare.screens.pro.ProScreen

/**
 * Navigation destination that shows the main pro screen.
 */
class ProMainRoute(
    private val activity: MainActivity,
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The nav controller is passed positionally, so it binds to the first parameter of Load.
        ProScreen.Main.Load(activity.navController)
    }
}
