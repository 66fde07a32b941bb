/*
 * Expands the scaffold's bottom sheet; expand() suspends, so this must run inside a coroutine.
 */
package `in`.evvitor.leapshare.screens

import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api

@OptIn(ExperimentalMaterial3Api::class)
suspend fun expandBottomSheet(scaffoldState: BottomSheetScaffoldState) {
    scaffoldState.bottomSheetState.expand()
}
