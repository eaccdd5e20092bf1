package com.meltarix.portal.app

import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Intent
import android.content.SharedPreferences
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.mail.account.data.NotificationSettings
import com.meltarix.portal.android.securityverification.notification.SecurityNotificationManager
import com.meltarix.portal.android.securityverification.prompt.ClientConfirmationPromptData
import com.meltarix.portal.android.securityverification.type.SecurityInitiatingSource
import com.meltarix.portal.android.securityverification.type.SecuritySubtype
import com.meltarix.portal.android.securityverification.ui.SecurityVerificationActivity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The app's side of security verification: every account has its notification channel group and
 * its security notification channel (made at start and whenever the store's account list changes),
 * and each time the app comes to the foreground the client confirmation prompt check runs and opens
 * the confirmation screen for the first pending process. The process lifecycle holds it as an observer, which keeps it (and so
 * its preferences listener, held only weakly) alive.
 */
class SecurityVerificationStart(private val app: AppComponent) :
    DefaultLifecycleObserver, SharedPreferences.OnSharedPreferenceChangeListener {

    private val notificationManager = SecurityNotificationManager(app.context, app.accountManager, app.tracker)
    private val scope = MainScope()

    fun start() {
        createSecurityNotificationChannels()
        app.preferences.preferences.registerOnSharedPreferenceChangeListener(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        if (key == Preferences.KEY_ACCOUNT_UUIDS) createSecurityNotificationChannels()
    }

    /** Each account's channel group comes first: a channel naming a missing group is refused. */
    private fun createSecurityNotificationChannels() {
        val systemNotifications = app.context.getSystemService(NotificationManager::class.java)!!
        app.accountManager.accounts.forEach {
            val group = NotificationChannelGroup(NotificationSettings.init(it.accountId.uuid).groupId, it.email)
            systemNotifications.createNotificationChannelGroup(group)
            notificationManager.createSecurityNotificationChannel(it.accountId.uuid)
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        scope.launch {
            val prompt = app.securityVerificationComponent.provideClientConfirmationPromptChecker().checkForClientConfirmationPrompts()
            if (prompt is ClientConfirmationPromptData.ConfirmationRequested) {
                val intent = SecurityVerificationActivity.getIntent(app.context, prompt.accountId, prompt.confirmationId,
                    SecuritySubtype.UNVERIFIED_LOGIN, SecurityInitiatingSource.CLIENT_CONFIRMATION_PROMPT)
                app.context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }
}
