package `in`.evvitor.leapshare

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute

import `in`.evvitor.leapshare.screens.ReceiveScreen

/**
 * Navigation destination that shows the receive-from-PC/Mac/iPhone screen,
 * decoding its typed route arguments from the back stack entry.
 */
class ReceiveFromPcMacIphoneRoute(
    private val activity: MainActivity,
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // toRoute decodes the typed Screen route from this entry's arguments; its data field is
        // the screen's only argument.
        val screen = backStackEntry.toRoute<ReceiveScreen.FromPcMacIphone.Screen>()
        ReceiveScreen.FromPcMacIphone.Load(
            navController = activity.navController,
            data = screen.data,
        )
    }
}
