package `in`.evvitor.leapshare

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import `in`.evvitor.leapshare.ui.theme.LeapShareTheme

const val TAG = "myLog"
/**
 * A single AppData instance shared by every caller in this package.
 */
val appData = AppData()

/**
 * Toasts must be shown from a thread with a Looper, normally the main thread.
 */
fun toastL(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}


fun toastS(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}


@Preview(showBackground = true)
@Composable
fun GreetingPreview() {
    LeapShareTheme(darkTheme = true) {
    }

}

fun test() {

}
