package snr.keikopos.feature.master

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.syncStockFromVariants
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.global.CustomButton

/**
 * Hapus varian berdasarkan id.
 * Setelah hapus, stok barang induk disinkronkan ulang dari variannya.
 */
private fun deleteVarian(
    scope: CoroutineScope,
    kodeBarang: String,
    snackbarHostState: SnackbarHostState,
    isLoading: MutableState<Boolean>,
    varianList: MutableState<List<BarangVarianEntity>>,
    id: String
) {
    // Order matters: the variant is deleted first, then the parent stock is re-summed from the
    // remaining variants, then the list reloads. Syncing before the delete would still count the
    // removed variant.
    scope.launch {
        try {
            val dao = DatabaseHelper.database.barangVarianDao()
            dao.deleteById(id, System.currentTimeMillis())

            // Sinkronkan ulang stok induk dari varian
            syncStockFromVariants(kodeBarang, DatabaseHelper.database.stockDao())

            loadData(scope, kodeBarang, isLoading, varianList)
            // showSnackbar suspends until the message is dismissed, so it comes after the reload.
            snackbarHostState.showSnackbar("Varian dihapus")
        } catch (e: Exception) {
            // Any exception from the delete, the stock sync or the reload ends up here, so the
            // stock may already be synced when this shows.
            snackbarHostState.showSnackbar("Gagal hapus: ${e.message}")
        }
    }
}


// ─── Sub Composables ────────────────────────────────────────────────────────

/**
 * Tombol "TAMBAH" / "BATAL".
 * resetForm() dipanggil saat Batal.
 */
@Composable
private fun RowScope.formActionButton(
    showForm: MutableState<Boolean>,
    editId: MutableState<String>,
    formAtribut1: MutableState<String>,
    formNilai1: MutableState<String>,
    formAtribut2: MutableState<String>,
    formNilai2: MutableState<String>,
    formBarcode: MutableState<String>,
    formHarga: MutableState<String>,
    formStok: MutableState<String>
) {
    // The lambda is created once and reads `.value` at click time, so it stays current only while
    // the same state holders are passed in.
    val onToggle = remember {
        {
            // The form is reset only when closing (BATAL). Opening it keeps the current values.
            if (showForm.value) {
                // Reset form saat batal
                resetForm(
                    editId, formAtribut1, formNilai1,
                    formAtribut2, formNilai2, formBarcode, formHarga, formStok
                )
            }
            showForm.value = !showForm.value
        }
    }

    CustomButton(
        text = if (showForm.value) "BATAL" else "TAMBAH",
        onClick = onToggle,
        leadingIcon = if (showForm.value) Icons.Default.Close else Icons.Default.AddCircle,
        containerColor = if (showForm.value) {
            MaterialTheme.colorScheme.error
        } else {
            MaterialTheme.colorScheme.primary
        },
        contentColor = MaterialTheme.colorScheme.onPrimary,
        contentDescription = "Tambah varian baru atau batal"
    )
}

/**
 * Item dropdown untuk memilih nama atribut 1 dari atribut1List.
 */
@Composable
private fun ColumnScope.atribut1DropdownItems(
    atribut1List: List<String>,
    formAtribut1: MutableState<String>,
    a1Expanded: MutableState<Boolean>
) {
    atribut1List.forEach { atr ->
        // remember dengan key per item
        val onSelect = remember(atr) {
            {
                // Picking from this menu is the only way formAtribut1 changes, because typed input
                // is ignored.
                formAtribut1.value = atr
                a1Expanded.value = false
            }
        }
        DropdownMenuItem(
            text = { Text(atr) },
            onClick = onSelect
        )
    }
}

/**
 * Trailing icon untuk TextField atribut 1 — panah mengikuti status a1Expanded.
 */
@Composable
private fun atribut1TrailingIcon(a1Expanded: MutableState<Boolean>) {
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = a1Expanded.value)
}

/**
 * Handler ekspansi dropdown atribut 1: membalik status terbuka/tertutup.
 */
private fun onAtribut1ExpandedChange(a1Expanded: MutableState<Boolean>, expanded: Boolean) {
    // The `expanded` argument is ignored, and the state is simply flipped.
    a1Expanded.value = !a1Expanded.value
}

/**
 * Handler perubahan teks input atribut 1.
 */
private fun onAtribut1Input(value: String) {
    // Tidak mengubah apa pun; formAtribut1 diisi lewat pilihan dropdown
}
