/*
 * Stores the main activity and, when the nav host composes this destination, shows the QR scanner
 * screen using the activity's nav controller.
 */
package `in`.evvitor.leapshare

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import `in`.evvitor.leapshare.screens.ReceiveScreen

/**
 * Navigation destination that shows the QR scanner screen.
 */
class ReceiveQrScannerRoute(
    private val activity: MainActivity,
) {

    /**
     * The animation scope and back stack entry are received but not forwarded to the scanner
     * screen.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        ReceiveScreen.QrScanner.Load(navController = activity.navController)
    }
}
