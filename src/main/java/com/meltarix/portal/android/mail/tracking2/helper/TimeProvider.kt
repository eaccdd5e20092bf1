/*
 * Wall-clock time in milliseconds since the epoch, read through System.currentTimeMillis.
 */
package com.meltarix.portal.android.mail.tracking2.helper

class TimeProvider {
    fun getCurrentTimeMillis(): Long = System.currentTimeMillis()
}
