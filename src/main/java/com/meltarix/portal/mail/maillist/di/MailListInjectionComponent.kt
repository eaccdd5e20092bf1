package com.meltarix.portal.mail.maillist.di

import com.meltarix.portal.mail.maillist.view.MailListFragmentViewModel
import dagger.Component

/** The mail list's component over [MailListInjectionModule]; the app builds it. */
@Component(modules = [MailListInjectionModule::class])
interface MailListInjectionComponent {
    fun mailListFragmentViewModel(): MailListFragmentViewModel
}
