/*
 * Orders customer types by name without regard to case; for example "beta" sorts before "Gamma".
 */
package snr.keikopos.feature.master

import snr.keikopos.db.entities.CustomerTypeEntity

internal class CustomerTypeNameComparator : Comparator<CustomerTypeEntity> {
    override fun compare(a: CustomerTypeEntity, b: CustomerTypeEntity): Int {
        return compareValues(a.nama.lowercase(), b.nama.lowercase())
    }
}
