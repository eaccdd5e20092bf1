package com.meltarix.portal.injection

import com.meltarix.portal.ui.maillist.view.ActionModeMenuActions

/** The app-wide component: injects the classes that ask [ComponentProvider] for it. */
interface ApplicationComponent {
    fun inject(actionModeMenuActions: ActionModeMenuActions)
}
