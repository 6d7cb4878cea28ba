package snr.keikopos.feature.shared

// ---------- Models ----------
data class FakturPilihan(
    val id: String,
    val noTrx: String,
    val tanggal: String? = null,
    val jatuhTempo: String? = null,
    val pihak: String? = null,   // nama customer / supplier
    val total: Double = 0.0,
    val sisa: Double = 0.0
)
