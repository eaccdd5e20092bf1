package com.meltarix.portal.ui.maildetails.viewitem

import com.meltarix.portal.android.lib.util.Optional

/** What the mail view shows as the body: the body file's URI and/or a text, and the mail's body state. */
class MailBodyItem(bodyUri: String?, val text: String?, val state: Int?) {
    val bodyUri: Optional<String> = Optional.ofNullable(bodyUri)

    /** State 3: the body is still being downloaded. */
    val isLoading: Boolean get() = state == 3
}
