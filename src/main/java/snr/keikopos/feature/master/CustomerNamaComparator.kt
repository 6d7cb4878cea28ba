/*
 * Orders CustomerModel by nama ignoring case: both sides are lowercased, so "Budi" and "budi"
 * compare as 0.
 */
package snr.keikopos.feature.master

import java.util.Comparator

import kotlin.comparisons.compareValues

import snr.keikopos.models.CustomerModel

class CustomerNamaComparator : Comparator<CustomerModel> {
    override fun compare(o1: CustomerModel, o2: CustomerModel): Int = compareValues(
        o1.nama.lowercase(),
        o2.nama.lowercase()
    )
}
