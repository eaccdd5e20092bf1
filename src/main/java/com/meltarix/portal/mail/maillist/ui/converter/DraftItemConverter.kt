package com.meltarix.portal.mail.maillist.ui.converter

/**
 * Provided to the mail list; no job calls a member of it.
 */
class DraftItemConverter
