/*
 * Suspends until deleteCustomer returns; adds no checks or error handling of its own.
 */
package snr.keikopos.feature.master

internal suspend fun runDeleteCustomer(deleteCustomer: suspend () -> Unit) {
    deleteCustomer()
}
