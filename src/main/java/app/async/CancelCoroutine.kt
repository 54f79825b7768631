package app.async

/**
 * Bound to a single AsyncCoroutineTask given at construction.
 */
class CancelCoroutine(private val task: AsyncCoroutineTask) {

    // Cancelling runs no further work on the task.
    suspend operator fun invoke() {
    }

}
