package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.DialogType

// Body of the variant sheet: the input form card, the loading spinner, the empty-state
// message or the variant list, and the delete confirmation dialog.
@Composable
private fun ColumnScope.BarangVarianSheetContent(
    scope: CoroutineScope,
    kodeBarang: String,
    snackbarHostState: SnackbarHostState,
    showForm: MutableState<Boolean>,
    atribut1List: List<String>,
    editId: MutableState<String?>,
    formAtribut1: MutableState<String>,
    formNilai1: MutableState<String>,
    atribut2List: List<String>,
    formAtribut2: MutableState<String>,
    formNilai2: MutableState<String>,
    formBarcode: MutableState<String>,
    formHarga: MutableState<String>,
    formStok: MutableState<String>,
    isLoading: MutableState<Boolean>,
    varianList: MutableState<List<BarangVarianEntity>>,
    showDeleteConfirmId: MutableState<String?>,
) {
    // The form card is drawn independently of the loading state, so it stays on screen while a
    // save or delete is running.
    if (showForm.value) {
        CommonSurfaceCard(
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.surfaceVariant
        ) {
            VarianForm(
                atribut1List, editId, formAtribut1, formNilai1, atribut2List, formAtribut2, formNilai2,
                formBarcode, formHarga, formStok, scope, snackbarHostState, kodeBarang, isLoading,
                varianList, showForm
            )
        }
    }

    // Loading takes priority over both the empty message and the list, so an empty list during a
    // fetch shows the spinner, not the message.
    if (isLoading.value) {
        Box(
            modifier = Modifier.fillMaxWidth().height(100.dp),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator()
        }
    } else if (varianList.value.isEmpty()) {
        Box(
            modifier = Modifier.fillMaxWidth().padding(32.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "Belum ada varian. Klik TAMBAH untuk membuat varian baru.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    } else {
        // Capping the height at 400dp keeps the list scrolling inside itself rather than
        // stretching the sheet.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 400.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Items get the form, editId, showForm and delete-confirm states as MutableState, so a
            // row can write to the form and open the delete dialog.
            varianListItems(
                varianList, editId, formAtribut1, formNilai1, formAtribut2, formNilai2, formBarcode,
                formHarga, formStok, showForm, showDeleteConfirmId
            )
        }
    }

    // The dialog stays up while showDeleteConfirmId is non-null; dismissing resets it to null,
    // which hides it.
    if (showDeleteConfirmId.value != null) {
        CustomDialog(
            title = "Hapus Varian?",
            message = "Yakin ingin menghapus item ini?",
            onConfirm = {
                hapusVarian(showDeleteConfirmId, scope, kodeBarang, snackbarHostState, isLoading, varianList)
            },
            onDismiss = { showDeleteConfirmId.value = null },
            confirmText = "HAPUS",
            dismissText = "BATAL",
            buttonCount = 2,
            type = DialogType.QUESTION
        )
    }
}
