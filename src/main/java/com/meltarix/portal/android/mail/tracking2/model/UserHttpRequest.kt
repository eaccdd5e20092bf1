/*
 * Carries the referrer of a user's HTTP request; it may be null.
 */
package com.meltarix.portal.android.mail.tracking2.model

data class UserHttpRequest(val referrer: String?)
