/*
 * Awaits the given deleteSupplier action and adds no behavior of its own.
 */
package snr.keikopos.feature.master

internal suspend fun runDeleteSupplier(
    deleteSupplier: suspend () -> Unit
) {
    deleteSupplier()
}
