package com.meltarix.portal.android.lib.util

/** A value that may be absent; usable in Rx streams, which take no nulls. */
class Optional<T> private constructor(private val nullableValue: T?) {

    val isPresent: Boolean get() = nullableValue != null

    /** The value; read it only when [isPresent]. */
    @Suppress("UNCHECKED_CAST")
    val value: T get() = nullableValue as T

    companion object {
        @JvmStatic
        fun <T> ofNullable(value: T?): Optional<T> = Optional(value)
    }
}
