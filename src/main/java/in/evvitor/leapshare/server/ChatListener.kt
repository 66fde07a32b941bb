/*
 * Callback the chat server makes when another device loads the chat page.
 */
package `in`.evvitor.leapshare.server

interface ChatListener {
    fun connected()
}
