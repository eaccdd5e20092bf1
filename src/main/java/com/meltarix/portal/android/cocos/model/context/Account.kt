package com.meltarix.portal.android.cocos.model.context

/** One of the app's accounts in a Cocos context: its id and its brand. */
data class Account(val id: String, val brand: String)
