package snr.keikopos.models

/** Satu baris view v_Barang. status 0 = nonaktif. */
data class v_BarangModel(
    val kode: String,
    val nama: String? = null,
    val jenis: String? = null,
    val supplier: String? = null,
    val satuan: String? = null,
    val harga: Double? = null,
    val hpp: Double? = null,
    val stok: Double? = null,
    val status: Int? = null,
    val isDeleted: Int = 0
)
