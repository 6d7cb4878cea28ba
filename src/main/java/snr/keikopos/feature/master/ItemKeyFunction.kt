/*
 * Adapts a per-item key lambda to an index lookup into items.
 */
package snr.keikopos.feature.master

class ItemKeyFunction(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(itemIndex: Int): Any {
        return key(items[itemIndex])
    }
}
