package com.meltarix.portal.mail.maillist.ui.converter

/**
 * Provided to the mail list; the list calls none of its members.
 */
class DraftItemConverter
