/*
 * Reads and writes CustomerModel rows of the local Customer table by giving a column list and a
 * row reader to a TabelMaster, which runs every query. simpan binds values by position, so three
 * things must stay in step: the column string, the argument order in saveCustomer, and the fields
 * read in baca. Long.versiSimpanOperator yields the larger of the current millisecond clock and
 * the old version plus one. For example, version 5000 with a clock at 1000 gives 5001.
 */
package snr.keikopos.shared.repository

import java.sql.ResultSet
import snr.keikopos.db.angka
import snr.keikopos.db.bulat
import snr.keikopos.db.panjang
import snr.keikopos.db.teks
import snr.keikopos.models.CustomerModel

/** Customer di database lokal; kuerinya bersama supplier di [TabelMaster]. */
class CustomerRepository {
    /**
     * Nineteen columns. simpan adds isSynced after them and always writes 0 into it.
     */
    private val tabel = TabelMaster(
        "Customer",
        "id, kode, nama, alamat, telepon, email, npwp, region, tipeHarga, saldo, point, " +
            "pointExpired, pointJoined, pointKonversi, registered, nonPoint, isDeleted, modifiedDate, rowVersion",
        ::baca
    )

    fun getCustomerList(denganDihapus: Boolean = false): List<CustomerModel> = tabel.daftar(denganDihapus)

    /** Customer hidup dengan kode ini (huruf besar/kecil diabaikan), atau null. */
    fun getCustomerByKode(kode: String): CustomerModel? = tabel.perKode(kode)

    /**
     * Returns live rows only, ordered by kode. offset counts rows, so the second page of 20 uses
     * offset 20.
     */
    fun getCustomerPaged(limit: Long, offset: Int): List<CustomerModel> = tabel.halaman(limit, offset)

    fun getFilteredCount(pola: String): Long = tabel.hitungCari(pola)

    fun getFilteredCustomerPaged(pola: String, limit: Long, offset: Int): List<CustomerModel> =
        tabel.cari(pola, limit, offset)

    fun saveCustomer(c: CustomerModel) = tabel.simpan(
        c.id, c.kode, c.nama, c.alamat, c.telepon, c.email, c.npwp, c.region, c.tipeHarga, c.saldo, c.point,
        c.pointExpired, c.pointJoined, c.pointKonversi, c.registered, c.nonPoint, c.isDeleted, c.modifiedDate,
        c.rowVersion
    )

    fun deleteCustomer(id: String) = tabel.hapus(id)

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
