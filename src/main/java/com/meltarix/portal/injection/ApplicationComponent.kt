package com.meltarix.portal.injection

/** The app-wide component: injects the classes that ask [ComponentProvider] for it. */
interface ApplicationComponent
