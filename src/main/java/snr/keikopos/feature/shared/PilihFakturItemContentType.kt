package snr.keikopos.feature.shared

class PilihFakturItemContentType(
    private val items: List<FakturPilihan>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Items carry no content type.
        items[index]
        return null
    }
}
