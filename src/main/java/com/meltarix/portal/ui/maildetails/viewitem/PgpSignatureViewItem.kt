package com.meltarix.portal.ui.maildetails.viewitem

import com.meltarix.portal.pgp.PgpEngine

/** The signature state of a decrypted mail. */
data class PgpSignatureViewItem(val signature: PgpEngine.Signature)
