/*
 * Shows a full-height sheet that lists the unit records of one item code and lets the user add,
 * edit and soft-delete them. The list comes either from the parent through initialUnits or from
 * DatabaseHelper.sumberDataStok, and it is kept in unitList. The form fields and editId are shared
 * by startEdit, resetForm and the save handler, and editId decides whether a save creates a new
 * unit or updates one. A save builds a BarangUnitEntity, passes it through
 * siapkanUnitUntukDisimpan, upserts it and reloads the list. A delete instead rewrites the row
 * with isDeleted = 1 and isSynced = 0.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.time.Clock
import kotlinx.coroutines.launch
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.MultiLokasiSetting
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.siapkanUnitUntukDisimpan
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.global.AppViewportState
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CommonFormSheet
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.DialogType
import snr.keikopos.shared.repository.versiSimpanOperator

/**
 * Bottom sheet untuk CRUD unit barang per barang.
 * Bisa menerima data unit langsung dari parent (untuk refresh dari luar).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BarangUnitSheet(
    visible: Boolean,
    onDismiss: () -> Unit,
    kodeBarang: String,
    snackbarHostState: SnackbarHostState,
    initialUnits: List<BarangUnitEntity>? = null
) {
    // The return comes before every remember call, so hiding the sheet drops all of its state.
    // Reopening it starts with an empty form and a fresh load.
    if (!visible) return
    val scope = rememberCoroutineScope()
    // This is only passed on to CommonFormSheet for its layout.
    val isWideScreen by AppViewportState.isWideScreenState()
    // With skipPartiallyExpanded set to true, the Material3 sheet opens straight to its expanded
    // state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // This list feeds the display. The save handler also reads it to find the previous row of a
    // unit being edited.
    var unitList by remember { mutableStateOf<List<BarangUnitEntity>>(emptyList()) }
    // It starts as true so the spinner shows until the first load or the parent list has been
    // applied.
    var isLoading by remember { mutableStateOf(true) }
    var showForm by remember { mutableStateOf(false) }
    // Null means a new unit is being added. Otherwise it holds the id being edited, which picks
    // the button label, reuses the id and leaves createdAt null.
    var editId by remember { mutableStateOf<String?>(null) }

    // Form fields
    var formBarcode by remember { mutableStateOf("") }
    var formNama by remember { mutableStateOf("") }
    var formStok by remember { mutableStateOf("") }
    var formHarga by remember { mutableStateOf("") }
    var formKodeProduksi by remember { mutableStateOf("") }
    // "TK" is the same fallback used by resetForm, by startEdit for a null lokasi and by the save
    // when the field is blank.
    var formLokasi by remember { mutableStateOf("TK") }
    // While it holds a unit id, the delete confirmation dialog is shown for that unit.
    val showDeleteConfirmId = remember { mutableStateOf<String?>(null) }

    /** Load data unit barang */
    fun loadData() {
        // The coroutine runs on the composition scope and is cancelled if the sheet leaves
        // composition. If the load throws, the previous list stays and the spinner still stops.
        scope.launch {
            isLoading = true
            try {
                // This list is not filtered by isDeleted here. The LazyColumn filters it when it
                // draws.
                unitList = DatabaseHelper.sumberDataStok.unitBarang(kodeBarang)
            } catch (_: Exception) {
            }
            isLoading = false
        }
    }

    /** Reset form ke state kosong */
    fun resetForm() {
        // showForm is not touched here. Callers close the form themselves.
        editId = null; formBarcode = ""; formNama = ""; formStok = ""; formHarga = ""
        // The location goes back to "TK" and not to blank, so a new unit opened after a reset
        // starts at the default location.
        formKodeProduksi = ""; formLokasi = "TK"
    }

    /** Tampilkan form edit untuk unit barang yang dipilih */
    fun startEdit(unit: BarangUnitEntity) {
        // Keeping the existing id means the save reuses it and finds the old row in unitList as
        // lama.
        editId = unit.id
        formBarcode = unit.barcode ?: ""
        formNama = unit.nama ?: ""
        // A stock of 5.0 appears as "5.0", which parses back to the same number on save.
        formStok = unit.stok.toString()
        // A null price becomes an empty field, and "" parses to null on save, so the price stays
        // unset.
        formHarga = unit.harga?.toString() ?: ""
        formKodeProduksi = unit.kodeProduksi ?: ""
        formLokasi = unit.lokasi ?: "TK"
        // This opens the form without closing an edit already in progress, and the fields are
        // simply overwritten.
        showForm = true
    }

    /** Sinkronisasi: ini data awal dari parent, filter status aktif dan by kodeBarang */
    LaunchedEffect(initialUnits, kodeBarang) {
        // A list from the parent is narrowed to this item code and to rows not marked deleted
        // before it is shown.
        if (initialUnits != null) {
            unitList = initialUnits
                .filter { it.kodeBarang == kodeBarang && it.isDeleted == 0 }
            isLoading = false
        } else {
            loadData()
        }
    }
    // This effect also runs on the first composition. A database load therefore starts even when
    // initialUnits is given, and its result replaces the parent list when it arrives.
    LaunchedEffect(kodeBarang) { loadData() }

    // visible is fixed to true because the early return has already handled hiding.
    CommonFormSheet(
        visible = true,
        onDismiss = onDismiss,
        title = "Unit Barang: $kodeBarang",
        sheetState = sheetState,
        isWideScreen = isWideScreen,
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.fieldVerticalSpacing),
        headerAction = {
            val label =
                if (showForm) "BATAL" else "TAMBAH"
            CustomButton(
                text = label,
                onClick = {
                    if (showForm) {
                        // reset saat batal
                        resetForm()
                    }
                    showForm = !showForm
                },
                icon =
                    if (showForm) Icons.Default.Close else Icons.Default.AddCircle,
                containerColor =
                    if (showForm) MaterialTheme.colorScheme.error
                    else MaterialTheme.colorScheme.primary,
                contentColor =
                    MaterialTheme.colorScheme.onPrimary,
                contentDescription =
                    "Tambah unit baru atau batal",
            )
        }
    ) {
        // TAMBAH opens the form with empty fields, because both cancelling and a successful save
        // call resetForm first.
        if (showForm) {
            CommonSurfaceCard(
                modifier = Modifier.fillMaxWidth(),
                containerColor = MaterialTheme.colorScheme.surfaceVariant
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(CommonUiDimens.fieldVerticalSpacing)
                ) {
                    Text("Data Unit", style = MaterialTheme.typography.labelMedium)
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Barcode dan Nama sejajar dengan berat sama
                        CustomInput(formBarcode, { formBarcode = it }, "Barcode",
                            modifier = Modifier.weight(1f),
                            contentDescription = "Barcode unit barang (opsional)")
                        CustomInput(formNama, { formNama = it }, "Nama (Unit 1, Box A)",
                            modifier = Modifier.weight(1f),
                            contentDescription = "Nama atau keterangan unit")
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Stok dan Harga sejajar dengan berat sama
                        CustomInput(formStok, { formStok = it }, "Stok *",
                            modifier = Modifier.weight(1f),
                            contentDescription = "Jumlah stok unit barang (wajib diisi)")
                        CustomInput(formHarga, { formHarga = it }, "Harga (opsional)",
                            modifier = Modifier.weight(1f),
                            contentDescription = "Harga jual unit ini (opsional)")
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Kode Produksi dan Lokasi sejajar dengan berat sama
                        CustomInput(formKodeProduksi, { formKodeProduksi = it }, "Kode Produksi",
                            modifier = Modifier.weight(1f),
                            contentDescription = "Kode produksi atau batch barang")
                        // When this returns false the field is hidden, but formLokasi still keeps
                        // the default or the edited unit's location and is saved with it.
                        if (MultiLokasiSetting.inputTampil(LocalSessionManager.current.multiLokasi)) {
                            CustomInput(formLokasi, { formLokasi = it }, "Lokasi",
                                modifier = Modifier.weight(1f),
                                contentDescription = "Lokasi penyimpanan unit barang")
                        }
                    }
                    CustomButton(
                        text = if (editId != null) "UPDATE" else "SIMPAN",
                        onClick = {
                            scope.launch {
                                /** Validasi: stok harus diisi dengan angka */
                                if (formStok.toDoubleOrNull() == null) {
                                    snackbarHostState.showSnackbar("Stok harus diisi")
                                    return@launch
                                }

                                // now becomes the suffix of a new id and the rowVersion of a new
                                // unit. For example, kodeBarang "B01" with a blank barcode, nama
                                // "Box A" and now = 1000 gives the id "BU_B01_Box A_1000".
                                val now = Clock.System.now().toEpochMilliseconds()
                                // An edit keeps the sold quantity and status that the form does
                                // not show, and its rowVersion rises even if the clock is behind.
                                val lama = unitList.firstOrNull { it.id == editId }

                                /** ID unik berbasis timestamp, kecuali edit pakai existing */
                                val unitId = editId ?: "BU_${kodeBarang}_${formBarcode.ifBlank { formNama }}_${now}"
                                // The text uses the device's default time zone and locale.
                                // createdAt is set only for a new unit, while modifiedAt is set on
                                // every save.
                                val nowStr = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                    .format(Date())
                                /** Simpan ke DB lokal */
                                val unitEntity = BarangUnitEntity(
                                    id = unitId,
                                    kodeBarang = kodeBarang,
                                    barcode = formBarcode.ifBlank { null },
                                    nama = formNama.ifBlank { null },
                                    stok = formStok.toDoubleOrNull() ?: 0.0,
                                    stokTerjual = lama?.stokTerjual ?: 0.0,
                                    harga = formHarga.toDoubleOrNull(),
                                    lokasi = formLokasi.ifBlank { "TK" },
                                    status = lama?.status ?: "TERSEDIA",
                                    kodeProduksi = formKodeProduksi.ifBlank { null },
                                    createdAt = if (editId == null) nowStr else null,
                                    modifiedAt = nowStr,
                                    rowVersion = lama?.rowVersion?.versiSimpanOperator() ?: now
                                )
                                // Any exception from the DAO calls below is reported as "Gagal:"
                                // followed by its message, and the form stays open.
                                try {
                                    val unitDao = DatabaseHelper.database.barangUnitDao()
                                    // A null result is treated as a barcode clash with an active
                                    // unit. Nothing is written in that case and the form keeps its
                                    // input.
                                    val siapSimpan = siapkanUnitUntukDisimpan(
                                        barangUnitDao = unitDao,
                                        unit = unitEntity
                                    )
                                    if (siapSimpan == null) {
                                        snackbarHostState.showSnackbar(
                                            "Barcode ${formBarcode.trim()} sudah dipakai unit aktif"
                                        )
                                        return@launch
                                    }
                                    // isDeleted is forced to 0, so a saved unit always ends up
                                    // active.
                                    unitDao.upsert(siapSimpan.copy(isDeleted = 0))
                                    // loadData starts its own coroutine, so the refresh runs
                                    // alongside the steps below and does not block them.
                                    loadData()
                                    resetForm()
                                    // The form is closed before the snackbar because showSnackbar
                                    // suspends until the message is dismissed.
                                    showForm = false
                                    snackbarHostState.showSnackbar("Unit disimpan")

                                } catch (e: Exception) {
                                    // This path also catches a failed upsert, and any fields
                                    // already changed stay as the user typed them.
                                    snackbarHostState.showSnackbar("Gagal: ${e.message}")
                                }
                            }
                        },
                        containerColor = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.fillMaxWidth(),
                        contentColor =
                            MaterialTheme.colorScheme.onPrimary,
                        contentDescription =
                            "Simpan data unit barang"
                    )
                }
            }
        }

        when {
            // The spinner takes precedence over both the empty text and the list while a load is
            // running.
            isLoading -> CircularProgressIndicator(
                modifier = Modifier.padding(16.dp)
            )
            // This checks the unfiltered unitList, so a list that holds only deleted rows takes
            // the LazyColumn branch instead.
            unitList.isEmpty() -> Text(
                "Belum ada unit",
                modifier = Modifier.padding(16.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium)
            else -> LazyColumn(
                modifier = with(it) { Modifier.fillMaxWidth().weight(1f, fill = false) },
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Deleted rows are hidden here, because a list from loadData may still contain
                // them.
                val visibleUnits = unitList.filter { it.isDeleted == 0 }
                items(visibleUnits) { unit ->
                    BarangUnitItem(
                        unit = unit,
                        onEdit = { startEdit(unit) },
                        onDelete = { showDeleteConfirmId.value = unit.id }
                    )
                }
            }
        }

        if (showDeleteConfirmId.value != null) {
            // onConfirm copies the id into unitId before launching the coroutine. The state is set
            // back to null right after the launch, so the dialog closes without waiting for the
            // delete.
            CustomDialog(
                title = "Hapus Unit?",
                message = "Yakin ingin menghapus item ini?",
                onConfirm = {
                    val unitId = showDeleteConfirmId.value!!
                    scope.launch {
                        try {
                            val dao = DatabaseHelper.database.barangUnitDao()
                            // The row is read again from the DAO instead of unitList, so the
                            // newest stored version is the one marked. If it is gone, the
                            // coroutine ends without a message.
                            val unit = dao.selectByBarang(kodeBarang).firstOrNull { it.id == unitId }
                                ?: return@launch
                            // This is a soft delete: the row stays in the database. isSynced = 0
                            // marks it as pending, and its rowVersion is raised through
                            // versiSimpanOperator in the same way as an edit.
                            dao.upsert(unit.copy(
                                rowVersion = unit.rowVersion.versiSimpanOperator(),
                                isDeleted = 1,
                                isSynced = 0
                            ))
                            // The list is reloaded so the deleted unit drops out through the
                            // isDeleted filter.
                            loadData()
                            snackbarHostState.showSnackbar("Unit dihapus")
                        } catch (e: Exception) {
                            // A failure leaves the row unchanged, and the dialog has already
                            // closed.
                            snackbarHostState.showSnackbar("Gagal hapus: ${e.message}")
                        }
                    }
                    showDeleteConfirmId.value = null
                },
                onDismiss = { showDeleteConfirmId.value = null },
                confirmText = "HAPUS",
                dismissText = "BATAL",
                buttonCount = 2,
                type = DialogType.QUESTION
            )
        }
    }
}
