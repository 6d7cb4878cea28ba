package snr.keikopos.models

/** Kepala faktur pembelian (tabel BeliHead); belum lunas bila sisaFaktur > 0. */
data class BeliHeadModel(
    val id: String,
    val noTrx: String? = null,
    val tanggal: String? = null,
    val jTempo: String? = null,
    val supplier: String? = null,
    val namaSupplier: String? = null,
    val total: Double? = null,
    val sisaFaktur: Double? = null
)
