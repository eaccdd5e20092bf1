package com.meltarix.portal.android.securityverification.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.securityverification.R
import com.meltarix.portal.android.securityverification.type.SecurityInitiatingSource
import com.meltarix.portal.android.securityverification.type.SecuritySubtype
import com.meltarix.portal.app.MailApplication
import javax.inject.Inject

/** The confirmation screen: shows the security event it was opened for. */
class SecurityVerificationActivity : ComponentActivity() {

    @Inject
    lateinit var viewModelFactory: SecurityVerificationViewModelFactory

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as MailApplication).appComponent.securityVerificationComponent.inject(this)
        val viewModel = ViewModelProvider(this, viewModelFactory)[SecurityVerificationViewModel::class.java]
        val securitySubtype = intent.getSerializableExtra(EXTRA_SUBTYPE) as SecuritySubtype
        val email = viewModel.open(intent.getSerializableExtra(EXTRA_ACCOUNT_ID) as AccountId, securitySubtype)
        val unverified = securitySubtype == SecuritySubtype.UNVERIFIED_LOGIN
        title = getString(if (unverified) R.string.title_unverified_login_warning else R.string.title_warning)
        setContentView(TextView(this).apply {
            text = getString(if (unverified) R.string.body_unverified_login_warning else R.string.body_warning, email)
        })
    }

    companion object {
        const val EXTRA_ACCOUNT_ID = "accountId"
        const val EXTRA_CONFIRMATION_ID = "confirmationId"
        const val EXTRA_SUBTYPE = "subtype"
        const val EXTRA_SOURCE = "source"

        fun getIntent(
            context: Context,
            accountId: AccountId,
            confirmationId: String,
            securitySubtype: SecuritySubtype,
            source: SecurityInitiatingSource
        ): Intent = Intent(context, SecurityVerificationActivity::class.java)
            .putExtra(EXTRA_ACCOUNT_ID, accountId)
            .putExtra(EXTRA_CONFIRMATION_ID, confirmationId)
            .putExtra(EXTRA_SUBTYPE, securitySubtype)
            .putExtra(EXTRA_SOURCE, source)
    }
}
