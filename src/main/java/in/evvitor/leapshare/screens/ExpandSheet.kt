package `in`.evvitor.leapshare.screens

import androidx.compose.material3.BottomSheetScaffoldState

/**
 * Suspends until the expand animation ends, so call it from a coroutine.
 */
internal suspend fun expandSheet(bottomSheetScaffoldState: BottomSheetScaffoldState) {
    bottomSheetScaffoldState.bottomSheetState.expand()
}
