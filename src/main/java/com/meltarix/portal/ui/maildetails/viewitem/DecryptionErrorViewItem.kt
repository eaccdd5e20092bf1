package com.meltarix.portal.ui.maildetails.viewitem

/** A failed decryption; message is the string resource that says why. */
data class DecryptionErrorViewItem(val message: Int)
