/*
 * Key function that returns null for any item passed to it.
 */
package snr.keikopos.feature.master

internal object CustomerTypeNullKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?) = null
}
