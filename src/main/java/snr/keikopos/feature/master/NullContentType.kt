/*
 * Returns null for any item, so all items share one content type.
 */
package snr.keikopos.feature.master

object NullContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
