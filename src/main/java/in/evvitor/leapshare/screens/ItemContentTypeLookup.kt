package `in`.evvitor.leapshare.screens

class ItemContentTypeLookup(
    private val contentType: kotlin.Function1<Any?, Any?>,
    private val items: List<Any?>
) : kotlin.Function1<Int, Any?> {
    /**
     * Items with equal content types can reuse each other's composition.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
