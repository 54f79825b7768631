/*
 * Runs a subclass's work in three phases: onPrepare on the main dispatcher, then executeTask on
 * the background dispatcher, then onResultReceived on main, moving state from "running" to
 * "finished". The jobs and state can be set from elsewhere in the module, so a cancel can stop the
 * phases. Finishing happens only while state still reads "running".
 */
package app.async

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class AsyncCoroutineTask(private val backgroundDispatcher: CoroutineDispatcher = Dispatchers.Default) {

    companion object {
        private val mainDispatcher = Dispatchers.Main
        private val defaultDispatcher = Dispatchers.Default
    }

    private var result: Any? = null
    internal var executeJob: Job? = null
    internal var finishJob: Job? = null

    var state: String = "initialised"
        internal set

    var finishEnabled: Boolean = true

    /**
     * Returns at once, because the whole sequence runs on a new Default-dispatcher scope and no
     * handle to it is kept, so callers learn of completion only through the callbacks.
     */
    fun execute(arg: Any? = null) {
        CoroutineScope(defaultDispatcher).launch {
            executeBody(arg)
        }
    }

    private suspend fun executeBody(arg: Any?) {
        state = "running"
        withContext(mainDispatcher) {
            onPrepare()
        }
        executeJob = CoroutineScope(backgroundDispatcher).launch {
            result = executeTask(arg)
        }
        executeJob?.join()
        // A state other than "running", such as "cancelled" set while the task ran, or
        // finishEnabled being false skips onResultReceived.
        if (finishEnabled && state == "running") {
            finishJob = CoroutineScope(mainDispatcher).launch {
                onResultReceived(result)
            }
            finishJob?.join()
        }
        if (state == "running") {
            state = "finished"
        }
    }

    /**
     * Runs the task and returns its result.
     */
    protected suspend fun executeWithResult(arg: Any? = null): Any? {
        // executeBody joins the background job before returning, so result here holds
        // executeTask's value.
        executeBody(arg)
        return result
    }

    suspend fun delay(delay: Long) {
        if (delay > 0) {
            kotlinx.coroutines.delay(delay)
        }
    }

    abstract suspend fun executeTask(arg: Any?): Any?

    open suspend fun onPrepare() {}

    open suspend fun onResultReceived(result: Any?) {}

    open suspend fun onProgressUpdate(vararg values: Any?) {}

}
