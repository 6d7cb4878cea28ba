package snr.keikopos.shared.repository

import java.sql.ResultSet
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.angka
import snr.keikopos.db.bulat
import snr.keikopos.db.panjang
import snr.keikopos.db.teks
import snr.keikopos.models.SupplierModel
import snr.keikopos.util.DateTimeUtils

/**
 * Supplier di database lokal, kembaran CustomerRepository: hanya supplier hidup (isDeleted = 0),
 * kecuali daftar dengan denganDihapus; pola pencarian adalah pola LIKE atas nama atau kode.
 */
class SupplierRepository {
    private val db get() = DatabaseHelper.database
    private val kolom = "id, kode, nama, alamat, telepon, cp, email, npwp, saldo, isDeleted, modifiedDate, rowVersion"

    fun getSupplierList(denganDihapus: Boolean = false): List<SupplierModel> =
        db.kueri("SELECT $kolom FROM Supplier WHERE isDeleted = 0 OR ? ORDER BY kode", denganDihapus, baca = ::baca)

    /** Supplier hidup dengan kode ini (huruf besar/kecil diabaikan), atau null. */
    fun getSupplierByKode(kode: String): SupplierModel? =
        db.kueri("SELECT $kolom FROM Supplier WHERE kode = ? COLLATE NOCASE AND isDeleted = 0", kode, baca = ::baca)
            .firstOrNull()

    fun getSupplierPaged(limit: Long, offset: Int): List<SupplierModel> =
        db.kueri("SELECT $kolom FROM Supplier WHERE isDeleted = 0 ORDER BY kode LIMIT ? OFFSET ?", limit, offset, baca = ::baca)

    fun getFilteredCount(pola: String): Long =
        db.kueri("SELECT COUNT(*) AS n FROM Supplier WHERE isDeleted = 0 AND (nama LIKE ? OR kode LIKE ?)", pola, pola) {
            it.getLong("n")
        }.first()

    fun getFilteredSupplierPaged(pola: String, limit: Long, offset: Int): List<SupplierModel> =
        db.kueri(
            "SELECT $kolom FROM Supplier WHERE isDeleted = 0 AND (nama LIKE ? OR kode LIKE ?) ORDER BY kode LIMIT ? OFFSET ?",
            pola, pola, limit, offset, baca = ::baca
        )

    /** Simpan baru atau ubah (per id); baris yang disimpan belum tersinkron. */
    fun saveSupplier(s: SupplierModel) {
        db.ubah(
            "INSERT OR REPLACE INTO Supplier ($kolom, isSynced) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0)",
            s.id, s.kode, s.nama, s.alamat, s.telepon, s.cp, s.email, s.npwp, s.saldo, s.isDeleted, s.modifiedDate,
            s.rowVersion
        )
    }

    /** Soft delete: baris tetap ada dengan isDeleted = 1, isSynced = 0 dan rowVersion naik. */
    fun deleteSupplier(id: String) {
        db.ubah(
            "UPDATE Supplier SET isDeleted = 1, isSynced = 0, modifiedDate = ?, rowVersion = MAX(?, rowVersion + 1) WHERE id = ?",
            DateTimeUtils.getCurrentDateTimeString(), System.currentTimeMillis(), id
        )
    }

    private fun baca(rs: ResultSet) = SupplierModel(
        id = rs.getString("id"), kode = rs.getString("kode"), nama = rs.teks("nama"), alamat = rs.teks("alamat"),
        telepon = rs.teks("telepon"), cp = rs.teks("cp"), email = rs.teks("email"), npwp = rs.teks("npwp"),
        saldo = rs.angka("saldo"), isDeleted = rs.bulat("isDeleted"), modifiedDate = rs.teks("modifiedDate"),
        rowVersion = rs.panjang("rowVersion")
    )
}
