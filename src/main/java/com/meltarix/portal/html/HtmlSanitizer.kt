package com.meltarix.portal.html

import android.text.TextUtils

object HtmlSanitizer {
    /** A plain text body as HTML: special characters escaped, line breaks kept. */
    @JvmStatic
    fun htmlify(text: String): String =
        "<html><body>" + TextUtils.htmlEncode(text).replace("\r\n", "\n").replace("\n", "<br>") + "</body></html>"
}
