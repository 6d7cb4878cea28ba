package snr.keikopos.feature.shared

import snr.keikopos.models.CustomerModel

/**
 * Always returns null, so all customer rows share one content type.
 */
class CariCustomerContentType(val customers: List<CustomerModel>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Items carry no content type; the lookup still checks the index.
        customers[index]
        return null
    }
}
