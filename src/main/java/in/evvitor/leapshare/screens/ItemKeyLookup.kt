package `in`.evvitor.leapshare.screens

class ItemKeyLookup(
    private val key: kotlin.Function1<Any?, Any?>,
    private val items: List<Any?>
) : kotlin.Function1<Int, Any?> {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
