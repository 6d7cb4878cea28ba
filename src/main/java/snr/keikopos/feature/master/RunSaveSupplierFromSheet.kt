/*
 * Awaits the given saveSupplier action and adds no behavior of its own.
 */
package snr.keikopos.feature.master

internal suspend fun runSaveSupplierFromSheet(
    saveSupplier: suspend () -> Unit
) {
    saveSupplier()
}
