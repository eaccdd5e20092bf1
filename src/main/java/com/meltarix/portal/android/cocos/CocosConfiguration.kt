package com.meltarix.portal.android.cocos

import com.meltarix.portal.android.cocos.model.context.CocosContext

/** What a Cocos config download sends: the context of the app asking, to which endpoint, for which bundle. */
interface CocosConfiguration {
    fun getCocosContext(): CocosContext
    fun getCocosEndpointUrl(): String
    fun getCocosBundleId(): String
}
