/*
 * Builds the confirmation screen in code from the intent's extras. The subtype picks the title and
 * message, and the view model's open(accountId, subtype) returns the email placed in the message.
 * For an unverified login it adds confirm and block buttons that pass the choice to the view
 * model's answer. It then observes the view model's result to show the outcome or an error. The
 * activity's dependencies come from the app component's security verification component.
 */
package com.meltarix.portal.android.securityverification.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.securityverification.R
import com.meltarix.portal.android.securityverification.type.SecurityInitiatingSource
import com.meltarix.portal.android.securityverification.type.SecuritySubtype
import com.meltarix.portal.app.MailApplication
import javax.inject.Inject

/**
 * The confirmation screen: shows the security event it was opened for; for an unverified login the
 * user confirms or blocks it there.
 */
class SecurityVerificationActivity : ComponentActivity() {

    @Inject
    lateinit var viewModelFactory: SecurityVerificationViewModelFactory

    /**
     * getSerializableExtra(String) is deprecated on newer API levels; the suppression covers these
     * reads.
     */
    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as MailApplication).appComponent.securityVerificationComponent.inject(this)
        val viewModel = ViewModelProvider(this, viewModelFactory)[SecurityVerificationViewModel::class.java]
        // These casts throw if an extra is missing or has another type; getIntent puts both.
        val securitySubtype = intent.getSerializableExtra(EXTRA_SUBTYPE) as SecuritySubtype
        val accountId = intent.getSerializableExtra(EXTRA_ACCOUNT_ID) as AccountId
        val email = viewModel.open(accountId, securitySubtype)
        // Any subtype but UNVERIFIED_LOGIN, such as SUSPICIOUS_LOGIN, gets the generic warning and
        // no buttons.
        val unverified = securitySubtype == SecuritySubtype.UNVERIFIED_LOGIN
        title = getString(if (unverified) R.string.title_unverified_login_warning else R.string.title_warning)
        val message = TextView(this).apply {
            text = getString(if (unverified) R.string.body_unverified_login_warning else R.string.body_warning, email)
        }
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; addView(message) }
        setContentView(layout)
        if (unverified) {
            // The user confirms or blocks the login; the screen then shows what the service made of it.
            val confirmationId = intent.getStringExtra(EXTRA_CONFIRMATION_ID)!!
            // mapOf keeps insertion order, so the confirm button (true) is added before the block
            // button (false).
            val buttons = mapOf(true to R.string.button_unverified_login_confirm, false to R.string.button_unverified_login_block)
                .map { (confirm, label) ->
                    Button(this).apply {
                        setText(label)
                        setOnClickListener { viewModel.answer(accountId, confirmationId, confirm) }
                        layout.addView(this)
                    }
                }
            viewModel.result.observe(this) { answer ->
                if (answer == SecurityVerificationViewModel.Answer.FAILED) {
                    message.setText(R.string.security_notification_generic_error)
                    return@observe
                }
                val confirmed = answer == SecurityVerificationViewModel.Answer.CONFIRMED
                title = getString(if (confirmed) R.string.title_unverified_login_confirmed else R.string.title_unverified_login_blocked)
                message.setText(if (confirmed) R.string.body_unverified_login_confirmed else R.string.body_unverified_login_blocked)
                // After a confirm or block the buttons hide, so this screen sends no second
                // answer.
                buttons.forEach { it.visibility = View.GONE }
            }
        }
    }

    companion object {
        const val EXTRA_ACCOUNT_ID = "accountId"
        const val EXTRA_CONFIRMATION_ID = "confirmationId"
        const val EXTRA_SUBTYPE = "subtype"
        const val EXTRA_SOURCE = "source"

        /**
         * Puts the account id, confirmation id, subtype and source under the keys above.
         */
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
