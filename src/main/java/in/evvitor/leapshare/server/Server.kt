/*
 * A single NanoHTTPD server on port 8080 that passes every request to the handler installed in
 * createServer.
 */
package `in`.evvitor.leapshare.server

import fi.iki.elonen.NanoHTTPD

object Server : NanoHTTPD(8080) {
    lateinit var createServer : (IHTTPSession?) -> Response
    override fun serve(session: IHTTPSession?): Response  {
       return createServer(session)
    }

    fun stopServerIfAlive(){
        if(this.isAlive){
            this.stop()
        }
    }
}
