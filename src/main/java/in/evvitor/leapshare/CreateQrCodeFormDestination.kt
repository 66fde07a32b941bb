/*
 * Shows the QR code form screen: typed route arguments are decoded from the back stack entry, and
 * the decoded data is passed on with the activity's NavController.
 */
package `in`.evvitor.leapshare

import android.os.Bundle
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.serialization.decodeArguments
import `in`.evvitor.leapshare.screens.pro.CreateQrCodeScreen

class CreateQrCodeFormDestination(
    private val activity: MainActivity,
) {
    @Composable
    internal operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val screen = run {
            // An entry without arguments yields an empty Bundle, so decoding never receives null.
            val arguments = entry.arguments ?: Bundle()
            // Each argument's declared type, keyed by name, tells the serializer how to read it.
            val argumentsType = entry.destination.arguments.mapValues { it.value.type }
            CreateQrCodeScreen.Form.Screen.serializer().decodeArguments(
                arguments,
                argumentsType
            )
        }
        CreateQrCodeScreen.Form.Load(activity.navController, screen.data)
    }
}
