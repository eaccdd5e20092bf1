package com.meltarix.portal.chimera.model.response

import com.meltarix.portal.chimera.model.Message

/** Builds the responses that settle a page's call: resolved, or rejected with a reason. */
object ResponseCreator {

    fun createResponseRejectPayload(id: String, reason: String): Message =
        Message(id, TYPE_RESPONSE, payload = mapOf("status" to "reject", "reason" to reason))

    /** Resolves a call that returns nothing. */
    fun createVoidResponseResolvePayload(id: String): Message =
        Message(id, TYPE_RESPONSE, payload = mapOf("status" to "resolve"))

    private const val TYPE_RESPONSE = "response"
}
