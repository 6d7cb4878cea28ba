package snr.keikopos.shared.repository

import java.sql.ResultSet
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.angka
import snr.keikopos.db.bulat
import snr.keikopos.db.panjang
import snr.keikopos.db.teks
import snr.keikopos.models.CustomerModel
import snr.keikopos.util.DateTimeUtils

/**
 * Customer di database lokal. Daftar, halaman dan pencarian hanya berisi customer hidup
 * (isDeleted = 0), kecuali daftar dengan denganDihapus (layar master: baris DELETED dan kode
 * otomatis); pola pencarian adalah pola LIKE (lihat polaLikeKata) atas nama atau kode.
 */
class CustomerRepository {
    private val db get() = DatabaseHelper.database
    private val kolom = "id, kode, nama, alamat, telepon, email, npwp, region, tipeHarga, saldo, point, " +
        "pointExpired, pointJoined, pointKonversi, registered, nonPoint, isDeleted, modifiedDate, rowVersion"

    fun getCustomerList(denganDihapus: Boolean = false): List<CustomerModel> =
        db.kueri("SELECT $kolom FROM Customer WHERE isDeleted = 0 OR ? ORDER BY kode", denganDihapus, baca = ::baca)

    /** Customer hidup dengan kode ini (huruf besar/kecil diabaikan), atau null. */
    fun getCustomerByKode(kode: String): CustomerModel? =
        db.kueri("SELECT $kolom FROM Customer WHERE kode = ? COLLATE NOCASE AND isDeleted = 0", kode, baca = ::baca)
            .firstOrNull()

    fun getCustomerPaged(limit: Long, offset: Int): List<CustomerModel> =
        db.kueri("SELECT $kolom FROM Customer WHERE isDeleted = 0 ORDER BY kode LIMIT ? OFFSET ?", limit, offset, baca = ::baca)

    fun getFilteredCount(pola: String): Long =
        db.kueri("SELECT COUNT(*) AS n FROM Customer WHERE isDeleted = 0 AND (nama LIKE ? OR kode LIKE ?)", pola, pola) {
            it.getLong("n")
        }.first()

    fun getFilteredCustomerPaged(pola: String, limit: Long, offset: Int): List<CustomerModel> =
        db.kueri(
            "SELECT $kolom FROM Customer WHERE isDeleted = 0 AND (nama LIKE ? OR kode LIKE ?) ORDER BY kode LIMIT ? OFFSET ?",
            pola, pola, limit, offset, baca = ::baca
        )

    /** Simpan baru atau ubah (per id); baris yang disimpan belum tersinkron. */
    fun saveCustomer(c: CustomerModel) {
        db.ubah(
            "INSERT OR REPLACE INTO Customer ($kolom, isSynced) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0)",
            c.id, c.kode, c.nama, c.alamat, c.telepon, c.email, c.npwp, c.region, c.tipeHarga, c.saldo, c.point,
            c.pointExpired, c.pointJoined, c.pointKonversi, c.registered, c.nonPoint, c.isDeleted, c.modifiedDate,
            c.rowVersion
        )
    }

    /** Soft delete: baris tetap ada dengan isDeleted = 1, isSynced = 0 dan rowVersion naik. */
    fun deleteCustomer(id: String) {
        db.ubah(
            "UPDATE Customer SET isDeleted = 1, isSynced = 0, modifiedDate = ?, rowVersion = MAX(?, rowVersion + 1) WHERE id = ?",
            DateTimeUtils.getCurrentDateTimeString(), System.currentTimeMillis(), id
        )
    }

    private fun baca(rs: ResultSet) = CustomerModel(
        id = rs.getString("id"), kode = rs.getString("kode"), nama = rs.getString("nama"), alamat = rs.teks("alamat"),
        telepon = rs.teks("telepon"), email = rs.teks("email"), npwp = rs.teks("npwp"), region = rs.teks("region"),
        tipeHarga = rs.teks("tipeHarga"), saldo = rs.angka("saldo"), point = rs.angka("point"),
        pointExpired = rs.teks("pointExpired"), pointJoined = rs.teks("pointJoined"),
        pointKonversi = rs.angka("pointKonversi"), registered = rs.teks("registered"), nonPoint = rs.bulat("nonPoint"),
        isDeleted = rs.bulat("isDeleted"), modifiedDate = rs.teks("modifiedDate"), rowVersion = rs.panjang("rowVersion")
    )
}

/** Versi baris untuk simpan oleh operator: waktu sekarang, tetapi selalu di atas versi lama. */
fun Long.versiSimpanOperator(): Long = maxOf(System.currentTimeMillis(), this + 1)
