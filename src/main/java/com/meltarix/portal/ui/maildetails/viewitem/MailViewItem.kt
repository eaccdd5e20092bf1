package com.meltarix.portal.ui.maildetails.viewitem

import com.meltarix.portal.smartinbox.SmartHeaderType

/** What the mail view knows of a mail besides its body. */
class MailViewItem(
    val mailUid: String,
    val isEncrypted: Boolean,
    val isBodyDownloaded: Boolean,
    val smartHeaderType: SmartHeaderType,
    val trustedLogoId: String?,
    val trustedCheckId: String?
) {
    /** Set when the body shown is the decrypted body of an encrypted mail. */
    var decrypted: Boolean = false
        private set

    fun setSuccessFullyDecrypted(decrypted: Boolean) {
        this.decrypted = decrypted
    }
}
