/*
 * A content-type function that returns null for any item it is given.
 */
package snr.keikopos.feature.master

private object CustomerListNoContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
