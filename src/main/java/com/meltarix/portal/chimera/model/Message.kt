package com.meltarix.portal.chimera.model

/**
 * One chimera message: a page's call of [methodName] in the interface [namespace]/[version], or
 * the app's response ([payload]) to the call with the same [id].
 */
data class Message(
    val id: String,
    val type: String,
    val namespace: String? = null,
    val version: String? = null,
    val methodName: String? = null,
    val parameters: Map<String, Any> = emptyMap(),
    val payload: Map<String, String>? = null,
)
