/*
 * Renders the body of a rate-the-app dialog as a Compose column that writes into two state holders
 * owned by the caller. The star bar stores each pick in rating, and both buttons close the dialog
 * through showDialog. Cancel does nothing else. Submit reads the last stored rating: a high one
 * records the rating as done with AppStat and opens the store listing through Helper, and any
 * other value only shows a thank-you toast.
 */
package `in`.evvitor.leapshare

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The rating and dialog states are passed in and only written here, so the caller decides when the
 * dialog shows and can read the chosen rating.
 */
class RatingDialogContent(
    private val isFromSetting: Boolean,
    private val rating: MutableIntState,
    private val showDialog: MutableState<Boolean>,
    private val context: Context
) {

    @Composable
    fun Content() {
        Column(
            modifier = Modifier
                .background(
                    MaterialTheme.colorScheme.secondaryContainer,
                    shape = RoundedCornerShape(10.dp)
                )
                .padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            MyUi.TextHeading(Modifier.align(Alignment.Start), "Rate Our App")

            // The prompt line and its spacer appear only when the dialog was not opened from
            // settings, while the heading always shows.
            if (!isFromSetting) {
                Spacer(modifier = Modifier.height(5.dp))
                Text(
                    text = "Please take a moment to rate our app",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 18.sp
                )
            }

            Spacer(modifier = Modifier.height(10.dp))
            // Each change overwrites rating, so if the user never touches the bar, rating keeps
            // whatever value the caller started it with, and that value decides the Submit branch.
            MyUi.ComposeRatingBar(
                onRatingChange = { rating.intValue = it }
            )
            Spacer(modifier = Modifier.height(10.dp))

            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                TextButton({
                    showDialog.value = false
                }) { Text("Cancel", fontSize = 20.sp) }
                Spacer(modifier = Modifier.width(10.dp))
                // The dialog is hidden first, on both branches. For example, a rating of 3 fails
                // the test and only shows the toast, while 4 passes and opens the store.
                TextButton({
                    showDialog.value = false
                    // Only high ratings are sent on to the store page
                    if (rating.intValue > 3) {
                        // The done flag is set only on the store branch, so a low rating never
                        // marks the rating as done.
                        AppStat.setAppRatingDone(context)
                        Helper.openLink(
                            context,
                            "https://play.google.com/store/apps/details?id=in.evvitor.leapshare"
                        )
                    } else
                        Toast.makeText(
                            context,
                            "Thank you for rating our app",
                            Toast.LENGTH_SHORT
                        ).show()
                }) { Text("Submit", fontSize = 20.sp) }
            }
        }
    }
}
