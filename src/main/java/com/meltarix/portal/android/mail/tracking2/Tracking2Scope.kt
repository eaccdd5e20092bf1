package com.meltarix.portal.android.mail.tracking2

import javax.inject.Scope

/** One instance per built tracking2 component. */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class Tracking2Scope
