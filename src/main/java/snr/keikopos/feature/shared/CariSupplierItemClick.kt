/*
 * Binds a supplier to a callback as a no-argument click handler.
 */
package snr.keikopos.feature.shared

import snr.keikopos.models.SupplierModel

internal class CariSupplierItemClick(val supplier: SupplierModel, val onItemClick: (SupplierModel) -> Unit) : () -> Unit {
    override fun invoke() {
        onItemClick(supplier)
    }
}
