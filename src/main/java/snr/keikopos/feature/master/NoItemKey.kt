/*
 * Key function that returns null for every item it receives.
 */
package snr.keikopos.feature.master

private object NoItemKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
