/*
 * Orders suppliers by case-insensitive nama; a null nama becomes an empty string and so sorts
 * before any non-empty one.
 */
package snr.keikopos.feature.master

import java.util.Comparator

import snr.keikopos.models.SupplierModel

object SupplierNamaComparator: Comparator<SupplierModel> {
    override fun compare(
        a: SupplierModel,
        b: SupplierModel
    ): Int {
        val aLc = a.nama?.lowercase()
            ?:""
        val bLc = b.nama?.lowercase()
            ?:""
        return compareValues(aLc, bLc)
    }
}
