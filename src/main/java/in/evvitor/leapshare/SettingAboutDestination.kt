/*
 * Opens the settings About screen with the activity's NavController; the animation scope and back
 * stack entry are accepted but not read here.
 */
package `in`.evvitor.leapshare

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import `in`.evvitor.leapshare.screens.SettingScreen

class SettingAboutDestination(
    private val activity: MainActivity,
) {
    @Composable
    internal operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        SettingScreen.About.Load(activity.navController)
    }
}
