package com.meltarix.portal.event

/** Outcome of importing a public key attachment into the account's key ring: the user ids of the imported keys. */
data class PublicKeyAttachmentEvent(val attachmentId: Long, val userIds: List<String>)
