/*
 * Binds a customer to a callback as a no-argument click handler.
 */
package snr.keikopos.feature.shared

import snr.keikopos.models.CustomerModel

internal class CariCustomerItemClick(val item: CustomerModel, val onItemClick : ((CustomerModel) -> Unit)) : () -> Unit {
    override fun invoke() {
        onItemClick(item)
    }
}
