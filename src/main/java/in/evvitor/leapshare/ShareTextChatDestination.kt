/*
 * Opens the share-text chat screen with the activity's NavController; the animation scope and back
 * stack entry are accepted but not read here.
 */
package `in`.evvitor.leapshare

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import `in`.evvitor.leapshare.screens.pro.ShareTextScreen

class ShareTextChatDestination(
    private val activity: MainActivity,
) {
    @Composable
    internal operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        ShareTextScreen.Chat.Load(activity.navController)
    }
}
