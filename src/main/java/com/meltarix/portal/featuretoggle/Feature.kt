package com.meltarix.portal.featuretoggle

import com.meltarix.portal.account.Account

/** A switchable feature: on by the Cocos config, by a debug override, or for single accounts. */
interface Feature {
    fun isEnabledByConfig(): Boolean
    fun isEnabledByOverride(): Boolean
    fun isAvailableForAccount(account: Account): Boolean
}
