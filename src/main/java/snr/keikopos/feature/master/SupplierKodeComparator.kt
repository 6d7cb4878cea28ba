/*
 * Orders suppliers by kode ignoring case, lowercasing both kodes before comparing them as strings.
 */
package snr.keikopos.feature.master

import java.util.Comparator

import snr.keikopos.models.SupplierModel

object SupplierKodeComparator: Comparator<SupplierModel> {
    override fun compare(
        a: SupplierModel,
        b: SupplierModel
    ): Int {
        val aLc = a.kode.lowercase()
        val bLc = b.kode.lowercase()
        return compareValues(aLc, bLc)
    }
}
