package snr.keikopos.models

/** Kepala faktur penjualan (tabel JualHead); belum lunas bila sisaFaktur > 0. */
data class JualHeadModel(
    val id: String,
    val noTrx: String,
    val tanggal: String? = null,
    val jTempo: String? = null,
    val customer: String? = null,
    val namaCustomer: String? = null,
    val total: Double? = null,
    val sisaFaktur: Double? = null
)
