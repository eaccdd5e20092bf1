package com.meltarix.portal.ui.maillist

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [value] gives something other than null or false. */
fun <T> await(value: () -> T?): T {
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idle()
        value()?.takeIf { it != false }?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}
