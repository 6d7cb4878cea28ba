/*
 * Content-type function that maps any item, including null, to null.
 */
package snr.keikopos.feature.master

internal object SupplierListDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
