package `in`.evvitor.leapshare.screens

/**
 * Key function that gives every item a null key.
 */
object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
