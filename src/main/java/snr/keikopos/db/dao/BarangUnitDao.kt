package snr.keikopos.db.dao

import java.sql.ResultSet
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.angka
import snr.keikopos.db.bulat
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.panjang
import snr.keikopos.db.teks

/** Unit fisik barang. Baris yang dihapus tetap ada (isDeleted = 1). */
class BarangUnitDao(private val db: KeikoDatabase) {
    /**
     * The order here fixes both the SELECT columns and the order of the 15 upsert values.
     */
    private val kolom = "id, kodeBarang, barcode, nama, stok, stokTerjual, harga, lokasi, status, kodeProduksi, " +
        "createdAt, modifiedAt, rowVersion, isDeleted, isSynced"

    /** Semua unit satu barang, termasuk yang sudah dihapus. */
    fun selectByBarang(kodeBarang: String): List<BarangUnitEntity> =
        db.kueri("SELECT $kolom FROM BarangUnit WHERE kodeBarang = ? ORDER BY id", kodeBarang, baca = ::baca)

    /** Unit aktif (isDeleted = 0) yang memegang barcode ini. */
    fun selectAktifByBarcode(barcode: String): List<BarangUnitEntity> =
        db.kueri("SELECT $kolom FROM BarangUnit WHERE barcode = ? AND isDeleted = 0", barcode, baca = ::baca)

    /** Simpan per id; createdAt null mempertahankan createdAt yang tersimpan. */
    fun upsert(u: BarangUnitEntity) {
        // ON CONFLICT(id) needs a unique index on id. Unlike a replace, the row is updated in
        // place, so a null createdAt keeps the stored value and a non-null one overwrites it.
        db.ubah(
            "INSERT INTO BarangUnit ($kolom) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) " +
                "ON CONFLICT(id) DO UPDATE SET kodeBarang = excluded.kodeBarang, barcode = excluded.barcode, " +
                "nama = excluded.nama, stok = excluded.stok, stokTerjual = excluded.stokTerjual, harga = excluded.harga, " +
                "lokasi = excluded.lokasi, status = excluded.status, kodeProduksi = excluded.kodeProduksi, " +
                "createdAt = COALESCE(excluded.createdAt, BarangUnit.createdAt), modifiedAt = excluded.modifiedAt, " +
                "rowVersion = excluded.rowVersion, isDeleted = excluded.isDeleted, isSynced = excluded.isSynced",
            u.id, u.kodeBarang, u.barcode, u.nama, u.stok, u.stokTerjual, u.harga, u.lokasi, u.status,
            u.kodeProduksi, u.createdAt, u.modifiedAt, u.rowVersion, u.isDeleted, u.isSynced
        )
    }

    /**
     * A NULL stok or stokTerjual reads as 0.0; harga stays null.
     */
    private fun baca(rs: ResultSet) = BarangUnitEntity(
        id = rs.getString("id"), kodeBarang = rs.getString("kodeBarang"), barcode = rs.teks("barcode"),
        nama = rs.teks("nama"), stok = rs.angka("stok") ?: 0.0, stokTerjual = rs.angka("stokTerjual") ?: 0.0,
        harga = rs.angka("harga"), lokasi = rs.teks("lokasi"), status = rs.teks("status"),
        kodeProduksi = rs.teks("kodeProduksi"), createdAt = rs.teks("createdAt"), modifiedAt = rs.teks("modifiedAt"),
        rowVersion = rs.panjang("rowVersion"), isDeleted = rs.bulat("isDeleted"), isSynced = rs.bulat("isSynced")
    )
}

/**
 * Menjawab unit yang boleh disimpan, atau null bila barcode-nya (di-trim; kosong = tanpa barcode)
 * sudah dipegang unit AKTIF lain (id berbeda). Unit yang sudah dihapus tidak mengunci barcode.
 */
fun siapkanUnitUntukDisimpan(barangUnitDao: BarangUnitDao, unit: BarangUnitEntity): BarangUnitEntity? {
    // A blank or whitespace-only barcode skips the lookup. The returned unit keeps its original,
    // untrimmed barcode.
    val barcode = unit.barcode?.trim()?.ifBlank { null } ?: return unit
    // The unit's own id is ignored, so re-saving a unit with its current barcode passes. Only an
    // exact match on the trimmed text counts as a holder.
    return if (barangUnitDao.selectAktifByBarcode(barcode).any { it.id != unit.id }) null else unit
}
