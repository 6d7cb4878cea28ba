/*
 * Orders CustomerModel by kode ignoring case: both sides are lowercased, so "AB1" and "ab1"
 * compare as 0.
 */
package snr.keikopos.feature.master

import java.util.Comparator

import kotlin.comparisons.compareValues

import snr.keikopos.models.CustomerModel

class CustomerKodeComparator : Comparator<CustomerModel> {
    override fun compare(o1: CustomerModel, o2: CustomerModel): Int = compareValues(
        o1.kode.lowercase(),
        o2.kode.lowercase()
    )
}
