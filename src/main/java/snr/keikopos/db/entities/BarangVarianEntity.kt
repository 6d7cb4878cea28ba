package snr.keikopos.db.entities

/** Satu varian barang (tabel BarangVarian); `kode` adalah kode barang induk. */
data class BarangVarianEntity(
    val id: String,
    val kode: String,
    val barcode: String? = null,
    val atribut1: String? = null,
    val nilai1: String? = null,
    val atribut2: String? = null,
    val nilai2: String? = null,
    val reserved_str1: String? = null,
    val reserved_str2: String? = null,
    val stok: Double = 0.0,
    val reserved_num1: Double? = null,
    val harga: Double? = null,
    val rowVersion: Long = 0L,
    val isDeleted: Int = 0,
    val isSynced: Int = 0
)
