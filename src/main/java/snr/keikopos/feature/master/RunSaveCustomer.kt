/*
 * Invokes saveCustomer and suspends until it returns, with no extra steps.
 */
package snr.keikopos.feature.master

internal suspend fun runSaveCustomer(saveCustomer: suspend () -> Unit) {
    saveCustomer()
}
