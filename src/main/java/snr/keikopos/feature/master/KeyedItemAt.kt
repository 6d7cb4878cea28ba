/*
 * Maps a list index to its key by applying key.
 */
package snr.keikopos.feature.master

private class KeyedItemAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
