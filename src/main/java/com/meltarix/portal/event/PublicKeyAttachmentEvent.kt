package com.meltarix.portal.event

/** Outcome of importing a public key attachment into the account's key ring. */
class PublicKeyAttachmentEvent
