/*
 * Builds an item key from an index and the supplier at it; bad indexes throw.
 */
package snr.keikopos.feature.shared

import snr.keikopos.models.SupplierModel

class CariSupplierItemKey(val suppliers: List<SupplierModel>, val key: (index: Int, item: SupplierModel) -> Any) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, suppliers[index])
}
