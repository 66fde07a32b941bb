/*
 * Shows an icon button that navigates to the main settings screen route when clicked.
 */
package `in`.evvitor.leapshare.screens

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import `in`.evvitor.leapshare.MyUi

@Composable
fun SettingsButton(navController: NavHostController) {
    MyUi.Button.Icon {
        navController.navigate(SettingScreen.Main.Screen)
    }
}
