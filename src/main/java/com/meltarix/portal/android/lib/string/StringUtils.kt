/*
 * Null-safe emptiness check for character sequences that Java code can call as a static method.
 */
package com.meltarix.portal.android.lib.string

object StringUtils {
    @JvmStatic
    fun isEmpty(value: CharSequence?): Boolean = value.isNullOrEmpty()
}
