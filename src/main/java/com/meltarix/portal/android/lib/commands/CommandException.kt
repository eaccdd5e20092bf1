package com.meltarix.portal.android.lib.commands

/** A command of the app could not be carried out. */
open class CommandException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
