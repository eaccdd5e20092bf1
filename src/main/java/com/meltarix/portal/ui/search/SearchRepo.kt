package com.meltarix.portal.ui.search

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.manager.CocosConfigValues

/** The search's settings. */
class SearchRepo(private val cocos: CocosConfigValues, private val preferences: Preferences) {

    /** Full-text search: the Cocos feature switch, for a known account. */
    fun isFullTextSearchFeatureEnabled(accountId: Long): Boolean =
        preferences.getAccount(accountId) != null && cocos.values.getBoolean("features.fullTextSearchEnabled", false)
}
