package com.meltarix.portal.android.mail.outboxsync.representation

/** Named by the module adapter's signatures only; the app calls none of its members. */
class OutboxMailRepresentation
