/*
 * Handles a file-picker result by copying the picked files into the secure folder while the
 * status, current filename and progress are written into Compose state for the UI to show.
 * Whatever the result, it then replaces the current destination with the secure folder screen on
 * the main dispatcher.
 */
package `in`.evvitor.leapshare.screens.pro

import android.app.Activity
import android.content.Context
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import `in`.evvitor.leapshare.Helper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun handleFilePickerResult(
    result: ActivityResult,
    fileStatus: MutableState<SecureFolderScreen.Folder.FileStatus>,
    context: Context,
    subHeading: MutableState<String>,
    progress: MutableFloatState,
    navController: NavHostController
) {
    // A cancelled picker or a result without intent data skips the copy and the status changes,
    // but still reaches the navigation below.
    if (result.resultCode == Activity.RESULT_OK && result.data != null) {
        fileStatus.value = SecureFolderScreen.Folder.FileStatus.FileSaving
        // The intent data was checked just above, so the not-null assertion holds here.
        val uris = Helper.getContentUrisFromIntent(result.data!!)

        SecureFolderScreen.Folder.copyFilesToSecureFolder(
            context,
            uris,
            fileNameBeingCopied = { filename ->
                subHeading.value = filename
            },
            progressUpdate = { progressValue ->
                progress.floatValue = progressValue
            }
        )
        fileStatus.value = SecureFolderScreen.Folder.FileStatus.Nothing
    }
    // Navigation runs on the main dispatcher; popping first and then navigating puts the folder
    // screen in place of the current top destination instead of adding it on top.
    withContext(Dispatchers.Main) {
        navController.popBackStack()
        navController.navigate(SecureFolderScreen.Folder.Screen)
    }
}
