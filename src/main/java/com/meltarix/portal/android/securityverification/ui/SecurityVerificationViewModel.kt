package com.meltarix.portal.android.securityverification.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.mail.account.manager.AccountManager
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.android.securityverification.SecurityVerificationModuleAdapter
import com.meltarix.portal.android.securityverification.notification.SecurityNotificationManager
import com.meltarix.portal.android.securityverification.tracking.TrackerSections
import com.meltarix.portal.android.securityverification.type.SecuritySubtype
import kotlinx.coroutines.launch
import timber.log.Timber

/** The confirmation screen's state. */
class SecurityVerificationViewModel(
    private val accountManager: AccountManager,
    private val securityNotificationManager: SecurityNotificationManager,
    private val moduleAdapter: SecurityVerificationModuleAdapter,
    private val tracker: Tracker,
) : ViewModel() {

    enum class Answer { CONFIRMED, BLOCKED, FAILED }

    private val _result = MutableLiveData<Answer>()

    /** What became of the user's answer to an unverified login. */
    val result: LiveData<Answer> = _result

    /** True while an answer is on its way and once the service has taken one: the screen sends no other. */
    private var answered = false

    /**
     * Opening the screen clears the account's notifications of this subtype. Answers the account's
     * address, which the screen shows.
     */
    fun open(accountId: AccountId, securitySubtype: SecuritySubtype): String {
        securityNotificationManager.cancelNotificationsForAccount(accountId, securitySubtype)
        return accountManager.getAccount(accountId.uuid).email
    }

    /**
     * Tells the account's security-verification service that the user confirms or blocks the
     * pending login; the choice is tracked once the service has taken it.
     */
    fun answer(accountId: AccountId, confirmationId: String, confirm: Boolean) {
        if (answered) return
        answered = true
        viewModelScope.launch {
            val taken = try {
                moduleAdapter.getSecurityVerificationNetworkCommunicator(accountId)
                    .answerClientConfirmationProcess(confirmationId, if (confirm) "confirm" else "block").isSuccessful
            } catch (e: Exception) {
                Timber.e(e, "Unable to answer client confirmation process")
                false
            }
            answered = taken
            if (taken) {
                tracker.callTracker(accountId.databaseId, if (confirm) TrackerSections.LOGIN_CONFIRM else TrackerSections.LOGIN_BLOCK,
                    SecuritySubtype.UNVERIFIED_LOGIN.trackingLabel())
            }
            _result.value = if (!taken) Answer.FAILED else if (confirm) Answer.CONFIRMED else Answer.BLOCKED
        }
    }
}
