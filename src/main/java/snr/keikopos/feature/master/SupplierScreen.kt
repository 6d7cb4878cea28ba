/*
 * Shows and edits the supplier master. The list comes from the repository into `daftar`, and
 * `tampil` filters and sorts it for the grid or the dialog list. The supplier being edited lives
 * only in `supplierItem`, with `isEdit` telling a new record from an existing one. Save and delete
 * run as suspend lambdas that write through the repository, clear the form, start master sync and
 * show a snackbar. `kosongkanForm` increments `formBaru`, which restarts the form's effect that
 * fills in a new code, so a cleared form always gets an automatic code. Deletion waits on
 * `hapusTarget` until the user confirms it in a dialog.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import java.util.UUID
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.data.AppSettingService
import snr.keikopos.feature.shared.CariSupplierItemContent
import snr.keikopos.global.AppViewportState
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomInput
import snr.keikopos.global.DialogType
import snr.keikopos.global.LaunchedEffectIsyarat
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.ToastSnackbarHost
import snr.keikopos.models.SupplierModel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.shared.repository.versiSimpanOperator
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.util.cocokKata

/** Kunci pengaturan prefix kode supplier (Pengaturan > Umum). */
const val KUNCI_PREFIX_SUPPLIER = "prefix_supplier"

/**
 * Master supplier. Layar lebar: grid (SupplierDesktopGrid), form di sheet. Layar sempit: form di
 * halaman, daftar di dialog. Supplier baru mendapat kode otomatis (prefix dari pengaturan, atau
 * penomoran lama S0001 dengan peringatan); Enter di kode membuka supplier yang sudah ada.
 * [onSupplierSelected] bila diberikan menerima supplier yang dipilih dari daftar.
 * [isInitialSetup] membuka form supplier baru sejak awal.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SupplierScreen(
    onClose: () -> Unit = {},
    isInitialSetup: Boolean = false,
    onSupplierSelected: ((SupplierModel) -> Unit)? = null,
) {
    val scope = rememberCoroutineScope()
    val supplierRepo = LocalRepositorySwitcher.current.supplierRepository
    val snackbarHostState = remember { SnackbarHostState() }
    // Save sets Success and delete sets Danger before showing the snackbar, so the host styles
    // each message by the level set most recently.
    val toastLevel = remember { mutableStateOf(ToastLevel.Success) }
    // This is read as a State, so `formDiSheet` and the layout branches below are worked out again
    // on every recomposition when the viewport width class changes.
    val isWideScreenState = AppViewportState.isWideScreenState()
    // Grid memenuhi layar lebar, jadi form pindah ke sheet; di layar sempit form tetap di halaman.
    val formDiSheet = isWideScreenState.value
    val showListDialog = remember { mutableStateOf(false) }
    // The sheet appears only while both this flag and `formDiSheet` are true; on a narrow screen
    // the form is always in the page, whatever this flag holds.
    val showFormSupplier = remember { mutableStateOf(isInitialSetup) }
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // This is the form's single source of truth: each field edit replaces it with a `copy` that
    // changes one property.
    val supplierItem = remember { mutableStateOf(SupplierModel()) }
    var isEdit by remember { mutableStateOf(false) }
    // Dinaikkan tiap form dikosongkan untuk supplier baru: form lalu mengisi kode otomatis lagi.
    var formBaru by remember { mutableIntStateOf(0) }
    // While this is non-null the confirmation dialog at the bottom is shown; `deleteSupplier`
    // reads it and clears it.
    var hapusTarget by remember { mutableStateOf<SupplierModel?>(null) }
    var daftar by remember { mutableStateOf(listOf<SupplierModel>()) }
    var cari by remember { mutableStateOf("") }
    var urutKey by remember { mutableStateOf("kode") }
    var urutNaik by remember { mutableStateOf(true) }
    val focusNama = remember { FocusRequester() }
    val pilihanDaftar = remember { mutableIntStateOf(-1) }

    // Supplier yang dihapus ikut tampil (DELETED, bisa dipulihkan), kecuali bila layar ini pemilih.
    val muatDaftar: suspend () -> Unit = { daftar = supplierRepo.getSupplierList(denganDihapus = onSupplierSelected == null) }
    // Runs once when the screen enters composition.
    LaunchedEffect(Unit) { muatDaftar() }
    LaunchedEffectIsyarat { muatDaftar() }

    // Worked again only when the list, search text or sort settings change. A blank search keeps
    // every row. A sort key outside "nama" and "saldo" falls back to sorting by code.
    val tampil = remember(daftar, cari, urutKey, urutNaik) {
        val cocok = if (cari.isBlank()) daftar
        else daftar.filter { cocokKata(arrayOf(it.kode, it.nama, it.telepon, it.alamat), cari) }
        val urut = cocok.sortedWith(
            when (urutKey) {
                "nama" -> SupplierNamaComparator
                "saldo" -> SupplierSaldoComparator
                else -> SupplierKodeComparator
            }
        )
        // Descending order is the ascending result reversed, so suppliers that tie also swap their
        // relative order.
        if (urutNaik) urut else urut.reversed()
    }

    // Switches the form to edit mode for the given supplier, which can be a deleted one; saving it
    // then restores it through `isDeleted = 0`.
    val terapkanSupplierKeForm: (SupplierModel) -> Unit = { s ->
        supplierItem.value = s
        isEdit = true
    }

    // Incrementing `formBaru` restarts the `LaunchedEffect(formBaru)` inside `formSupplier`, but
    // only while the form is composed.
    val kosongkanForm: () -> Unit = {
        supplierItem.value = SupplierModel()
        isEdit = false
        formBaru++
    }

    // The prefix is trimmed, and a missing setting becomes empty, which falls back to "S". Codes
    // of deleted suppliers are also passed in, so a deleted supplier's code is not handed out
    // again. Only `kode` is replaced; the other fields already typed are kept.
    val getAutoCode: suspend () -> Unit = {
        val prefix = AppSettingService().getItem(KUNCI_PREFIX_SUPPLIER)?.trim().orEmpty()
        val kodeAda = supplierRepo.getSupplierList(denganDihapus = true).map { it.kode }
        supplierItem.value = supplierItem.value.copy(kode = kodeMasterBerikutnya(kodeAda, prefix.ifEmpty { "S" }))
        // Peringatan jalan sendiri: showSnackbar menunggu sampai ditutup, fokus tidak ikut menunggu.
        if (prefix.isEmpty()) scope.launch { showPrefixSupplierWarning(snackbarHostState, toastLevel) }
    }

    // Enter di kode: supplier lain yang memegang kode itu dibuka di form; kode baru tetap baru.
    val enterKodeSupplier: suspend () -> Unit = {
        val kode = supplierItem.value.kode
        val idTerkunci = if (isEdit) supplierItem.value.id else null
        val sumber = supplierRepo.getSupplierList(denganDihapus = true)
        val hasil = sumber.filter { it.kode.equals(kode.trim(), ignoreCase = true) }.map { it.sebagaiDicari() }
        if (putuskanCariMaster(kode, idTerkunci, hasil) == HasilCariMaster.Sisipkan) {
            // The match list compares the trimmed code without regard to case. In edit mode the
            // current id is passed as locked, so the decision can tell this record apart from
            // another one. A supplier is looked up and applied, which also turns on edit mode,
            // only when the result is `Sisipkan`; a null lookup leaves the form unchanged.
            supplierUntukKode(listOf(sumber), kode, idTerkunci)?.let(terapkanSupplierKeForm)
        }
    }

    // A blank id gets a fresh UUID, so a new supplier gets its key on its first save. `pesan` is
    // chosen before `kosongkanForm`, because that call resets `isEdit` to false and would turn
    // "update" into "simpan". The snackbar comes last because `showSnackbar` suspends until the
    // message is dismissed.
    val saveSupplier: suspend () -> Unit = {
        val s = supplierItem.value
        supplierRepo.saveSupplier(
            s.copy(
                id = s.id.ifBlank { UUID.randomUUID().toString() },
                modifiedDate = DateTimeUtils.getCurrentDateTimeString(),
                rowVersion = s.rowVersion.versiSimpanOperator(),
                isDeleted = 0 // simpan memulihkan supplier yang dihapus (soft)
            )
        )
        val pesan = if (isEdit) "Data berhasil diupdate" else "Data berhasil disimpan"
        showFormSupplier.value = false
        kosongkanForm()
        BackgroundSyncManager.triggerMasterSync()
        toastLevel.value = ToastLevel.Success
        snackbarHostState.showSnackbar(message = pesan)
    }

    // Does nothing if the target was already cleared.
    val deleteSupplier: suspend () -> Unit = {
        hapusTarget?.let { s ->
            hapusTarget = null
            supplierRepo.deleteSupplier(s.id)
            showFormSupplier.value = false
            kosongkanForm()
            BackgroundSyncManager.triggerMasterSync()
            toastLevel.value = ToastLevel.Danger
            snackbarHostState.showSnackbar(message = "Supplier ${s.kode} dihapus")
        }
    }

    // On a narrow screen the form is already on the page, so only the sheet case needs to be
    // opened.
    val baruSupplier: () -> Unit = {
        kosongkanForm()
        if (formDiSheet) showFormSupplier.value = true
    }

    // In picker mode the chosen supplier goes only to the caller, and the form is left alone.
    val pilihSupplier: (SupplierModel) -> Unit = { item ->
        if (onSupplierSelected != null) {
            onSupplierSelected(item)
        } else {
            // The action object is built and then invoked at once through the trailing `()`.
            SupplierSelectAction(
                terapkanSupplierKeForm = terapkanSupplierKeForm,
                item = item,
                formDiSheet = formDiSheet,
                isWideScreenState = isWideScreenState,
                showListDialogState = showListDialog,
                showFormSupplierState = showFormSupplier,
            )()
        }
    }

    // The wide layout passes true and the list dialog passes false. The option keys have to match
    // the strings checked in the `when` that builds `tampil`.
    val barisCari: @Composable (Boolean) -> Unit = { satBaris ->
        BarisCariUrut(
            satBaris = satBaris,
            opsi = listOf("kode" to "Kode", "nama" to "Nama", "saldo" to "Saldo"),
            keyTerpilih = urutKey,
            onKeyChange = { urutKey = it },
            naik = urutNaik,
            onNaikChange = { urutNaik = it },
        ) { mod ->
            CustomInput(
                value = cari,
                onValueChange = { cari = it },
                label = "Cari Supplier",
                placeholder = "Kode, nama, telepon, alamat...",
                modifier = mod,
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            )
        }
    }

    // The same form content is placed either in the page column or inside the sheet. Each
    // recomposition reads the current `supplierItem`.
    val formSupplier: @Composable () -> Unit = {
        val s = supplierItem.value
        // Form supplier baru: kode otomatis lalu fokus ke nama (hanya dengan keyboard fisik).
        LaunchedEffect(formBaru) {
            // Runs when the form first enters composition and again after each `kosongkanForm`. It
            // does nothing in edit mode, so an opened supplier never gets its code overwritten.
            if (!isEdit) focusNamaWhenHardwareKeyboard(getAutoCode, focusNama)
        }
        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(CommonUiDimens.spacingMd).imePadding(),
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.fieldVerticalSpacing),
        ) {
            Text(
                if (isEdit) "Ubah Supplier" else "Supplier Baru",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )
            CustomInput(
                value = s.kode,
                onValueChange = { supplierItem.value = supplierItem.value.copy(kode = it) },
                label = "Kode",
                placeholder = "Enter: kode otomatis / buka supplier",
                modifier = Modifier.fillMaxWidth().onPreviewKeyEvent { e ->
                    if (e.type == KeyEventType.KeyDown && (e.key == Key.Enter || e.key == Key.NumPadEnter)) {
                        // Runs in the screen scope because key handlers cannot suspend, and the
                        // lookup and auto-code calls are suspend functions.
                        scope.launch { focusSupplierNama(supplierItem, getAutoCode, enterKodeSupplier, focusNama) }
                        // Consuming only the Enter KeyDown keeps it from reaching the text field;
                        // key-up events and all other keys pass through.
                        true
                    } else false
                },
            )
            CustomInput(
                value = s.nama.orEmpty(),
                onValueChange = { supplierItem.value = supplierItem.value.copy(nama = it) },
                label = "Nama",
                modifier = Modifier.fillMaxWidth().focusRequester(focusNama),
            )
            CustomInput(
                value = s.telepon.orEmpty(),
                onValueChange = { supplierItem.value = supplierItem.value.copy(telepon = it) },
                label = "Telepon",
                modifier = Modifier.fillMaxWidth(),
            )
            CustomInput(
                value = s.cp.orEmpty(),
                onValueChange = { supplierItem.value = supplierItem.value.copy(cp = it) },
                label = "Contact Person",
                modifier = Modifier.fillMaxWidth(),
            )
            CustomInput(
                value = s.email.orEmpty(),
                onValueChange = { supplierItem.value = supplierItem.value.copy(email = it) },
                label = "Email",
                modifier = Modifier.fillMaxWidth(),
            )
            CustomInput(
                value = s.npwp.orEmpty(),
                onValueChange = { supplierItem.value = supplierItem.value.copy(npwp = it) },
                label = "NPWP",
                modifier = Modifier.fillMaxWidth(),
            )
            CustomInput(
                value = s.alamat.orEmpty(),
                onValueChange = { supplierItem.value = supplierItem.value.copy(alamat = it) },
                label = "Alamat",
                modifier = Modifier.fillMaxWidth(),
            )
            // The button labels follow `isEdit`, so a supplier opened with Enter on the code
            // switches the buttons to update and delete right away.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                CustomButton(
                    text = if (isEdit) "UPDATE" else "SIMPAN",
                    onClick = {
                        scope.launch {
                            // The sheet and the page use different save wrappers; both receive the
                            // same `saveSupplier`.
                            if (formDiSheet) runSaveSupplierFromSheet(saveSupplier) else runSaveSupplier(saveSupplier)
                        }
                    },
                )
                // A new, unsaved supplier has nothing to delete, so the button appears only in
                // edit mode.
                if (isEdit) {
                    // The target is a snapshot of the form at the moment of the click; edits made
                    // afterwards do not change which record is deleted.
                    CustomButton(
                        text = "HAPUS",
                        onClick = { hapusTarget = supplierItem.value },
                        containerColor = MaterialTheme.colorScheme.error,
                    )
                }
                // Clears the form straight away, dropping any unsaved edits without asking.
                CustomButton(text = "BARU", onClick = baruSupplier)
            }
        }
    }

    // The transparent container lets the parent background show behind the screen.
    Scaffold(
        snackbarHost = { ToastSnackbarHost(snackbarHostState, toastLevel.value) },
        containerColor = Color.Transparent,
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(CommonUiDimens.spacingSm),
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
        ) {
            LocalHeaderSection(
                title = "Master Supplier",
                subtitle = "Kelola data supplier",
                onClose = onClose,
            )
            // The grid takes `weight(1f)`, so it fills whatever height is left below the header,
            // button and search row.
            if (isWideScreenState.value) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    CustomButton(text = "TAMBAH", onClick = baruSupplier)
                }
                barisCari(true)
                SupplierDesktopGrid(daftar = tampil, onSelect = pilihSupplier, modifier = Modifier.weight(1f))
            } else {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    CustomButton(text = "DAFTAR SUPPLIER", onClick = { showListDialog.value = true })
                }
                // The weighted column gives the form the remaining height, and the form scrolls
                // inside it.
                Column(modifier = Modifier.weight(1f)) {
                    formSupplier()
                }
            }
        }
    }

    // `showSheet` is always true because whether the sheet exists is decided by this condition.
    // Dismissing it only hides it, and `supplierItem` keeps its contents. `isCompact` is always
    // true here, since `formDiSheet` equals the wide-screen flag.
    if (formDiSheet && showFormSupplier.value) {
        CommonResponsiveSheet(
            showSheet = true,
            onDismiss = { showFormSupplier.value = false },
            sheetState = sheetState,
            isCompact = isWideScreenState.value,
            heightRatio = 0.9f,
            content = { formSupplier() },
        )
    }

    // If the screen widens while the dialog is open, the dialog disappears but `showListDialog`
    // stays true, so it comes back when the screen narrows again.
    if (!isWideScreenState.value && showListDialog.value) {
        Dialog(onDismissRequest = { showListDialog.value = false }) {
            // The dialog has a fixed size, and the list inside scrolls within it.
            Surface(modifier = Modifier.size(480.dp, 560.dp), shape = MaterialTheme.shapes.large) {
                Column(modifier = Modifier.padding(CommonUiDimens.spacingSm)) {
                    barisCari(false)
                    LazyColumn(modifier = Modifier.weight(1f)) {
                        // Each row key is the supplier id, or its code when the id is blank. Lazy
                        // list keys must be unique within the list, and stable keys keep row state
                        // attached to the right item when sorting changes.
                        items(
                            count = tampil.size,
                            key = SupplierListItemKey({ (it as SupplierModel).id.ifBlank { it.kode } }, tampil),
                            contentType = SupplierListItemContentType(SupplierListDefaultContentType, tampil),
                        ) { index ->
                            CariSupplierItemContent(tampil, pilihSupplier, pilihanDaftar)(this, index)
                        }
                    }
                }
            }
        }
    }

    // Confirming runs the delete through `runDeleteSupplier`; cancelling only clears the target
    // and leaves the form as it was.
    hapusTarget?.let { s ->
        CustomDialog(
            title = "Hapus Supplier?",
            message = "Hapus supplier ${s.kode} ${s.nama.orEmpty()}?",
            onConfirm = { scope.launch { runDeleteSupplier(deleteSupplier) } },
            onDismiss = { hapusTarget = null },
            confirmText = "HAPUS",
            dismissText = "BATAL",
            type = DialogType.QUESTION,
        )
    }
}
