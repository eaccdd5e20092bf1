/*
 * Dagger component built from SecurityVerificationInjectionModule. It injects the confirmation
 * activity and exposes the module adapter, the push subscriber and the prompt checker.
 */
package com.meltarix.portal.android.securityverification.di

import com.meltarix.portal.android.securityverification.SecurityVerificationModuleAdapter
import com.meltarix.portal.android.securityverification.prompt.ClientConfirmationPromptChecker
import com.meltarix.portal.android.securityverification.subscriber.SecurityPushSubscriber
import com.meltarix.portal.android.securityverification.ui.SecurityVerificationActivity
import dagger.Component

@Component(modules = [SecurityVerificationInjectionModule::class])
interface SecurityVerificationInjectionComponent {
    fun inject(activity: SecurityVerificationActivity)

    fun provideSecurityModuleAdapter(): SecurityVerificationModuleAdapter

    fun provideSecurityPushSubscriber(): SecurityPushSubscriber

    fun provideClientConfirmationPromptChecker(): ClientConfirmationPromptChecker
}
