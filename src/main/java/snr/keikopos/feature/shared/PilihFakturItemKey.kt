/*
 * Derives each list key from the index and its invoice via key.
 */
package snr.keikopos.feature.shared

class PilihFakturItemKey(
    private val key: (Int, FakturPilihan) -> Any,
    private val items: List<FakturPilihan>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
