/*
 * Binds one invoice to a selection callback as a no-argument function.
 */
package snr.keikopos.feature.shared

internal class PilihFakturSelect(
    private val onPilih: (FakturPilihan) -> Unit,
    val faktur: FakturPilihan
) : () -> Unit {
    override fun invoke() = onPilih(faktur)
}
