package snr.keikopos.models

/** Satu supplier (tabel Supplier). Hapus = soft delete: isDeleted = 1. */
data class SupplierModel(
    val id: String = "",
    val kode: String = "",
    val nama: String? = null,
    val alamat: String? = null,
    val telepon: String? = null,
    val cp: String? = null,
    val email: String? = null,
    val npwp: String? = null,
    val saldo: Double? = null,
    val isDeleted: Int = 0,
    val modifiedDate: String? = null,
    val rowVersion: Long = 0L
)
