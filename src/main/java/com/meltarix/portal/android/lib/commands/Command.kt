package com.meltarix.portal.android.lib.commands

/** One operation of the app, run by [RxCommandExecutor]; it throws when it fails. */
fun interface Command<T> {
    @Throws(CommandException::class)
    fun execute(): T
}
