package snr.keikopos.feature.master

import snr.keikopos.models.CustomerModel
import snr.keikopos.shared.repository.CustomerRepository

/**
 * Mencari customer berdasarkan kode. Hasilnya daftar berisi paling banyak satu
 * customer; kosong bila kode tidak bisa dicek, tidak ditemukan, atau terjadi error.
 */
suspend fun ambilCustomerByKode(
    repo: CustomerRepository,
    kode: String
): List<CustomerModel> {
    // Codes that fail the check skip the repository entirely and yield an empty list.
    if (!kodeMasterBisaDicek(kode)) return emptyList()
    return try {
        // Trimmed so surrounding spaces typed by the user still match the stored code.
        val row = repo.getCustomerByKode(kode.trim())
        if (row != null) listOf(row) else emptyList()
    } catch (e: Exception) {
        println("Error lookup Customer by kode: ${e.message}")
        emptyList()
    }
}
