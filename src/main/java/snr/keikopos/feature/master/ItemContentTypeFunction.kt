/*
 * Adapts a per-item contentType lambda to an index lookup, so each index must lie within items.
 */
package snr.keikopos.feature.master

class ItemContentTypeFunction(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(itemIndex: Int): Any? {
        return contentType(items[itemIndex])
    }
}
