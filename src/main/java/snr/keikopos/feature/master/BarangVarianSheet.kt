/*
 * Shows a bottom sheet for the variants of one product, given by kodeBarang: it lists them, lets
 * the user add or edit one through a form, and deletes one after a confirmation dialog.
 * BarangVarianSheet remembers every piece of screen state and hands the same MutableState holders
 * down to the sub-composables and plain helpers, which read and write them directly instead of
 * returning values. Loading goes through DatabaseHelper.sumberDataStok.varianBarang into
 * varianList. Saving runs barangVarianSheetSave, which checks the form and barcode, upserts the
 * variant, resyncs the product's stock and reloads. Deleting goes from the dialog to hapusVarian
 * and then barangVarianSheetDelete, which deletes, resyncs stock and reloads in that order.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.siapkanUpsertBerkunci
import snr.keikopos.db.dao.syncStockFromVariants
import snr.keikopos.db.dao.versiSetelahTombstone
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.global.AppViewportState
import snr.keikopos.global.CommonFormSheet
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomInput
import snr.keikopos.global.DialogType

/**
 * Entry composable that owns all state of the sheet and wires it into CommonFormSheet. The header
 * button and the body receive the holders themselves, not copies, so a write in any helper
 * recomposes the sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BarangVarianSheet(
    visible: Boolean,
    onDismiss: () -> Unit,
    kodeBarang: String,
    snackbarHostState: SnackbarHostState
) {
    // Returning before any remember call means that while visible is false none of the state below
    // is in the composition. Each time the sheet opens again, the form starts empty and closed,
    // and the list is loaded afresh.
    if (!visible) return

    // Scope tied to this composition. Loads, saves and deletes all launch in it, so they are
    // cancelled when the sheet leaves the composition.
    val scope = rememberCoroutineScope()
    // Read as state, so a viewport change recomposes the sheet and passes the new value to
    // CommonFormSheet.
    val isWideScreen by AppViewportState.isWideScreenState()

    // With skipPartiallyExpanded the sheet has no half-open stop; it moves straight between full
    // height and hidden.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // ── Daftar varian ──
    val varianList = remember { mutableStateOf<List<BarangVarianEntity>>(emptyList()) }
    // Starts true so the spinner shows until the first load finishes, instead of the empty-state
    // text flashing first.
    val isLoading = remember { mutableStateOf(true) }

    // ── Form input ──
    val showForm = remember { mutableStateOf(false) }
    // Null means the form adds a new variant. A non-null value is the id of the variant being
    // edited: the save keeps it as the row id, and it also hides the attribute dropdowns.
    val editId = remember { mutableStateOf<String?>(null) }

    // Form fields hold raw text. The save converts them only when SIMPAN is pressed; for example,
    // stok and harga are parsed to numbers at that point.
    val formAtribut1 = remember { mutableStateOf("") }
    val formNilai1 = remember { mutableStateOf("") }
    val formAtribut2 = remember { mutableStateOf("") }
    val formNilai2 = remember { mutableStateOf("") }
    val formBarcode = remember { mutableStateOf("") }
    val formHarga = remember { mutableStateOf("") }
    val formStok = remember { mutableStateOf("") }

    // Id of the variant awaiting delete confirmation. A non-null value shows the dialog, and both
    // its confirm and dismiss set it back to null.
    val showDeleteConfirmId = remember { mutableStateOf<String?>(null) }

    // ── Derive atribut key list dari data varian yang ada ──
    val atribut1List = remember(varianList.value) {
        // Distinct names already used as attribute 1, in first-seen order; for example, rows with
        // Warna, null, Warna and Ukuran give [Warna, Ukuran]. The list is recomputed only when
        // varianList receives a new list.
        varianList.value.mapNotNull { it.atribut1 }.distinct()
    }
    // Same derivation for attribute 2. An empty result makes the form show a free-text field
    // instead of the dropdown.
    val atribut2List = remember(varianList.value) {
        varianList.value.mapNotNull { it.atribut2 }.distinct()
    }

    // ── Load data ──
    fun loadData() {
        // The LaunchedEffect below resolves loadData() to this local function, not the top-level
        // one. Save and delete use the top-level loadData.
        scope.launch {
            isLoading.value = true
            // Assigning a new list reference is what makes the remembered atribut1List and
            // atribut2List recompute.
            varianList.value = DatabaseHelper.sumberDataStok.varianBarang(kodeBarang)
            isLoading.value = false
        }
    }

    // Keyed on kodeBarang, so the load runs when the sheet enters the composition and again if the
    // product code changes while it is open.
    LaunchedEffect(kodeBarang) {
        loadData()
    }


    // visible is always true here because the false case returned at the top. The header gets the
    // TAMBAH/BATAL toggle, and the body gets sheetContent with every state holder.
    CommonFormSheet(
        visible = true,
        onDismiss = onDismiss,
        title = "Varian Barang: $kodeBarang",
        sheetState = sheetState,
        isWideScreen = isWideScreen,
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.fieldVerticalSpacing),
        headerAction = { rowScope ->
            formActionButton(showForm, editId, formAtribut1, formNilai1, formAtribut2, formNilai2, formBarcode, formHarga, formStok, rowScope)
        },
        content = { sheetColumnScope ->
            sheetContent(scope, kodeBarang, snackbarHostState, showForm, atribut1List, editId, formAtribut1, formNilai1, atribut2List, formAtribut2, formNilai2, formBarcode, formHarga, formStok, isLoading, varianList, showDeleteConfirmId, sheetColumnScope)
        }
    )
}

// ─── Anggota kecil di samping sheet ───────────────────────────────────────────

// Loads the variants of this product; failures are ignored and only end the loading state.
private fun loadData(scope: CoroutineScope, kodeBarang: String, isLoading: MutableState<Boolean>, varianList: MutableState<List<BarangVarianEntity>>) {
    // Top-level loader used after save and delete. It launches its own coroutine, so callers carry
    // on without waiting for the list to refresh.
    scope.launch {
        isLoading.value = true
        try {
            varianList.value = DatabaseHelper.sumberDataStok.varianBarang(kodeBarang)
        } catch (_: Exception) { }
        // Reached after success or a caught Exception, so the spinner is cleared either way. After
        // a caught failure the previous list stays shown.
        isLoading.value = false
    }
}

/**
 * Puts the form back into add mode. Clearing editId matters as much as clearing the fields,
 * because a leftover id would make the next save reuse that variant's id.
 */
private fun resetForm(editId: MutableState<String?>, formAtribut1: MutableState<String>, formNilai1: MutableState<String>, formAtribut2: MutableState<String>, formNilai2: MutableState<String>, formBarcode: MutableState<String>, formHarga: MutableState<String>, formStok: MutableState<String>) {
    editId.value      = null
    formAtribut1.value = ""
    formNilai1.value   = ""
    formAtribut2.value = ""
    formNilai2.value   = ""
    formBarcode.value  = ""
    formHarga.value    = ""
    formStok.value     = ""
}


// The save routine: checks the form,
// guards barcodes against other multi-price and variant rows, stores the variant and refreshes the list.
// It uses these members, declared above beside the sheet:
//   private fun loadData(scope: CoroutineScope, kodeBarang: String, isLoading: MutableState<Boolean>, varianList: MutableState<List<BarangVarianEntity>>)
//   private fun resetForm(editId: MutableState<String?>, formAtribut1: MutableState<String>, formNilai1: MutableState<String>, formAtribut2: MutableState<String>, formNilai2: MutableState<String>, formBarcode: MutableState<String>, formHarga: MutableState<String>, formStok: MutableState<String>)

private fun barangVarianSheetSave(
    scope        : CoroutineScope,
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
    // Everything runs in one coroutine, and each showSnackbar call suspends it until the message
    // is gone. The early returns below end the save with the form still open and filled.
    scope.launch {
        val nilai1 = formNilai1.value
        // Only nilai1 is required; atribut1, atribut2 and nilai2 may be blank and are stored as
        // null. Because a blank nilai1 returns here, the entity's nilai1 is never null.
        if (nilai1.isBlank()) { snackbarHostState.showSnackbar("Nilai atribut 1 harus diisi"); return@launch }


        // Cek apakah barcode sudah dipakai di multi price (hanya saat tambah baru — editId null).
        // Kegagalan pengecekan diabaikan dan penyimpanan tetap dilanjutkan.
        if (formBarcode.value.isNotBlank() && editId.value == null) {
            // The check uses the untrimmed barcode text and only the first matching multi-price
            // row, whose kode is shown in the message.
            try {
                val existMultiPrice = DatabaseHelper.database.barangMultiPriceDao()
                    .selectByBarcode(formBarcode.value).firstOrNull()
                if (existMultiPrice != null) {
                    snackbarHostState.showSnackbar(
                        "Barcode '${formBarcode.value}' sudah terdaftar sebagai MultiPrice untuk ${existMultiPrice.kode}"
                    )
                    return@launch
                }
            } catch (_: Exception) { }
        }

        // One timestamp serves as rowVersion for the row. For a new variant, kodeBarang B01 with
        // nilai1 Merah and an empty nilai2 gives the id B01_Merah_, and nilai2 L gives
        // B01_Merah_L. Two new variants with the same values therefore get the same id.
        val now = System.currentTimeMillis()

        // Edit mempertahankan ID lama; tambah baru menyusun ID dari kode barang dan nilai atribut.
        val entity = BarangVarianEntity(
            id       = editId.value
                       ?: "${kodeBarang}_${nilai1}_${formNilai2.value}",
            kode     = kodeBarang,
            barcode  = formBarcode.value.ifBlank { null },
            atribut1 = formAtribut1.value.ifBlank { null },
            nilai1   = nilai1.ifBlank { null },
            atribut2 = formAtribut2.value.ifBlank { null },
            nilai2   = formNilai2.value.ifBlank { null },
            reserved_str1 = null,
            reserved_str2 = null,
            stok     = formStok.value.toDoubleOrNull() ?: 0.0,
            reserved_num1 = 0.0,
            harga    = formHarga.value.toDoubleOrNull(),
            rowVersion = now
        )

        // Any exception from the barcode lock lookup or the upsert lands in the catch at the end
        // and shows Gagal with its message. The form stays open for another try.
        try {
            val varianDao = DatabaseHelper.database.barangVarianDao()

            // Barcode terisi dikunci unik pada BarangVarian.barcode; bila sudah dipakai
            // varian lain, penyimpanan ditolak. Barcode di-trim, kosong dianggap tidak ada.
            val barcodeNorm = entity.barcode?.trim()?.ifBlank { null }
            // Without a barcode there is nothing to lock, and the entity is saved as built. Form
            // text ' 123 ' becomes 123 for the lock, while whitespace-only text is already null in
            // the entity.
            val varian = if (barcodeNorm == null) {
                entity
            } else {
                // siapkanUpsertBerkunci receives the table, the barcode as the lock column, the
                // entity, its id selector and a merge lambda; a null result is treated as the
                // barcode belonging to another variant. The lambda returns the incoming row with
                // the existing row's id, a version raised past it, and isDeleted and isSynced set
                // to 0. The save then writes onto that row's id.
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
                // Rejection ends the save before any write, so the stock sync and the reload do
                // not run.
                if (upsert == null) {
                    snackbarHostState.showSnackbar("Barcode '$barcodeNorm' sudah dipakai varian lain")
                    return@launch
                }
                upsert
            }

            // Simpan varian (upsert by id).
            varianDao.upsert(varian)

            // Sync stok total ke Stock. Kegagalan sync tidak membatalkan penyimpanan varian.
            try {
                // Placed after the upsert, so the sync runs once the saved variant is in the
                // variant table.
                syncStockFromVariants(kodeBarang, DatabaseHelper.database.stockDao())
            } catch (_: Exception) { }

            // The reload is launched as a separate coroutine, so the form reset and close below
            // happen right away without waiting for the new list.
            loadData(scope, kodeBarang, isLoading, varianList)
            resetForm(editId, formAtribut1, formNilai1,
                formAtribut2, formNilai2, formBarcode, formHarga, formStok)
            showForm.value = false
            // Shown last because showSnackbar suspends until the message is dismissed. By then the
            // reload, reset and close have already happened.
            snackbarHostState.showSnackbar("Varian disimpan")
        } catch (e: Exception) {
            // e.message may be null, in which case the text reads Gagal: null.
            snackbarHostState.showSnackbar("Gagal: ${e.message}")
        }
    }
}

/**
 * Hapus varian berdasarkan id.
 * Setelah hapus, stok barang induk disinkronkan ulang dari variannya.
 */
private fun barangVarianSheetDelete(
    scope: CoroutineScope,
    kodeBarang: String,
    snackbarHostState: SnackbarHostState,
    isLoading: MutableState<Boolean>,
    varianList: MutableState<List<BarangVarianEntity>>,
    id: String
) {
    // Delete, stock sync and reload run in order inside one try. An exception at any step skips
    // the rest and shows the Gagal hapus message.
    scope.launch {
        try {
            val dao = DatabaseHelper.database.barangVarianDao()
            // deleteById receives the current time along with the id. The shown list is not
            // touched until the reload below.
            dao.deleteById(id, System.currentTimeMillis())

            // Sinkronkan ulang stok induk dari varian
            syncStockFromVariants(kodeBarang, DatabaseHelper.database.stockDao())

            // The reload goes through the top-level loadData, which launches again in the same
            // scope.
            loadData(scope, kodeBarang, isLoading, varianList)
            snackbarHostState.showSnackbar("Varian dihapus")
        } catch (e: Exception) {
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
private fun formActionButton(
    showForm: MutableState<Boolean>,
    editId: MutableState<String?>,
    formAtribut1: MutableState<String>,
    formNilai1: MutableState<String>,
    formAtribut2: MutableState<String>,
    formNilai2: MutableState<String>,
    formBarcode: MutableState<String>,
    formHarga: MutableState<String>,
    formStok: MutableState<String>,
    rowScope: RowScope
) {
    // Built once with no keys, so it captures the holders passed on first composition. This stays
    // correct because the parent remembers the same holders for the sheet's lifetime.
    val onToggle = remember {
        {
            // Closing through BATAL also ends an edit: resetForm clears editId, so the next TAMBAH
            // starts in add mode.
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

    // Label, icon and color follow showForm. The button shows TAMBAH in primary when the form is
    // closed, and BATAL in the error color when it is open, including after an edit click opened
    // it.
    CustomButton(
        text = if (showForm.value) "BATAL" else "TAMBAH",
        onClick = onToggle,
        icon = if (showForm.value) Icons.Default.Close else Icons.Default.AddCircle,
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
private fun Atribut1Items(
    atribut1List: List<String>,
    formAtribut1: MutableState<String>,
    a1Expanded: MutableState<Boolean>,
    columnScope: ColumnScope
) {
    // remember inside forEach is tied to each item's position in the composition and keyed by its
    // text, so a changed name at a position gets a new lambda.
    atribut1List.forEach { atr ->
        // remember dengan key per item
        val onSelect = remember(atr) {
            {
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
private fun Atribut1TrailingIcon(a1Expanded: MutableState<Boolean>) {
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = a1Expanded.value)
}

/**
 * Handler ekspansi dropdown atribut 1: membalik status terbuka/tertutup.
 */
private fun onAtribut1ExpandedChange(a1Expanded: MutableState<Boolean>, expanded: Boolean) {
    // Flips the current state and ignores expanded, the same way a2ExpandedToggled handles
    // attribute 2.
    a1Expanded.value = !a1Expanded.value
}

/**
 * Handler perubahan teks input atribut 1.
 */
private fun atribut1Input(value: String) {
    // Tidak mengubah apa pun; formAtribut1 diisi lewat pilihan dropdown
}

/**
 * Anchor field plus menu for attribute 1. The field is marked not editable and its onValueChange
 * ignores input, so while this dropdown is shown the name can only come from atribut1List.
 */
@Composable
private fun ExposedDropdownMenuBoxScope.Atribut1Dropdown(
    formAtribut1: MutableState<String>,
    a1Expanded: MutableState<Boolean>,
    atribut1List: List<String>
) {
    CustomInput(
        value = formAtribut1.value,
        onValueChange = { atribut1Input(it) },
        label = "Atribut 1",
        modifier = Modifier.fillMaxWidth().menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable),
        singleLine = true,
        trailingIcon = { Atribut1TrailingIcon(a1Expanded) },
        placeholder = "Pilih atribut 1 dari daftar yang tersedia"
    )
    // Closing on an outside tap or back press writes false directly instead of toggling.
    ExposedDropdownMenu(
        expanded = a1Expanded.value,
        onDismissRequest = { a1Expanded.value = false }
    ) {
        // this is the menu's ColumnScope, passed on to Atribut1Items.
        Atribut1Items(atribut1List, formAtribut1, a1Expanded, this)
    }
}

private fun atribut1Changed(formAtribut1: MutableState<String>, value: String) { formAtribut1.value = value }
private fun nilai1Changed(formNilai1: MutableState<String>, value: String) { formNilai1.value = value }
// Flips the current state; the requested value is ignored
private fun a2ExpandedToggled(a2Expanded: MutableState<Boolean>, value: Boolean) {
    a2Expanded.value = !a2Expanded.value
}

/**
 * Same pattern as Atribut1Dropdown, except the item click lambdas are written inline instead of
 * remembered.
 */
@Composable
private fun ExposedDropdownMenuBoxScope.Atribut2Dropdown(
    formAtribut2: MutableState<String>,
    a2Expanded: MutableState<Boolean>,
    atribut2List: List<String>
) {
    CustomInput(
        value = formAtribut2.value,
        // The value is only set by picking an item from the menu
        onValueChange = { },
        label = "Atribut 2",
        modifier = Modifier.fillMaxWidth().menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable),
        singleLine = true,
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = a2Expanded.value) },
        placeholder = "Pilih atribut 2 dari daftar yang tersedia"
    )
    ExposedDropdownMenu(
        expanded = a2Expanded.value,
        onDismissRequest = { a2Expanded.value = false }
    ) {
        // Picking a name writes it into the form and closes the menu in one click.
        atribut2List.forEach { a2 ->
            DropdownMenuItem(
                text = { Text(a2) },
                onClick = { formAtribut2.value = a2; a2Expanded.value = false }
            )
        }
    }
}

/**
 * Plain setters used as onValueChange targets. They store text as typed, with no trimming.
 */
private fun atribut2Changed(formAtribut2: MutableState<String>, value: String) { formAtribut2.value = value }
private fun nilai2Changed(formNilai2: MutableState<String>, value: String) { formNilai2.value = value }
private fun barcodeChanged(formBarcode: MutableState<String>, value: String) { formBarcode.value = value }
/**
 * Harga is not filtered, so for example 12k stays as typed and parses to null on save, the same as
 * a blank price.
 */
private fun hargaChanged(formHarga: MutableState<String>, value: String) { formHarga.value = value }
// Keeps only digits and decimal points
private fun stokChanged(formStok: MutableState<String>, value: String) {
    // Filters each keystroke; for example, 12a.5 is stored as 12.5. The text 1.2.3 is kept and
    // later parses to null, which the save turns into stok 0.0.
    formStok.value = value.filter { it.isDigit() || it == '.' }
}

/**
 * Isi kartu form varian (tambah/edit): atribut, nilai, barcode, harga, stok dan tombol simpan.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun VarianForm(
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
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    kodeBarang: String,
    isLoading: MutableState<Boolean>,
    varianList: MutableState<List<BarangVarianEntity>>,
    showForm: MutableState<Boolean>
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.fieldVerticalSpacing)
    ) {
        Text(
            "Atribut", style = MaterialTheme.typography.labelMedium
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The dropdown appears only when adding and some variant already has an attribute 1
            // name. While editing, or for a product without such names, the free-text field is
            // used instead.
            if (atribut1List.isNotEmpty() && editId.value == null) { // Hide dropdown on edit
                // Remembered inside this branch, so switching to the text field drops it, and the
                // menu is closed when the dropdown returns.
                val a1Expanded = remember { mutableStateOf(false) }
                ExposedDropdownMenuBox(
                    expanded = a1Expanded.value,
                    onExpandedChange = { onAtribut1ExpandedChange(a1Expanded, it) },
                    modifier = Modifier.weight(1f)
                ) {
                    Atribut1Dropdown(formAtribut1, a1Expanded, atribut1List)
                }
            } else {
                CustomInput(value = formAtribut1.value,
                    onValueChange = { atribut1Changed(formAtribut1, it) },
                    label = "Atribut 1",
                    modifier = Modifier.weight(1f),
                    placeholder = "Masukkan nama atribut 1 (misal: Warna)")
            }

            // Nilai 1 is always a free-text field; the star in its label marks the one value the
            // save requires.
            CustomInput(value = formNilai1.value,
                onValueChange = { nilai1Changed(formNilai1, it) },
                label = "Nilai 1 *",
                modifier = Modifier.weight(1f),
                placeholder = "Nilai atribut 1 (wajib diisi)")
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Same rule as attribute 1, driven by atribut2List.
            if (atribut2List.isNotEmpty() && editId.value == null) {
                val a2Expanded = remember { mutableStateOf(false) }
                ExposedDropdownMenuBox(
                    expanded = a2Expanded.value,
                    onExpandedChange = { a2ExpandedToggled(a2Expanded, it) },
                    modifier = Modifier.weight(1f)
                ) {
                    Atribut2Dropdown(formAtribut2, a2Expanded, atribut2List)
                }
            } else {
                CustomInput(value = formAtribut2.value,
                    onValueChange = { atribut2Changed(formAtribut2, it) },
                    label = "Atribut 2",
                    modifier = Modifier.weight(1f),
                    placeholder = "Masukkan nama atribut 2 (opsional)")
            }

            CustomInput(value = formNilai2.value,
                onValueChange = { nilai2Changed(formNilai2, it) },
                label = "Nilai 2",
                modifier = Modifier.weight(1f),
                placeholder = "Nilai atribut 2 (opsional)")
        }

        // Barcode and Harga
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // At save, the barcode is checked against multi-price rows (for new variants only) and
            // locked against other variants' barcodes.
            CustomInput(value = formBarcode.value,
                onValueChange = { barcodeChanged(formBarcode, it) },
                label = "Barcode",
                modifier = Modifier.weight(1f),
                placeholder = "Barcode khusus untuk varian ini")
            CustomInput(value = formHarga.value,
                onValueChange = { hargaChanged(formHarga, it) },
                label = "Harga (kosong=induk)",
                modifier = Modifier.weight(1f),
                placeholder = "Harga varian (kosong = gunakan harga induk)",
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )
        }

        // Stok
        CustomInput(value = formStok.value,
            onValueChange = { stokChanged(formStok, it) },
            label = "Stok (qty/panjang)",
            modifier = Modifier.fillMaxWidth(),
            placeholder = "Jumlah stok varian (qty atau panjang)",
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))

        // Save button
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // The lambda reads the form fields when the button is clicked, not
            // when it is built, because the save reads each field through its
            // State. So the form fields need not be remember keys. isLoading,
            // varianList and showForm reach the save call as state holders, so the
            // save can reload the list and close the form.
            val onSave = remember(
                scope,
                snackbarHostState,
                kodeBarang
            ) {
                {
                    barangVarianSheetSave(
                        scope,
                        snackbarHostState,
                        kodeBarang,
                        formNilai1,
                        formBarcode,
                        editId,
                        formNilai2,
                        formAtribut1,
                        formAtribut2,
                        formStok,
                        formHarga,
                        isLoading,
                        varianList,
                        showForm
                    )
                }
            }
            CustomButton(
                text = "SIMPAN",
                onClick = onSave,
                icon = Icons.Default.CheckCircle,
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary,
                contentDescription = "Simpan data varian barang"
            )
        }
    }
}


// LazyColumn content: one row per varian, keyed by its id. Edit fills the form
// with the varian's values; delete asks for confirmation first.
private fun LazyListScope.varianListItems(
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
    // Keys are the variant ids, which Compose requires to be unique within the list. Rows keep
    // their identity across reloads.
    items(varianList.value, key = { it.id }) { varian ->
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only attribute 1 is shown, and a null name or value prints as empty; for example,
            // null and Merah give ': Merah'.
            Text(
                text = "${varian.atribut1 ?: ""}: ${varian.nilai1 ?: ""}",
                modifier = Modifier.weight(1f),
            )
            // Copies every field of the row into the form and opens it. Numbers go through
            // toString, so stok 5 becomes 5.0, and a null harga becomes blank, so saving keeps it
            // null.
            IconButton(onClick = {
                editId.value = varian.id
                formAtribut1.value = varian.atribut1 ?: ""
                formNilai1.value = varian.nilai1 ?: ""
                formAtribut2.value = varian.atribut2 ?: ""
                formNilai2.value = varian.nilai2 ?: ""
                formBarcode.value = varian.barcode ?: ""
                formHarga.value = varian.harga?.toString() ?: ""
                formStok.value = varian.stok.toString()
                showForm.value = true
            }) {
                Icon(Icons.Default.Edit, contentDescription = "Edit")
            }
            // Only records the id; the actual delete waits for the dialog's confirm.
            IconButton(onClick = { showDeleteConfirmId.value = varian.id }) {
                Icon(Icons.Default.Delete, contentDescription = "Hapus")
            }
        }
    }
}

// Confirm action of the delete dialog: deletes the pending varian and closes the dialog.
private fun hapusVarian(
    showDeleteConfirmId: MutableState<String?>,
    scope: CoroutineScope,
    kodeBarang: String,
    snackbarHostState: SnackbarHostState,
    isLoading: MutableState<Boolean>,
    varianList: MutableState<List<BarangVarianEntity>>,
) {
    // The id must be read before the clear below; in the other order the !! would throw. The
    // dialog calls this only while the id is non-null.
    barangVarianSheetDelete(scope, kodeBarang, snackbarHostState, isLoading, varianList, showDeleteConfirmId.value!!)
    showDeleteConfirmId.value = null
}

// Body of the variant sheet: the input form card, the loading spinner, the empty-state
// message or the variant list, and the delete confirmation dialog.
@Composable
private fun sheetContent(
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
    columnScope: ColumnScope,
) {
    // The form card sits above the list and is composed only while showForm is true, so its
    // dropdown state resets each time the form closes.
    if (showForm.value) {
        CommonSurfaceCard(
            modifier = Modifier.fillMaxWidth(),
            containerColor = MaterialTheme.colorScheme.surfaceVariant
        ) {
            VarianForm(
                atribut1List, editId, formAtribut1, formNilai1, atribut2List, formAtribut2, formNilai2,
                formBarcode, formHarga, formStok, scope, snackbarHostState, kodeBarang, isLoading,
                varianList, showForm
            )
        }
    }

    // While loading, the spinner replaces the list even if an older list is still held, for
    // example during the reload after a save.
    if (isLoading.value) {
        Box(
            modifier = Modifier.fillMaxWidth().height(100.dp),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator()
        }
    } else if (varianList.value.isEmpty()) {
        // The empty message is reached only after loading ends with no rows.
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
        // heightIn gives the lazy list a bounded height of at most 400dp inside the sheet's
        // column.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 400.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            varianListItems(
                varianList, editId, formAtribut1, formNilai1, formAtribut2, formNilai2, formBarcode,
                formHarga, formStok, showForm, showDeleteConfirmId
            )
        }
    }

    // The dialog is composed while an id is pending. Confirm deletes through hapusVarian, and
    // dismiss only clears the id.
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
