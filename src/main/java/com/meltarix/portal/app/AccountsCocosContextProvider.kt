package com.meltarix.portal.app

import android.content.pm.PackageInfo
import com.meltarix.portal.android.cocos.model.context.Account
import com.meltarix.portal.android.mail.account.data.Account2
import com.meltarix.portal.android.onlinestorage.config.AppSettingsPreferences
import com.meltarix.portal.android.onlinestorage.config.cocos.GenericCocosContextProvider
import com.meltarix.portal.android.onlinestorage.utils.deviceinfo.PackageInformation

/** The app's Cocos context, prefilled for its accounts (each by its uuid and brand). */
class AccountsCocosContextProvider(
    deviceClass: String,
    accounts: Array<Account2>,
    packageInfo: PackageInfo?,
    packageInformation: PackageInformation,
    appSettingsPreferences: AppSettingsPreferences,
) : GenericCocosContextProvider<Account2>(deviceClass, accounts, packageInfo, packageInformation, appSettingsPreferences) {

    override fun getCocosAccount(account: Account2) = Account(account.accountId.uuid, account.brand.value)
}
