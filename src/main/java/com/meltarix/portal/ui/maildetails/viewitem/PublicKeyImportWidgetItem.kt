package com.meltarix.portal.ui.maildetails.viewitem

/** Offers to import the public key that an invitation mail carries, in the attachment named [keyFileName]. */
data class PublicKeyImportWidgetItem(val keyFileName: String?)
