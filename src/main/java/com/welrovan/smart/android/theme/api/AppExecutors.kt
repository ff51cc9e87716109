/*
 * Supplies shared executors for the app: one background thread that runs disk work in submission
 * order, a three-thread pool handed out for network work, and a main-thread executor that posts to
 * a Handler on the main Looper.
 */
package com.welrovan.smart.android.theme.api

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

object AppExecutors {

    private val diskIO = Executors.newSingleThreadExecutor()
    private val networkIO = Executors.newFixedThreadPool(3)
    private val mainThread =
        MainThreadExecutor()

    fun networkIO(): Executor {
        return networkIO
    }

    fun executeOnIoThread(runnable: Runnable) {
        diskIO.execute(runnable)
    }

    fun executeOnMainThread(runnable: Runnable) {
        // When the caller is already on the main thread the runnable runs at once, inline;
        // otherwise it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            mainThread.execute(runnable)
        }
    }

    private class MainThreadExecutor : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            mainThreadHandler.post(command)
        }
    }
}
