package snr.keikopos.db.entities

/** Satu harga bertingkat barang (tabel BarangMultiPrice) dengan barcode-nya sendiri. */
data class BarangMultiPriceEntity(
    val id: String,
    val kode: String,
    val barcode: String? = null,
    val harga: Double? = null
)
