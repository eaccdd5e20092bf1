/*
 * Plugs the app's mail-account type into the generic Cocos context provider. The base class takes
 * the device class, accounts, package details and settings, and getCocosAccount is the one
 * conversion it overrides.
 */
package com.meltarix.portal.app

import android.content.pm.PackageInfo
import com.meltarix.portal.android.cocos.model.context.Account as CocosAccount
import com.meltarix.portal.android.mail.account.data.Account
import com.meltarix.portal.android.onlinestorage.config.AppSettingsPreferences
import com.meltarix.portal.android.onlinestorage.config.cocos.GenericCocosContextProvider
import com.meltarix.portal.android.onlinestorage.utils.deviceinfo.PackageInformation

/** The app's Cocos context, prefilled for its accounts (each by its uuid and brand). */
class AccountsCocosContextProvider(
    deviceClass: String,
    accounts: Array<Account>,
    packageInfo: PackageInfo?,
    packageInformation: PackageInformation,
    appSettingsPreferences: AppSettingsPreferences,
) : GenericCocosContextProvider<Account>(deviceClass, accounts, packageInfo, packageInformation, appSettingsPreferences) {

    /**
     * Each Cocos account gets two fields: the uuid from the account id, and the raw value of the
     * account's brand rather than the brand object.
     */
    override fun getCocosAccount(account: Account) = CocosAccount(account.accountId.uuid, account.brand.value)
}
