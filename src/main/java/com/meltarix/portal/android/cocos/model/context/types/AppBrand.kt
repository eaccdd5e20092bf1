package com.meltarix.portal.android.cocos.model.context.types

/** The brand of the app asking for its Cocos configuration. */
enum class AppBrand {
    GMX,
    WEBDE,
    MAILCOM,
    EUE,
    UNKNOWN,
}
