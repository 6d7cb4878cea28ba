package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BarangVarianEntity

@Composable
fun BarangVarianSheet(
    kodeBarang: String,
    onDismiss: () -> Unit
) {

    val scope = rememberCoroutineScope()
    // Held through rememberUpdatedState so later reads see the current layout, not the first
    // composition's value.
    val isWideScreen by rememberUpdatedState(rememberResponsiveScreen().isTwoColumns)

    var varianList  by remember { mutableStateOf(listOf<BarangVarianEntity>()) }
    var isLoading   by remember { mutableStateOf(false) }
    var showForm    by remember { mutableStateOf(false) }
    var editId      by remember { mutableStateOf<String?>(null) }
    var formAtribut1 by remember { mutableStateOf("") }
    var formNilai1   by remember { mutableStateOf("") }
    var formAtribut2 by remember { mutableStateOf("") }
    var formNilai2   by remember { mutableStateOf("") }
    var formBarcode  by remember { mutableStateOf("") }
    var formHarga   by remember { mutableStateOf("") }
    var formStok    by remember { mutableStateOf("") }
    var statusExpanded by remember { mutableStateOf(false) }
    var showDeleteConfirmId by remember { mutableStateOf("") }

    // Autocomplete dropdown state
    var a1Expanded by remember { mutableStateOf(false) }
    var a2Expanded  by remember { mutableStateOf(false) }


    // Loads the variants of this product; failures are ignored and only end the loading state.
    fun loadData() {
        scope.launch {
            isLoading = true
            try {
                val data = DatabaseHelper.sumberDataStok.varianBarang(kodeBarang)
                varianList = data
            } catch (_: Exception) { }
            // Runs whether or not the query throws, so loading always ends; on failure varianList
            // keeps its previous contents.
            isLoading = false
        }
    }

    // Keyed on kodeBarang, so the list reloads whenever the sheet is shown for another product.
    LaunchedEffect(kodeBarang) { loadData() }

    // Clears editId and every form field, but leaves showForm and the dropdown flags untouched.
    fun resetForm() {
        editId      = null
        formAtribut1 = ""
        formNilai1   = ""
        formAtribut2 = ""
        formNilai2   = ""
        formBarcode  = ""
        formHarga    = ""
        formStok     = ""
    }
}
