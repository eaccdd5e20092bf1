/*
 * Holds optional debug text for an event; it defaults to null.
 */
package com.meltarix.portal.android.mail.tracking2.model

data class DebugInfo(val debugData: String? = null)
