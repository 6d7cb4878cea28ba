/*
 * Maps a list index to its content type by applying contentType.
 */
package snr.keikopos.feature.master

private class ContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
