package com.meltarix.portal.smartinbox

/** The smart inbox category a mail's header shows. */
enum class SmartHeaderType {
    NONE,
    IMPORTANT,
    NEWSLETTER,
    ORDER
}
