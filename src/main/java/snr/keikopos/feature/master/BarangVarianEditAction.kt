/*
 * Loads one variant into the shared form states and then sets showForm, so the form opens
 * prefilled for editing that variant.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.BarangVarianEntity

private class BarangVarianEditAction(
    private val varian: BarangVarianEntity,
    private val editId: MutableState<String>,
    private val formAtribut1: MutableState<String>,
    private val formNilai1: MutableState<String>,
    private val formAtribut2: MutableState<String>,
    private val formNilai2: MutableState<String>,
    private val formBarcode: MutableState<String>,
    private val formHarga: MutableState<String>,
    private val formStok: MutableState<String>,
    private val showForm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        editId.value = varian.id
        formAtribut1.value = varian.atribut1 ?: ""
        formNilai1.value = varian.nilai1 ?: ""
        formAtribut2.value = varian.atribut2 ?: ""
        formNilai2.value = varian.nilai2 ?: ""
        formBarcode.value = varian.barcode ?: ""
        // A null, zero or negative price leaves the field empty instead of showing 0; a positive
        // price is written as its toLong text, so 12500 becomes "12500".
        formHarga.value = varian.harga?.let { if (it > 0) it.toLong().toString() else "" } ?: ""
        // Stock follows the same rule but is never null here, so only a zero or negative stock
        // gives an empty field.
        formStok.value = if (varian.stok > 0) varian.stok.toLong().toString() else ""
        showForm.value = true
    }
}
