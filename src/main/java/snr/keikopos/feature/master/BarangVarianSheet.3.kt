package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.siapkanUpsertBerkunci
import snr.keikopos.db.dao.syncStockFromVariants
import snr.keikopos.db.dao.versiSetelahTombstone
import snr.keikopos.db.entities.BarangVarianEntity

// This file is one part of the BarangVarianSheet code. It holds the save routine that checks the form,
// guards barcodes against other multi-price and variant rows, stores the variant and refreshes the list.
// Members used here but declared elsewhere in the class:
//   private fun setShowForm(showForm: MutableState<Boolean>, value: Boolean)
//   private fun getEditId(editId: MutableState<String?>): String?
//   private fun getFormAtribut1(formAtribut1: MutableState<String>): String
//   private fun getFormNilai1(formNilai1: MutableState<String>): String
//   private fun getFormAtribut2(formAtribut2: MutableState<String>): String
//   private fun getFormNilai2(formNilai2: MutableState<String>): String
//   private fun getFormBarcode(formBarcode: MutableState<String>): String
//   private fun getFormHarga(formHarga: MutableState<String>): String
//   private fun getFormStok(formStok: MutableState<String>): String
//   private fun loadData(scope: CoroutineScope, kodeBarang: String, isLoading: MutableState<Boolean>, varianList: MutableState<List<BarangVarianEntity>>)
//   private fun resetForm(editId: MutableState<String?>, formAtribut1: MutableState<String>, formNilai1: MutableState<String>, formAtribut2: MutableState<String>, formNilai2: MutableState<String>, formBarcode: MutableState<String>, formHarga: MutableState<String>, formStok: MutableState<String>)

private fun save(
    scope        : kotlinx.coroutines.CoroutineScope,
    snackbarHostState: SnackbarHostState,
    kodeBarang   : String,
    formNilai1   : MutableState<String>, formBarcode : MutableState<String>,
    editId       : MutableState<String?>, formNilai2 : MutableState<String>,
    formAtribut1 : MutableState<String>, formAtribut2 : MutableState<String>,
    formStok     : MutableState<String>, formHarga   : MutableState<String>,
    isLoading    : MutableState<Boolean>,
    varianList   : MutableState<List<BarangVarianEntity>>,
    showForm     : MutableState<Boolean>
) {
    scope.launch {
        val nilai1 = getFormNilai1(formNilai1)
        // A blank first value is rejected because a new variant's ID is built from it. For
        // example, kode "B01", nilai1 "Merah" and an empty nilai2 give "B01_Merah_".
        if (nilai1.isBlank()) { snackbarHostState.showSnackbar("Nilai atribut 1 harus diisi"); return@launch }


        // Cek apakah barcode sudah dipakai di multi price (hanya saat tambah baru — editId null).
        // Kegagalan pengecekan diabaikan dan penyimpanan tetap dilanjutkan.
        if (getFormBarcode(formBarcode).isNotBlank() && getEditId(editId) == null) {
            try {
                // Only the first matching multi-price row is reported.
                val existMultiPrice = DatabaseHelper.database.barangMultiPriceDao()
                    .selectByBarcode(getFormBarcode(formBarcode)).firstOrNull()
                if (existMultiPrice != null) {
                    snackbarHostState.showSnackbar(
                        "Barcode '${getFormBarcode(formBarcode)}' sudah terdaftar sebagai MultiPrice untuk ${existMultiPrice.kode}"
                    )
                    return@launch
                }
            } catch (_: Exception) { }
        }

        // This time is the row version of the saved variant, so an edit also gets a fresh version.
        // Unparsable stock becomes 0.0, and unparsable price becomes null.
        val now = System.currentTimeMillis()

        // Edit mempertahankan ID lama; tambah baru menyusun ID dari kode barang dan nilai atribut.
        val entity = BarangVarianEntity(
            id       = getEditId(editId)
                       ?: "${kodeBarang}_${nilai1}_${getFormNilai2(formNilai2)}",
            kode     = kodeBarang,
            barcode  = getFormBarcode(formBarcode).ifBlank { null },
            atribut1 = getFormAtribut1(formAtribut1).ifBlank { null },
            nilai1   = nilai1.ifBlank { null },
            atribut2 = getFormAtribut2(formAtribut2).ifBlank { null },
            nilai2   = getFormNilai2(formNilai2).ifBlank { null },
            reserved_str1 = null,
            reserved_str2 = null,
            stok     = getFormStok(formStok).toDoubleOrNull() ?: 0.0,
            reserved_num1 = 0.0,
            harga    = getFormHarga(formHarga).toDoubleOrNull(),
            rowVersion = now
        )

        try {
            val varianDao = DatabaseHelper.database.barangVarianDao()

            // Barcode terisi dikunci unik pada BarangVarian.barcode; bila sudah dipakai
            // varian lain, penyimpanan ditolak. Barcode di-trim, kosong dianggap tidak ada.
            val barcodeNorm = entity.barcode?.trim()?.ifBlank { null }
            val barang = if (barcodeNorm == null) {
                entity
            } else {
                // The barcode is trimmed before it is used as the lock key. If the merge step
                // runs, the result keeps the winning row's id, is marked undeleted and unsynced,
                // and gets a version after the locked row's.
                val upsert = DatabaseHelper.database.siapkanUpsertBerkunci<BarangVarianEntity>(
                    "BarangVarian",
                    listOf("barcode" to barcodeNorm),
                    entity,
                    { it.id },
                    { incoming, pemenang ->
                        incoming.copy(
                            id         = pemenang.id,
                            // Versi dinaikkan melewati versi baris terkunci (termasuk tombstone).
                            rowVersion = versiSetelahTombstone(incoming.rowVersion, pemenang),
                            isDeleted  = 0,
                            isSynced   = 0
                        )
                    },
                    true
                )
                // A null result means another variant holds this barcode. Nothing has been written
                // yet, so returning here leaves the variant table unchanged.
                if (upsert == null) {
                    snackbarHostState.showSnackbar("Barcode '$barcodeNorm' sudah dipakai varian lain")
                    return@launch
                }
                upsert
            }

            // Simpan varian (upsert by id).
            varianDao.upsert(barang)

            // Sync stok total ke Stock. Kegagalan sync tidak membatalkan penyimpanan varian.
            try {
                // This runs after the upsert so the stock total includes the variant just saved.
                // If it fails, the variant is still kept.
                syncStockFromVariants(kodeBarang, DatabaseHelper.database.stockDao())
            } catch (_: Exception) { }

            // The list is reloaded, the form cleared and the sheet closed only after the save
            // succeeds.
            loadData(scope, kodeBarang, isLoading, varianList)
            resetForm(editId, formAtribut1, formNilai1,
                formAtribut2, formNilai2, formBarcode, formHarga, formStok)
            setShowForm(showForm, false)
            snackbarHostState.showSnackbar("Varian disimpan")
        } catch (e: Exception) {
            // On any failure the form stays open with its entries, so the user can retry.
            snackbarHostState.showSnackbar("Gagal: ${e.message}")
        }
    }
}
