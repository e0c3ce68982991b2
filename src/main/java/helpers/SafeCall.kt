package helpers

import kotlinx.coroutines.CancellationException
import logging.AppLogger

/** Runs [block] and returns its outcome; a failure is logged under [tag] and returned, a cancellation goes on. */
suspend fun <T> safeCall(tag: String, failureMessage: String, block: suspend () -> T): Result<T> =
    try {
        Result.success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        AppLogger.w(tag, "$failureMessage: ${e.javaClass.simpleName}")
        Result.failure(e)
    }
