/*
 * Returns key applied to the item at an index; an out-of-range index throws.
 */
package snr.keikopos.feature.master

class CustomerTypeKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
