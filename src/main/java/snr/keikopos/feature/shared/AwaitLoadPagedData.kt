/*
 * Runs the given suspending loader and returns once it completes.
 */
package snr.keikopos.feature.shared

private suspend fun awaitLoadPagedData(loadPagedData: suspend () -> Unit) = loadPagedData()
