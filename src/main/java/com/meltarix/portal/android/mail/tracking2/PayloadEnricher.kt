/*
 * Hook through which a component adds its fields to an outgoing payload.
 */
package com.meltarix.portal.android.mail.tracking2

interface PayloadEnricher {
    fun enrich(payloadBuilder: PayloadBuilder)
}
