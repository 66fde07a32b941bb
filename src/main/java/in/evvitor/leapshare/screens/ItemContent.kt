/*
 * Draws one lazy-grid cell from a list of selected items, given the cell's index.
 */
package `in`.evvitor.leapshare.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import `in`.evvitor.leapshare.FileData

class ItemContent(
    private val items: List<Any?>
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // Each item must be a FileData, because this cast throws ClassCastException for any other
        // item.
        SendScreen.SelectedFiles.GridViewItems(
            items[index] as FileData
        )
    }
}
