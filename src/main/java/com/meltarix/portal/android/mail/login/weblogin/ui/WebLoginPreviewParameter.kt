/*
 * Gives Compose previews two login states, one for setting up a further account and one for the
 * first account, both with the same authenticationConfig.
 */
package com.meltarix.portal.android.mail.login.weblogin.ui

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import com.meltarix.portal.android.mail.login.weblogin.models.AccountsSetupState
import com.meltarix.portal.android.mail.login.weblogin.models.WebLoginState

class WebLoginPreviewParameter : PreviewParameterProvider<WebLoginState> {

    override val values = sequenceOf(
        WebLoginState(AccountsSetupState.SetupMoreAccount, authenticationConfig),
        WebLoginState(AccountsSetupState.SetupFirstAccount, authenticationConfig),
    )
}
