package com.meltarix.portal.android.mail.mailsync.response

/** Named by the module adapter's signatures only; no job of this app calls it. */
class RestMessageHeaderResponse
