package com.meltarix.portal.android.lib.commands

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/** Runs the app's commands and small jobs on an io thread; errors are logged. */
class RxCommandExecutor {

    fun execute(runnable: () -> Unit): Disposable =
        Completable.fromAction { runnable() }.subscribeOn(Schedulers.io()).subscribe({}, LogErrorAction(this))

    /** Runs the command and hands its result to [resultCallback] on the io thread. */
    fun <T : Any> execute(command: Command<T>, resultCallback: (T) -> Unit): Disposable =
        Single.fromCallable { command.execute() }.subscribeOn(Schedulers.io())
            .subscribe({ resultCallback(it) }, LogErrorAction(this))

    /** The command as a Completable that runs it on an io thread once subscribed. */
    fun asyncObservable(command: Command<*>): Completable =
        Completable.fromAction { command.execute() }.subscribeOn(Schedulers.io())

    /** Logs a failed command for the object that ran it. */
    class LogErrorAction(private val source: Any) : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            Timber.e(throwable, "Command failed in %s", source.javaClass.simpleName)
        }
    }
}
