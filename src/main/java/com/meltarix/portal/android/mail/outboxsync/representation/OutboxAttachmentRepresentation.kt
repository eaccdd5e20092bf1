package com.meltarix.portal.android.mail.outboxsync.representation

/** Named by the module adapter's signatures only; no job of this app calls it. */
class OutboxAttachmentRepresentation
