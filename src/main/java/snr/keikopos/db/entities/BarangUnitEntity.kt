package snr.keikopos.db.entities

/** Satu unit fisik barang (tabel BarangUnit). Hapus = isDeleted 1, isSynced 0, rowVersion naik. */
data class BarangUnitEntity(
    val id: String,
    val kodeBarang: String,
    val barcode: String? = null,
    val nama: String? = null,
    val stok: Double = 0.0,
    val stokTerjual: Double = 0.0,
    val harga: Double? = null,
    val lokasi: String? = null,
    val status: String? = null,
    val kodeProduksi: String? = null,
    val createdAt: String? = null,
    val modifiedAt: String? = null,
    val rowVersion: Long = 0L,
    val isDeleted: Int = 0,
    val isSynced: Int = 0
)
