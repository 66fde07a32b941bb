/*
 * Turns a file-picker activity result callback into a coroutine launch, so the suspending
 * handleFilePickerResult runs in the given scope with the shared screen state passed to it.
 */
package `in`.evvitor.leapshare.screens.pro

import android.content.Context
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class FilePickerResultHandler(
    private val scope: CoroutineScope,
    private val fileStatus: MutableState<SecureFolderScreen.Folder.FileStatus>,
    private val context: Context,
    private val subHeading: MutableState<String>,
    private val progress: MutableFloatState,
    private val navController: NavHostController
) : (ActivityResult) -> Unit {

    override fun invoke(result: ActivityResult) {
        // The callback itself cannot suspend, so the work is launched here and invoke returns at
        // once.
        scope.launch {
            handleFilePickerResult(result, fileStatus, context, subHeading, progress, navController)
        }
    }
}
