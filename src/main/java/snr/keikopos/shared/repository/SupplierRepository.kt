/*
 * Does for the Supplier table what CustomerRepository does for customers, through the same
 * TabelMaster queries with a twelve-column list. Only live rows reach the paged and search
 * methods, and delete only marks the row.
 */
package snr.keikopos.shared.repository

import java.sql.ResultSet
import snr.keikopos.db.angka
import snr.keikopos.db.bulat
import snr.keikopos.db.panjang
import snr.keikopos.db.teks
import snr.keikopos.models.SupplierModel

/** Supplier di database lokal, kembaran CustomerRepository: kuerinya di [TabelMaster]. */
class SupplierRepository {
    private val tabel = TabelMaster(
        "Supplier",
        "id, kode, nama, alamat, telepon, cp, email, npwp, saldo, isDeleted, modifiedDate, rowVersion",
        ::baca
    )

    fun getSupplierList(denganDihapus: Boolean = false): List<SupplierModel> = tabel.daftar(denganDihapus)

    fun getSupplierPaged(limit: Long, offset: Int): List<SupplierModel> = tabel.halaman(limit, offset)

    /**
     * pola is a LIKE pattern matched against nama or kode. For example, polaLikeKata("toko jaya")
     * gives "%toko%jaya%", so the words must appear in that order.
     */
    fun getFilteredCount(pola: String): Long = tabel.hitungCari(pola)

    fun getFilteredSupplierPaged(pola: String, limit: Long, offset: Int): List<SupplierModel> =
        tabel.cari(pola, limit, offset)

    /**
     * Arguments follow the column list one for one. INSERT OR REPLACE overwrites a conflicting
     * row, such as one with the same id.
     */
    fun saveSupplier(s: SupplierModel) = tabel.simpan(
        s.id, s.kode, s.nama, s.alamat, s.telepon, s.cp, s.email, s.npwp, s.saldo, s.isDeleted, s.modifiedDate,
        s.rowVersion
    )

    fun deleteSupplier(id: String) = tabel.hapus(id)

    private fun baca(rs: ResultSet) = SupplierModel(
        id = rs.getString("id"), kode = rs.getString("kode"), nama = rs.teks("nama"), alamat = rs.teks("alamat"),
        telepon = rs.teks("telepon"), cp = rs.teks("cp"), email = rs.teks("email"), npwp = rs.teks("npwp"),
        saldo = rs.angka("saldo"), isDeleted = rs.bulat("isDeleted"), modifiedDate = rs.teks("modifiedDate"),
        rowVersion = rs.panjang("rowVersion")
    )
}
