package com.meltarix.portal.chimera

/** One versioned set of methods that a web page can call through the chimera bridge. */
abstract class CallMethodJsInterface(val namespace: String, val version: String) {

    /** Handles the page's call [id]; an answer goes back to the page under the same id. */
    abstract fun callMethod(id: String, methodName: String, parameters: Map<String, Any>)
}
