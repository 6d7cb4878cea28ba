/*
 * Orders CustomerModel by point ascending; a null point counts as 0.0, so it ties with an actual
 * zero.
 */
package snr.keikopos.feature.master

import java.util.Comparator

import kotlin.comparisons.compareValues

import snr.keikopos.models.CustomerModel

class CustomerPointComparator : Comparator<CustomerModel> {
    override fun compare(o1: CustomerModel, o2: CustomerModel): Int = compareValues(
        o1.point ?: 0.0,
        o2.point ?: 0.0
    )
}
