/*
 * Adapts a per-item key function into a lookup by index over items.
 */
package `in`.evvitor.leapshare.screens.pro

class ItemKey(val key: (Any?) -> Any?, val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
