package `in`.evvitor.leapshare

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

class MyUi {

    /**
     * The three variants differ only in default color, typography and weight. All three default to
     * centered alignment.
     */
    object Text {
        /**
         * Default color and style are read from MaterialTheme during composition, so they follow
         * whichever theme encloses the call. The fontWeight argument takes precedence over any
         * weight carried in style.
         */
        @Composable
        fun Heading(
            modifier: Modifier = Modifier,
            text: String,
            color: Color = MaterialTheme.colorScheme.onSurface,
            style: TextStyle = MaterialTheme.typography.headlineSmall,
            fontWeight: FontWeight = FontWeight.Bold,
            textAlign: TextAlign = TextAlign.Center
        ) {
            // Fully qualified because inside this object the name Text resolves to the object
            // itself, not the Material composable.
            androidx.compose.material3.Text(
                text = text,
                modifier = modifier,
                color = color,
                style = style,
                fontWeight = fontWeight,
                textAlign = textAlign
            )
        }

        @Composable
        fun SubHeading(
            modifier: Modifier = Modifier,
            text: String,
            color: Color = MaterialTheme.colorScheme.onSurfaceVariant,
            style: TextStyle = MaterialTheme.typography.bodyLarge,
            fontWeight: FontWeight = FontWeight.Normal,
            textAlign: TextAlign = TextAlign.Center
        ) {
            androidx.compose.material3.Text(
                text = text,
                modifier = modifier,
                color = color,
                style = style,
                fontWeight = fontWeight,
                textAlign = textAlign
            )
        }

        @Composable
        fun Note(
            modifier: Modifier = Modifier,
            text: String,
            color: Color = MaterialTheme.colorScheme.onSurfaceVariant,
            style: TextStyle = MaterialTheme.typography.labelLarge,
            fontWeight: FontWeight = FontWeight.Normal,
            textAlign: TextAlign = TextAlign.Center
        ) {
            androidx.compose.material3.Text(
                text = text,
                modifier = modifier,
                color = color,
                style = style,
                fontWeight = fontWeight,
                textAlign = textAlign
            )
        }
    }
}
