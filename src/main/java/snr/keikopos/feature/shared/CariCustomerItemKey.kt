/*
 * Builds an item key from an index and the customer at it; bad indexes throw.
 */
package snr.keikopos.feature.shared

import snr.keikopos.models.CustomerModel

class CariCustomerItemKey(val customers: List<CustomerModel>, val key: (index: Int, item: CustomerModel) -> Any) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, customers[index])
}
