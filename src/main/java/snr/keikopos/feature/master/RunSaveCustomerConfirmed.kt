/*
 * Same body as runSaveCustomer: invokes saveCustomer and suspends until it returns.
 */
package snr.keikopos.feature.master

internal suspend fun runSaveCustomerConfirmed(saveCustomer: suspend () -> Unit) {
    saveCustomer()
}
