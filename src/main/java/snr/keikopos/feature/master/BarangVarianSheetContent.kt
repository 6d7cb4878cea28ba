/*
 * Draws one product variant as a row with a label, small captions and edit and delete buttons. The
 * class keeps no state of its own; it only writes into MutableState holders passed in by the
 * caller. The edit button copies every field of the variant into the form holders and then opens
 * the form. The delete button only records the variant's id in showDeleteConfirmId, so any
 * confirmation and deletion happen wherever that holder is read.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.global.CustomIconButton

/**
 * The MutableState parameters are shared with the caller, so writes made here recompose any screen
 * that reads them.
 */
class BarangVarianSheetContent(
   private val varian: BarangVarianEntity,
   private val editId: MutableState<String?>,
   private val formAtribut1: MutableState<String>,
   private val formNilai1: MutableState<String>,
   private val formAtribut2: MutableState<String>,
   private val formNilai2: MutableState<String>,
   private val formBarcode: MutableState<String>,
   private val formHarga: MutableState<String>,
   private val formStok: MutableState<String>,
   private val showForm: MutableState<Boolean>,
   private val showDeleteConfirmId: MutableState<String?>
) {
    @Composable
    public fun invoke(columnScope: ColumnScope) {
        Row(modifier = Modifier.fillMaxWidth().padding(all = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            // Weight 1 gives the text column the leftover width, which keeps both buttons at the
            // end of the row.
            Column(modifier = Modifier.weight(weight = 1f)) {
                // Joins the values, so "Merah" and "XL" give "Merah / XL", a missing nilai1 with
                // "XL" gives " / XL", and both missing give an empty label.
                val label = buildString {
                    append(varian.nilai1 ?: "")
                    if (varian.nilai2 != null) {
                        append(" / " + varian.nilai2)
                    }
                }
                Text(text = label, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)
                Row(horizontalArrangement = Arrangement.spacedBy(space = 8.dp), verticalAlignment = Alignment.Top) {
                    val barcode = varian.barcode
                    // A barcode that is null, empty or only spaces shows no caption.
                    if (!barcode.isNullOrBlank()) {
                        Text(text = "[" + varian.barcode + "]", color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.labelSmall)
                    }
                    // toLong cuts off the fraction, so a stock of 3.5 shows "Stok: 3" and -0.5
                    // shows "Stok: 0"; that last one is still drawn in the error colour, because
                    // any value at or below zero is.
                    Text(text = "Stok: " + varian.stok.toLong(), color = if (varian.stok <= 0.0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                    if (varian.atribut1 != null) {
                        // This pairs atribut1 with nilai1; a missing nilai1 shows as empty.
                        Text(text = varian.atribut1 + ":" + (varian.nilai1 ?: ""), color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
            // Fill the form with this variant and open it for editing
            val onEdit = remember(varian) {
                {
                    // Setting the id, rather than leaving it null, tells the form that it is
                    // editing this variant.
                    editId.value = varian.id
                    formAtribut1.value = varian.atribut1 ?: ""
                    formNilai1.value = varian.nilai1 ?: ""
                    formAtribut2.value = varian.atribut2 ?: ""
                    formNilai2.value = varian.nilai2 ?: ""
                    formBarcode.value = varian.barcode ?: ""
                    // A variant with no price opens the form with an empty price field.
                    formHarga.value = varian.harga?.toString() ?: ""
                    // The stock put into the form keeps its fraction, so a stock of 3.5 opens as
                    // "3.5" and saving the form unchanged keeps it.
                    formStok.value = varian.stok.toString()
                    // The form is opened only after every field holder has been filled.
                    showForm.value = true
                }
            }
            CustomIconButton(Icons.Default.Edit, onEdit, contentDescription = "Edit", tint = MaterialTheme.colorScheme.primary, tooltip = "Edit varian barang")
            val onDelete = remember(varian) {
                {
                    // Only the id is stored here; nothing is deleted in this row.
                    showDeleteConfirmId.value = varian.id
                }
            }
            CustomIconButton(Icons.Default.Delete, onDelete, contentDescription = "Hapus", tint = MaterialTheme.colorScheme.error, tooltip = "Hapus varian")
        }
    }
}
