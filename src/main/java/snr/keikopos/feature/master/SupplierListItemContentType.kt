/*
 * Turns an item-based contentType function into an index-based one via items[index].
 */
package snr.keikopos.feature.master

internal class SupplierListItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
