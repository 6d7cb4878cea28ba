/*
 * Returns contentType applied to the item at an index; an out-of-range index throws.
 */
package snr.keikopos.feature.master

internal class CustomerTypeContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
