/*
 * Groups extra theme colors beyond the standard color scheme.
 */
package `in`.evvitor.leapshare.ui.theme

import androidx.compose.runtime.Immutable

@Immutable
data class ExtendedColorScheme(
    val customColor1: ColorFamily,
)
