package `in`.evvitor.leapshare.screens

import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api

@OptIn(ExperimentalMaterial3Api::class)
suspend fun expandBottomSheet(scaffoldState: BottomSheetScaffoldState) {
    // Suspends until the sheet finishes expanding, so call it from a coroutine.
    scaffoldState.bottomSheetState.expand()
}
