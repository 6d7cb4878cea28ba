package snr.keikopos.shared.repository

import java.sql.ResultSet
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.util.DateTimeUtils

/**
 * Kueri bersama tabel master ber-kode dengan soft delete (Customer, Supplier). Daftar, halaman dan
 * pencarian hanya berisi baris hidup (isDeleted = 0), kecuali daftar dengan denganDihapus (layar
 * master: baris DELETED dan kode otomatis); pola pencarian adalah pola LIKE (lihat polaLikeKata)
 * atas nama atau kode.
 */
internal class TabelMaster<T>(
    private val tabel: String,
    private val kolom: String,
    private val baca: (ResultSet) -> T,
) {
    private val db get() = DatabaseHelper.database

    /**
     * The boolean binds to the placeholder, so "OR ?" turns the filter off when true; false keeps
     * live rows only.
     */
    fun daftar(denganDihapus: Boolean): List<T> =
        db.kueri("SELECT $kolom FROM $tabel WHERE isDeleted = 0 OR ? ORDER BY kode", denganDihapus, baca = baca)

    /** Baris hidup dengan kode ini (huruf besar/kecil diabaikan), atau null. */
    fun perKode(kode: String): T? =
        db.kueri("SELECT $kolom FROM $tabel WHERE kode = ? COLLATE NOCASE AND isDeleted = 0", kode, baca = baca)
            .firstOrNull()

    /**
     * ORDER BY kode keeps pages stable; offset counts live rows only.
     */
    fun halaman(limit: Long, offset: Int): List<T> =
        db.kueri("SELECT $kolom FROM $tabel WHERE isDeleted = 0 ORDER BY kode LIMIT ? OFFSET ?", limit, offset, baca = baca)

    /**
     * The same pattern is bound twice, once for nama and once for kode.
     */
    fun hitungCari(pola: String): Long =
        db.kueri("SELECT COUNT(*) AS n FROM $tabel WHERE isDeleted = 0 AND (nama LIKE ? OR kode LIKE ?)", pola, pola) {
            it.getLong("n")
        }.first()

    fun cari(pola: String, limit: Long, offset: Int): List<T> =
        db.kueri(
            "SELECT $kolom FROM $tabel WHERE isDeleted = 0 AND (nama LIKE ? OR kode LIKE ?) ORDER BY kode LIMIT ? OFFSET ?",
            pola, pola, limit, offset, baca = baca
        )

    /** Simpan baru atau ubah (per id); [nilai] berurutan seperti kolom; baris yang disimpan belum tersinkron. */
    fun simpan(vararg nilai: Any?) {
        // One placeholder is generated per value; the count must equal the number of columns.
        // REPLACE removes the old row first, so columns outside kolom return to their defaults.
        db.ubah("INSERT OR REPLACE INTO $tabel ($kolom, isSynced) VALUES (${nilai.joinToString { "?" }}, 0)", *nilai)
    }

    /** Soft delete: baris tetap ada dengan isDeleted = 1, isSynced = 0 dan rowVersion naik. */
    fun hapus(id: String) {
        // MAX keeps the version rising even when the clock lags: stored 2000 at time 1000 gives
        // 2001.
        db.ubah(
            "UPDATE $tabel SET isDeleted = 1, isSynced = 0, modifiedDate = ?, rowVersion = MAX(?, rowVersion + 1) WHERE id = ?",
            DateTimeUtils.getCurrentDateTimeString(), System.currentTimeMillis(), id
        )
    }
}
