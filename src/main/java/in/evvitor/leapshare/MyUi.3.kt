package `in`.evvitor.leapshare

import android.util.Log
import android.view.ViewGroup
import android.widget.RatingBar
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

object MyUi {
    @Composable
    fun ListBtn(modifier: Modifier = Modifier, index:Int, text:String, scale:Float=1f,selected:Boolean=false,onClick: () -> Unit){
        // The height scales from a 100dp base, so a scale of 0.5f gives 50dp.
        Card(modifier = modifier
            .fillMaxWidth()
            .height(
                (100 * (scale)).dp
            )
            .clickable { onClick() },
            shape = RoundedCornerShape(10.dp), colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.6f)
            )
        ) {

            ListBtnContent(selected, index, scale, onClick, text)
        }
    }

    @Composable
    fun ListBtnNew(
        modifier: Modifier = Modifier,
        index: Int,
        text: String,
        scale: Float = 1f,
        selected: Boolean = false,
        onClick: () -> Unit
    ) {
        // Unlike ListBtn, the width is not filled here and comes from the caller's modifier.
        Card(
            modifier = modifier
                .height(
                    (100 * (scale)).dp
                )
                .clickable { onClick() },
            shape = RoundedCornerShape(10.dp), colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.6f)
            )
        ) {

            // Only the card's clickable handles taps, since onClick is not passed to the content.
            ListBtnNewContent(selected, index, scale, text)
        }
    }
    @Composable
    fun ComposeRatingBar(onRatingChange: (Int) -> Unit) {
        // The factory runs once per view, but update runs again on each recomposition, so the
        // listener is reattached every time and always calls the latest onRatingChange.
        AndroidView(factory = { context ->
            RatingBar(context).apply {
                // Whole-star steps mean toInt() in the listener loses nothing, so callers get 0 to
                // 5.
                stepSize = 1f
                numStars = 5
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        }, update = { ratingBar ->
            // Handle rating change
            Log.d("myLog", "ComposeRatingBar: ${ratingBar.rating}")
            ratingBar.setOnRatingBarChangeListener { _, rating, _ ->
                onRatingChange(rating.toInt())
            }
        })
    }

}
