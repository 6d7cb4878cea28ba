package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.entities.BarangVarianEntity

// LazyColumn content: one row per varian, keyed by its id. Edit fills the form
// with the varian's values; delete asks for confirmation first.
private fun LazyListScope.barangVarianSheetItems(
    varianList: MutableState<List<BarangVarianEntity>>,
    editId: MutableState<String?>,
    formAtribut1: MutableState<String>,
    formNilai1: MutableState<String>,
    formAtribut2: MutableState<String>,
    formNilai2: MutableState<String>,
    formBarcode: MutableState<String>,
    formHarga: MutableState<String>,
    formStok: MutableState<String>,
    showForm: MutableState<Boolean>,
    showDeleteConfirmId: MutableState<String?>,
) {
    // Keys must be unique. Duplicate ids make the lazy list throw, and keying by id keeps each
    // row's state with its varian when the list changes.
    items(varianList.value, key = { it.id }) { varian ->
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only the first attribute pair is shown in the row.
            Text(
                text = "${varian.atribut1}: ${varian.nilai1}",
                modifier = Modifier.weight(1f),
            )
            // Null text fields become empty strings so the form never shows "null". The harga and
            // stok numbers are turned into text for editing. The form opens only after every field
            // is filled.
            IconButton(onClick = {
                editId.value = varian.id
                formAtribut1.value = varian.atribut1 ?: ""
                formNilai1.value = varian.nilai1 ?: ""
                formAtribut2.value = varian.atribut2 ?: ""
                formNilai2.value = varian.nilai2 ?: ""
                formBarcode.value = varian.barcode ?: ""
                formHarga.value = varian.harga.toString()
                formStok.value = varian.stok.toString()
                showForm.value = true
            }) {
                Icon(Icons.Default.Edit, contentDescription = "Edit")
            }
            // Deletion is not done here. Only the id is recorded, and the confirm dialog acts on
            // it.
            IconButton(onClick = { showDeleteConfirmId.value = varian.id }) {
                Icon(Icons.Default.Delete, contentDescription = "Hapus")
            }
        }
    }
}

// Confirm action of the delete dialog: deletes the pending varian and closes the dialog.
private fun barangVarianSheetConfirmDelete(
    showDeleteConfirmId: MutableState<String?>,
    scope: CoroutineScope,
    kodeBarang: String,
    snackbarHostState: SnackbarHostState,
    isLoading: MutableState<Boolean>,
    varianList: MutableState<List<BarangVarianEntity>>,
) {
    // The pending id is read before it is cleared. Calling this with no pending id throws a
    // NullPointerException from `!!`.
    barangVarianSheetDelete(scope, kodeBarang, snackbarHostState, isLoading, varianList, showDeleteConfirmId.value!!)
    showDeleteConfirmId.value = null
}
