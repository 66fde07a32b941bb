/*
 * Adapts a per-item content-type function into a lookup by index over items.
 */
package `in`.evvitor.leapshare.screens.pro

class ItemContentType(val contentType: (Any?) -> Any?, val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
