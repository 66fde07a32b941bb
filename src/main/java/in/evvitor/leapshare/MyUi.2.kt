package `in`.evvitor.leapshare

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object MyUi{

    @Composable
    fun TextHeading(modifier: Modifier = Modifier, text: String, fontSize: Int = 20) {
        Text(
            text = text, modifier = modifier,
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = fontSize.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center
        )
    }

    @Composable
    fun TextSubHeading(
        modifier: Modifier = Modifier,
        text: String,
        fontSize: Int = 16,
        maxLines: Int = Int.MAX_VALUE,
        textAlign: TextAlign = TextAlign.Center
    ) {
        // Ellipsis only takes effect when a caller passes a finite maxLines, since the default
        // Int.MAX_VALUE never truncates.
        Text(
            text = text, modifier = modifier,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = fontSize.sp, fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis, maxLines = maxLines,
            textAlign = textAlign
        )
    }

    @Composable
    fun Button(modifier: Modifier = Modifier, name: String, index: Int = 0, onClick: () -> Unit) {
        // Tonal button with elevated elevation; the label is the only content.
        FilledTonalButton(
            onClick = onClick,
            modifier = modifier,
            elevation = ButtonDefaults.elevatedButtonElevation(),
            content = { Text(text = name) }
        )
    }

    /**
     * The color default reads the theme at call time, so it follows light or dark scheme unless a
     * caller overrides it.
     */
    @Composable
    fun DefaultText(
        modifier: Modifier = Modifier, text: String, fontSize: Int = 14,
        maxLines: Int = Int.MAX_VALUE,
        color: Color = MaterialTheme.colorScheme.onSurfaceVariant,
        decoration: TextDecoration? = null
    ) {
        Text(
            text = text, modifier = modifier, color = color,
            fontSize = fontSize.sp, textDecoration = decoration,
            maxLines = maxLines,
        )
    }

    @Composable
    fun TopAppBar(title: String, content: @Composable () -> Unit = {}) {
        // SpaceBetween pins the title to the start and pushes whatever content emits to the far
        // end; several children from content become separate row items sharing that spacing.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .background(MaterialTheme.colorScheme.primaryContainer),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = title,
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 0.dp),
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                fontSize = 18.sp,
                fontWeight = FontWeight.ExtraBold,
            )
            content()
        }
    }
}
