/*
 * Turns a per-item span function into a grid span lookup by index.
 */
package `in`.evvitor.leapshare.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ItemSpanLookup(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // The grid's span scope is passed through unchanged, so the item function can still read
        // values such as maxLineSpan.
        return span(scope, items[index])
    }
}
