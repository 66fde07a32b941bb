/*
 * Runs a two-party text chat over the shared Server: the root serves chat.html, and two endpoints
 * let the phone's own browser and one remote browser post and poll messages. Clients are told
 * apart only by whether their IP equals the phone's local IP.
 */
package `in`.evvitor.leapshare.server

import android.content.Context

import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.newFixedLengthResponse

import `in`.evvitor.leapshare.HelperFiles
import `in`.evvitor.leapshare.HelperNet

class ChatServer(private val context: Context, private val chatListener: ChatListener) {
    /**
     * Each holds only the latest message from its side. A new post overwrites it, and polling
     * never clears it.
     */
    private var remoteClientMsg = ""
    private var localClientMsg = ""
    fun start() {
        Server.stopServerIfAlive()
        Server.createServer = { session -> server(session) }
        Server.start()
    }

    private fun server(session: NanoHTTPD.IHTTPSession?):NanoHTTPD.Response{
        try {
            val isLocalConnected = session?.remoteIpAddress == HelperNet.getLocalIp(context)
            when(session?.uri.toString()){
                "/" -> {
                    if(!isLocalConnected) {
                        // Fires on every root load from another address, reloads included.
                        chatListener.connected()
                    }
                    return newFixedLengthResponse(HelperFiles.getTextFromAssetsFile(context, "chat.html"))
                }
                "/send_msg" -> {
                    val bodyMap = HashMap<String,String>()
                    session?.parseBody(bodyMap)
                    if(isLocalConnected) {
                        // NanoHTTPD stores a raw POST body under postData. If it is absent, the
                        // fallback text becomes the message.
                        localClientMsg = bodyMap["postData"] ?: "error while receiving msg"
                    }else{
                        remoteClientMsg = bodyMap["postData"] ?: "error while receiving msg"
                    }
                    return newFixedLengthResponse("received msg")
                }
                "/update_msg" -> {
                    val requestedMsg = if(isLocalConnected) remoteClientMsg else localClientMsg
                    return newFixedLengthResponse(requestedMsg)
                }
                else -> {
                    return newFixedLengthResponse("")
                }
            }
        } catch (e: Exception) {
            return newFixedLengthResponse("error")
        }
    }
}
