package snr.keikopos.models

/** Satu pelanggan (tabel Customer). Hapus = soft delete: isDeleted = 1. */
data class CustomerModel(
    val id: String = "",
    val kode: String = "",
    val nama: String = "",
    val alamat: String? = null,
    val telepon: String? = null,
    val email: String? = null,
    val npwp: String? = null,
    val region: String? = null,
    val tipeHarga: String? = null,
    val saldo: Double? = null,
    val point: Double? = null,
    val pointExpired: String? = null,
    val pointJoined: String? = null,
    val pointKonversi: Double? = null,
    val registered: String? = null,
    val nonPoint: Int = 0,
    val isDeleted: Int = 0,
    val modifiedDate: String? = null,
    val rowVersion: Long = 0L
)
