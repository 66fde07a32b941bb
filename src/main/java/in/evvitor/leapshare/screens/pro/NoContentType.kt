/*
 * Content-type function that returns null for every item.
 */
package `in`.evvitor.leapshare.screens.pro

object NoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
