/*
 * Forwards barcode unchanged to ambilCustomerDariKode and suspends until it returns.
 */
package snr.keikopos.feature.master

internal suspend fun lookupCustomerByBarcode(
    ambilCustomerDariKode: suspend (String) -> Unit,
    barcode: String
) {
    ambilCustomerDariKode(barcode)
}
