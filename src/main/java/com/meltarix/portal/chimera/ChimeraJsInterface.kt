package com.meltarix.portal.chimera

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.meltarix.portal.chimera.model.Message

/**
 * The object a web page calls (as window.[NAME]) with a JSON [Message]. The listener's interface of
 * the message's namespace and version handles its method, on the main thread; a message no
 * interface supports is dropped, and one that can't be read is reported.
 */
class ChimeraJsInterface(private val listener: JSInterfaceListener) {

    private val mainHandler = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun postMessage(json: String) {
        mainHandler.post {
            try {
                val message = mapper.readValue<Message>(json)
                val methodName = message.methodName ?: return@post
                listener.getSupportedInterfaceList()
                    .firstOrNull { it.namespace == message.namespace && it.version == message.version }
                    ?.callMethod(message.id, methodName, message.parameters)
            } catch (e: Exception) {
                listener.submitExceptionToSentry(e)
            }
        }
    }

    /** The page's side of the bridge: where answers go, and which interfaces it may call. */
    abstract class JSInterfaceListener(private val webView: WebView) {

        /** Hands [message] to the page's window.onChimeraMessage. Call on the main thread. */
        fun postMessageJsCall(message: Message) {
            webView.evaluateJavascript("window.onChimeraMessage(${mapper.writeValueAsString(message)});", null)
        }

        abstract fun submitExceptionToSentry(throwable: Throwable)

        abstract fun getSupportedInterfaceList(): List<CallMethodJsInterface>
    }

    companion object {
        const val NAME = "Chimera"
        private val mapper = jacksonObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_EMPTY)
    }
}
