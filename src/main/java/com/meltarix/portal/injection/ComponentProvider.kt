package com.meltarix.portal.injection

/** Hands the application component to classes the app does not construct itself. */
object ComponentProvider {

    /** Set once by the Application when it starts. */
    @JvmStatic
    lateinit var applicationComponent: ApplicationComponent
}
