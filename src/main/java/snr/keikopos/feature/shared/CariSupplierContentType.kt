package snr.keikopos.feature.shared

import snr.keikopos.models.SupplierModel

/**
 * Always returns null, so all supplier rows share one content type.
 */
class CariSupplierContentType(val suppliers: List<SupplierModel>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Items carry no content type; the lookup still checks the index.
        suppliers[index]
        return null
    }
}
