package com.meltarix.portal.android.mail.mailsync.data

/** Named by the module adapter's signatures only; the app calls none of its members. */
class Folders
