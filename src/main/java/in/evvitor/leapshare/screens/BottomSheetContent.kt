/*
 * Fills the selected-files bottom sheet by rendering that screen's sheet menu, which gets the
 * stored navigation controller.
 */
package `in`.evvitor.leapshare.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

internal class BottomSheetContent(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        SendScreen.SelectedFiles.BottomSheetMenu(navController)
    }
}
