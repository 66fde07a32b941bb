/*
 * Suspends until the scaffold's bottom sheet finishes expanding, so it must be called from a
 * coroutine.
 */
package `in`.evvitor.leapshare.screens

import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api

@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun expandSheet(bottomSheetScaffoldState: BottomSheetScaffoldState) {
    bottomSheetScaffoldState.bottomSheetState.expand()
}
