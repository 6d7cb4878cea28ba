/*
 * Reads and writes BarangVarian rows on the shared KeikoDatabase. Lookups return only live rows,
 * writes store the full row as given, and deletion turns a row into a tombstone whose rowVersion
 * keeps rising. The row mapper is also reused by siapkanUpsertBerkunci, and versiSetelahTombstone
 * gives a row taking over a tombstone's id a version above it.
 */
package snr.keikopos.db.dao

import java.sql.ResultSet
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.angka
import snr.keikopos.db.bulat
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.panjang
import snr.keikopos.db.teks

/** Varian barang (tabel BarangVarian). Hapus = tombstone: isDeleted 1, isSynced 0, rowVersion naik. */
class BarangVarianDao(private val db: KeikoDatabase) {
    /**
     * Column order matches the fifteen placeholders and arguments in upsert.
     */
    internal val kolom = "id, kode, barcode, atribut1, nilai1, atribut2, nilai2, reserved_str1, reserved_str2, " +
        "stok, reserved_num1, harga, rowVersion, isDeleted, isSynced"

    /** Varian hidup (isDeleted = 0) satu barang. */
    fun selectByBarang(kode: String): List<BarangVarianEntity> =
        db.kueri("SELECT $kolom FROM BarangVarian WHERE kode = ? AND isDeleted = 0 ORDER BY nilai1, nilai2", kode, baca = ::baca)

    /**
     * INSERT OR REPLACE writes every column from v, so rowVersion, isDeleted and isSynced are
     * exactly what the caller passes.
     */
    fun upsert(v: BarangVarianEntity) {
        db.ubah(
            "INSERT OR REPLACE INTO BarangVarian ($kolom) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
            v.id, v.kode, v.barcode, v.atribut1, v.nilai1, v.atribut2, v.nilai2, v.reserved_str1, v.reserved_str2,
            v.stok, v.reserved_num1, v.harga, v.rowVersion, v.isDeleted, v.isSynced
        )
    }

    /** Soft delete; rowVersion menjadi [waktu], atau versi tersimpan + 1 bila jam tertinggal. */
    fun deleteById(id: String, waktu: Long) {
        // Example: waktu 1000 with stored rowVersion 1500 gives 1501, while waktu 2000 gives 2000;
        // an unknown id changes nothing.
        db.ubah(
            "UPDATE BarangVarian SET isDeleted = 1, isSynced = 0, rowVersion = MAX(?, rowVersion + 1) WHERE id = ?",
            waktu, id
        )
    }

    /**
     * Internal so siapkanUpsertBerkunci can map its SELECT * rows; a NULL stok reads as 0.0 and a
     * NULL rowVersion as 0.
     */
    internal fun baca(rs: ResultSet) = BarangVarianEntity(
        id = rs.getString("id"), kode = rs.getString("kode"), barcode = rs.teks("barcode"),
        atribut1 = rs.teks("atribut1"), nilai1 = rs.teks("nilai1"), atribut2 = rs.teks("atribut2"),
        nilai2 = rs.teks("nilai2"), reserved_str1 = rs.teks("reserved_str1"), reserved_str2 = rs.teks("reserved_str2"),
        stok = rs.angka("stok") ?: 0.0, reserved_num1 = rs.angka("reserved_num1"), harga = rs.angka("harga"),
        rowVersion = rs.panjang("rowVersion"), isDeleted = rs.bulat("isDeleted"), isSynced = rs.bulat("isSynced")
    )
}

/** Versi untuk baris yang mengambil alih id [pemenang]: selalu di atas versi pemenang (juga tombstone). */
fun versiSetelahTombstone(versi: Long, pemenang: BarangVarianEntity): Long = maxOf(versi, pemenang.rowVersion + 1)
