/*
 * Orders suppliers by saldo ascending; a null saldo counts as 0.0, so null sorts after -5.0 and
 * before 3.0.
 */
package snr.keikopos.feature.master

import java.util.Comparator

import snr.keikopos.models.SupplierModel

object SupplierSaldoComparator: Comparator<SupplierModel> {
    override fun compare(
        a: SupplierModel,
        b: SupplierModel
    ): Int {
        val aSaldo = a.saldo?:0.0
        val bSaldo = b.saldo?:0.0
        return compareValues(aSaldo, bSaldo)
    }
}
