/*
 * Shows a Close text button for a dialog. Clicking it sets the caller's shared flag to false, so
 * the caller decides whether the dialog stays shown.
 */
package `in`.evvitor.leapshare

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun CancelButton(dialogStatus: MutableState<Boolean>) {
    TextButton(
        onClick = {
            dialogStatus.value = false
        }
    ) {
        Text(
            AppStat.getStringRes(R.string.msgClose)  //Label for Close button
        )
    }
}
