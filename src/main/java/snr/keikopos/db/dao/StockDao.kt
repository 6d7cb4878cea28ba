package snr.keikopos.db.dao

import snr.keikopos.db.KeikoDatabase

/** Stok barang: total di Barang.stok, rincian per lokasi di tabel Stock. */
class StockDao(private val db: KeikoDatabase) {
    /**
     * A NULL stok reads as 0.0.
     */
    fun stokPerLokasi(kode: String): List<Pair<String, Double>> =
        db.kueri("SELECT lokasi, stok FROM Stock WHERE kode = ? ORDER BY lokasi", kode) { rs ->
            rs.getString("lokasi") to rs.getDouble("stok")
        }

    /**
     * COALESCE guarantees one row even when no living variants exist, so first() gets 0.0 in that
     * case.
     */
    fun jumlahStokVarian(kode: String): Double =
        db.kueri("SELECT COALESCE(SUM(stok), 0) AS total FROM BarangVarian WHERE kode = ? AND isDeleted = 0", kode) { rs ->
            rs.getDouble("total")
        }.first()

    /**
     * Only the total in Barang is written; the per-lokasi rows in Stock are not touched.
     */
    fun setStokBarang(kode: String, stok: Double) {
        db.ubah("UPDATE Barang SET stok = ? WHERE kode = ?", stok, kode)
    }
}

/** Stok barang [kode] menjadi jumlah stok varian hidupnya. */
fun syncStockFromVariants(kode: String, stockDao: StockDao) {
    // Example: living variants with stok 3 and 4.5 set Barang.stok to 7.5, and deleted variants
    // are ignored.
    stockDao.setStokBarang(kode, stockDao.jumlahStokVarian(kode))
}
