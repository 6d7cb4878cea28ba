package snr.keikopos.feature.master

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import snr.keikopos.global.CustomInput

/**
 * The receiver means this must be called inside an ExposedDropdownMenuBox, which supplies
 * ExposedDropdownMenu.
 */
@Composable
private fun ExposedDropdownMenuBoxScope.Atribut1Dropdown(
    formAtribut1: MutableState<String>,
    a1Expanded: MutableState<Boolean>,
    atribut1List: List<String>
) {
    CustomInput(
        value = readFormAtribut1(formAtribut1),
        onValueChange = { atribut1Input(it) },
        label = "Atribut 1",
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        trailingIcon = { Atribut1TrailingIcon(a1Expanded) },
        placeholder = "Pilih atribut 1 dari daftar yang tersedia"
    )
    ExposedDropdownMenu(
        expanded = readA1Expanded(a1Expanded),
        onDismissRequest = { writeA1Expanded(a1Expanded, false) }
    ) {
        // The menu's own scope is passed on so the items are built inside it.
        Atribut1Items(atribut1List, formAtribut1, a1Expanded, this)
    }
}

private fun atribut1Changed(formAtribut1: MutableState<String>, value: String) { writeFormAtribut1(formAtribut1, value) }
private fun nilai1Changed(formNilai1: MutableState<String>, value: String) { writeFormNilai1(formNilai1, value) }
// Flips the current state; the requested value is ignored
private fun a2ExpandedToggled(a2Expanded: MutableState<Boolean>, value: Boolean) {
    writeA2Expanded(a2Expanded, !readA2Expanded(a2Expanded))
}

@Composable
private fun ExposedDropdownMenuBoxScope.Atribut2Dropdown(
    formAtribut2: MutableState<String>,
    a2Expanded: MutableState<Boolean>,
    atribut2List: List<String>
) {
    CustomInput(
        value = readFormAtribut2(formAtribut2),
        // The value is only set by picking an item from the menu
        onValueChange = { },
        label = "Atribut 2",
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = readA2Expanded(a2Expanded)) },
        placeholder = "Pilih atribut 2 dari daftar yang tersedia"
    )
    ExposedDropdownMenu(
        expanded = readA2Expanded(a2Expanded),
        onDismissRequest = { writeA2Expanded(a2Expanded, false) }
    ) {
        // Each entry gets its own item, so duplicates appear twice, and an empty list gives an
        // empty menu.
        atribut2List.forEach { a2 ->
            DropdownMenuItem(
                text = { Text(a2) },
                onClick = { writeFormAtribut2(formAtribut2, a2); writeA2Expanded(a2Expanded, false) }
            )
        }
    }
}

private fun atribut2Changed(formAtribut2: MutableState<String>, value: String) { writeFormAtribut2(formAtribut2, value) }
private fun nilai2Changed(formNilai2: MutableState<String>, value: String) { writeFormNilai2(formNilai2, value) }
private fun barcodeChanged(formBarcode: MutableState<String>, value: String) { writeFormBarcode(formBarcode, value) }
private fun hargaChanged(formHarga: MutableState<String>, value: String) { writeFormHarga(formHarga, value) }
// Keeps only digits and decimal points
private fun stokChanged(formStok: MutableState<String>, value: String) {
    // Char.isDigit also accepts non-ASCII digits, and several points can remain. For example,
    // "12a.5" becomes "12.5", "1.2.3" is kept whole, and empty input stays empty.
    writeFormStok(formStok, value.filter { it.isDigit() || it == '.' })
}
