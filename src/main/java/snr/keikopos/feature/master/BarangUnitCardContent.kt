/*
 * Renders one unit as a row with its label, a stock and status line, an optional price, and edit
 * and delete buttons that only call the caller's callbacks. startEdit copies one unit's fields
 * into the caller's MutableState values as text and then sets the form flag. Both use "TK" when
 * the location is null, and both drop any fraction of the price.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.global.CustomIconButton

/**
 * Shows one unit's summary; the card around it hands in what edit and delete do.
 */
@Composable
internal fun BarangUnitCard(
    unit: BarangUnitEntity,
    onEdit: () -> Unit,
    onDelete: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives the text column all width left after the buttons, so the buttons stay at
        // the right edge.
        Column(modifier = Modifier.weight(1f)) {
            // Label falls back from nama to barcode to id, so a unit with no nama but barcode
            // "123" shows "123".
            Text((unit.nama ?: unit.barcode ?: unit.id), style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold)
            Text("Stok: ${unit.stok} | ${unit.status} | ${unit.lokasi ?: "TK"}",
                style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // toLong drops any fraction and adds no grouping, so 12500.75 shows "Harga: Rp 12500".
            if (unit.harga != null) Text("Harga: Rp ${unit.harga?.toLong()}",
                style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Opens the form prefilled with this unit's values
            CustomIconButton(
                icon = Icons.Default.Edit,
                contentDescription = "Edit",
                onClick = onEdit,
                tint = MaterialTheme.colorScheme.primary,
                tooltip = "Edit unit"
            )
            // Delete uses the error tint to stand apart from edit.
            CustomIconButton(
                icon = Icons.Default.Delete,
                contentDescription = "Hapus",
                onClick = onDelete,
                tint = MaterialTheme.colorScheme.error,
                tooltip = "Hapus unit barang"
            )
        }
    }
}

/**
 * Fills the caller's shared form state from one unit, which this function writes to but does not
 * own.
 */
internal fun startEdit(
    editIdState: MutableState<String?>,
    formBarcodeState: MutableState<String>,
    formNamaState: MutableState<String>,
    formStokState: MutableState<String>,
    formHargaState: MutableState<String>,
    formKodeProduksiState: MutableState<String>,
    formLokasiState: MutableState<String>,
    showFormState: MutableState<Boolean>,
    unit: BarangUnitEntity
) {
    // Records which unit the form is editing.
    editIdState.value = unit.id
    formBarcodeState.value = unit.barcode ?: ""
    formNamaState.value = unit.nama ?: ""
    formStokState.value = unit.stok.toString()
    // Uses the same truncation as the card, so 12500.75 loads as "12500" and a null price as an
    // empty field.
    formHargaState.value = unit.harga?.toLong()?.toString() ?: ""
    formKodeProduksiState.value = unit.kodeProduksi ?: ""
    formLokasiState.value = unit.lokasi ?: "TK"
    // Set only after every field is filled, so the form opens with this unit's values.
    showFormState.value = true
}
