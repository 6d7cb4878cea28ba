/*
 * Orders customer types by ascending sortOrder, so 2 comes before 10; equal values compare as 0.
 */
package snr.keikopos.feature.master

import snr.keikopos.db.entities.CustomerTypeEntity

internal class CustomerTypeSortOrderComparator : Comparator<CustomerTypeEntity> {
    override fun compare(a: CustomerTypeEntity, b: CustomerTypeEntity): Int {
        return compareValues(a.sortOrder, b.sortOrder)
    }
}
