package app.async

import kotlinx.coroutines.cancelAndJoin

/**
 * Bound to a single AsyncCoroutineTask given at construction.
 */
class CancelCoroutine(private val task: AsyncCoroutineTask) {

    // Cancelling runs no further work on the task.
    suspend operator fun invoke() {
        task.state = "cancelled"
        task.executeJob?.cancelAndJoin()
        task.finishJob?.cancelAndJoin()
    }

}
