/*
 * Keeps the one customer being edited in customerItem and shows it through a single form lambda,
 * placed inline on narrow windows or in a bottom sheet on wide ones. loadData fills the customer
 * list and the type options, and tampil derives the filtered, sorted view from them. Saving and
 * deleting go through the customer repository, then clear the form, trigger a master sync and
 * reload, in that order, while a failure only shows a danger toast. The code field drives
 * automatic numbering and, on Enter, opening an existing customer. Confirmation dialogs sit
 * between the buttons and an update or delete.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import java.util.UUID
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.data.AppSettingService
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.CustomerTypeEntity
import snr.keikopos.global.AppViewportState
import snr.keikopos.global.CommonFormSheet
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.DialogType
import snr.keikopos.global.LaunchedEffectIsyarat
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.ToastSnackbarHost
import snr.keikopos.models.CustomerModel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.shared.repository.versiSimpanOperator
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.util.cocokKata

/**
 * Layar Master Customer. Layar lebar: grid customer, form tambah/ubah di sheet. Layar sempit:
 * form di layar, daftar customer (baris) di dialog. Cari & urut, kode otomatis (prefix dari
 * Pengaturan, atau penomoran lama C0001), Enter di kode membuka customer yang sudah ada, simpan,
 * hapus (soft) dengan konfirmasi, dan ubah point lewat sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomerScreen(popScreen: () -> Unit) {
    // Click handlers and key events launch saves, lookups and snackbars on this scope.
    val scope = rememberCoroutineScope()
    // Taken from LocalRepositorySwitcher, which Main provides once per window.
    val customerRepo = LocalRepositorySwitcher.current.customerRepository
    // Remembered so one settings reader serves the screen; prefix_customer is read from it each
    // time a code is generated.
    val pengaturan = remember { AppSettingService() }
    val snackbarHostState = remember { SnackbarHostState() }
    // Read by ToastSnackbarHost; each path sets it before showing its message so the toast gets
    // the matching level.
    val toastLevel = remember { mutableStateOf(ToastLevel.Success) }
    val isWideScreen = AppViewportState.isWideScreenState()
    // Layar lebar: grid tetap tampil dan form dibuka sebagai sheet. Layar sempit: daftar di
    // dialog yang tertutup setelah memilih, form langsung di layar.
    val useTwoPane = isWideScreen.value
    val formDiSheet = isWideScreen.value

    // Includes soft-deleted customers, since loadData asks for denganDihapus = true.
    var daftar by remember { mutableStateOf<List<CustomerModel>>(emptyList()) }
    // Holds only live types, so the Tipe Harga dropdown never offers a deleted one.
    var tipeList by remember { mutableStateOf<List<CustomerTypeEntity>>(emptyList()) }
    var searchText by remember { mutableStateOf("") }
    // One of kode, nama, saldo or point; any other value sorts by kode.
    var urutKey by remember { mutableStateOf("kode") }
    var urutNaik by remember { mutableStateOf(true) }

    // The form's single source: every field edit stores a copy with that one field changed.
    val customerItem = remember { mutableStateOf(CustomerModel()) }
    // True after a customer is opened from the list or by code: the button becomes UPDATE with
    // confirmation, HAPUS appears, and code lookups keep this id.
    val isEdit = remember { mutableStateOf(false) }
    // Naik setiap form dikosongkan, supaya form meminta kode otomatis lagi.
    var formBaru by remember { mutableIntStateOf(0) }
    // Attached to the Nama field; focus moves there after an automatic code or Enter.
    val focusNama = remember { FocusRequester() }
    val showListDialog = remember { mutableStateOf(false) }
    val showFormCustomer = remember { mutableStateOf(false) }
    var showDeleteDialog by remember { mutableStateOf(false) }
    var showConfirmSimpan by remember { mutableStateOf(false) }
    // Customer whose point is being edited, set when the point sheet is opened.
    val ubahPointTarget = remember { mutableStateOf<CustomerModel?>(null) }
    val ubahPointInput = remember { mutableStateOf("") }
    val showUbahPointSheet = remember { mutableStateOf(false) }
    // Checked before each point save; while it is true, another tap does nothing.
    val isSimpanPoint = remember { mutableStateOf(false) }
    // Both sheets open fully, skipping the half-expanded state.
    val formSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val pointSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Reads both lists; also handed to simpanPointCustomer so a point change reloads the grid.
    val loadData: suspend () -> Unit = {
        daftar = customerRepo.getCustomerList(denganDihapus = true)
        tipeList = DatabaseHelper.database.customerTypeDao().selectAllList()
    }
    // Runs once when the screen enters composition.
    LaunchedEffect(Unit) { loadData() }
    LaunchedEffectIsyarat { loadData() }

    // Shared by list selection and code lookup, so both open a customer the same way.
    val terapkanCustomerKeForm: (CustomerModel) -> Unit = {
        customerItem.value = it
        isEdit.value = true
    }

    // Clears the form and leaves edit mode; bumping formBaru restarts the form's effect, which
    // fetches a new automatic code.
    fun resetForm() {
        customerItem.value = CustomerModel()
        isEdit.value = false
        formBaru++
    }

    // Kode berikut = angka terbesar di belakang prefix + 1, empat digit. Tanpa prefix di
    // Pengaturan dipakai penomoran lama "C" (C0001) disertai peringatan.
    val getAutoCode: suspend () -> Unit = {
        val prefix = pengaturan.getItem("prefix_customer")?.trim().orEmpty()
        if (prefix.isEmpty()) scope.launch { showPrefixWarning(snackbarHostState, toastLevel) }
        val kodeAda = customerRepo.getCustomerList(denganDihapus = true).map { it.kode }
        customerItem.value = customerItem.value.copy(kode = kodeMasterBerikutnya(kodeAda, prefix.ifEmpty { "C" }))
    }

    // Kode dicari di database lalu di daftar termuat; customer lain yang cocok dibuka untuk
    // diubah. Customer yang sedang diubah (id terkunci) tidak diganti.
    val ambilCustomerDariKode: suspend (String) -> Unit = { kode ->
        val idTerkunci = if (isEdit.value) customerItem.value.id else null
        val cocok = customerUntukKode(listOf(ambilCustomerByKode(customerRepo, kode), daftar), kode, idTerkunci)
        if (putuskanCariMaster(kode, idTerkunci, listOfNotNull(cocok?.sebagaiDicari())) == HasilCariMaster.Sisipkan) {
            // Opening the match switches to edit mode, so a later Enter keeps this customer's id
            // locked.
            terapkanCustomerKeForm(cocok!!)
        }
    }
    // Uses the kode held in the form at the moment Enter is handled.
    val enterKodeCustomer: suspend () -> Unit = {
        lookupCustomerByBarcode(ambilCustomerDariKode, customerItem.value.kode)
    }

    // Order matters: the row is written first, and only after that succeeds is the form closed and
    // cleared, so any exception leaves the user's input in place.
    val saveCustomer: suspend () -> Unit = {
        try {
            val c = customerItem.value
            // A blank id gets a fresh UUID; modifiedDate is refreshed and rowVersion advanced
            // through versiSimpanOperator on every save.
            customerRepo.saveCustomer(
                c.copy(
                    id = c.id.ifBlank { UUID.randomUUID().toString() },
                    modifiedDate = DateTimeUtils.getCurrentDateTimeString(),
                    rowVersion = c.rowVersion.versiSimpanOperator(),
                    isDeleted = 0 // simpan memulihkan customer yang dihapus (soft)
                )
            )
            toastLevel.value = ToastLevel.Success
            // UNDISPATCHED: pesan membaca isEdit sekarang, sebelum form dikosongkan.
            scope.launch(start = CoroutineStart.UNDISPATCHED) { showSaveCustomerMessage(snackbarHostState, isEdit) }
            // Closes the wide-screen sheet; on narrow screens the form stays on screen and is
            // simply cleared.
            showFormCustomer.value = false
            resetForm()
            // Triggered only after a successful save.
            BackgroundSyncManager.triggerMasterSync()
            // Reload so the grid and the list include the saved customer.
            loadData()
        } catch (e: Exception) {
            // On failure the form is untouched, so the user can correct it and retry.
            toastLevel.value = ToastLevel.Danger
            snackbarHostState.showSnackbar("Gagal simpan: ${e.message}")
        }
    }

    // Hapus soft (repository): baris tetap ada dengan isDeleted = 1 dan rowVersion naik.
    val deleteCustomer: suspend () -> Unit = {
        try {
            // Captured before resetForm so the final message still names the deleted customer, or
            // gives its kode when the name is blank.
            val c = customerItem.value
            customerRepo.deleteCustomer(c.id)
            toastLevel.value = ToastLevel.Success
            showFormCustomer.value = false
            resetForm()
            BackgroundSyncManager.triggerMasterSync()
            loadData()
            // showSnackbar suspends until the toast closes, so it comes last and does not hold up
            // the reload.
            snackbarHostState.showSnackbar("Customer ${c.nama.ifBlank { c.kode }} dihapus")
        } catch (e: Exception) {
            // A failed delete keeps the form open and filled.
            toastLevel.value = ToastLevel.Danger
            snackbarHostState.showSnackbar("Gagal hapus: ${e.message}")
        }
    }

    // Recomputed only when the list, search text, sort key or direction changes.
    val tampil = remember(daftar, searchText, urutKey, urutNaik) {
        val pembanding = when (urutKey) {
            "nama" -> CustomerNamaComparator()
            "saldo" -> CustomerSaldoComparator()
            "point" -> CustomerPointComparator()
            else -> CustomerKodeComparator()
        }
        // A blank search keeps every row; otherwise cocokKata is checked against kode, nama and
        // telepon, with a missing telepon treated as empty text.
        val urut = daftar
            .filter { searchText.isBlank() || cocokKata(arrayOf(it.kode, it.nama, it.telepon ?: ""), searchText) }
            .sortedWith(pembanding)
        // Descending is the ascending list reversed, so customers that compare equal also swap
        // places.
        if (urutNaik) urut else urut.reversed()
    }

    // Builds the select action with the current layout flags and runs it at once.
    val pilihCustomer: (CustomerModel) -> Unit = {
        CustomerListSelectAction(terapkanCustomerKeForm, it, useTwoPane, formDiSheet, showListDialog, showFormCustomer)()
    }

    // Clearing first makes the form request a new automatic code; only the wide layout needs the
    // sheet opened, because the narrow form is already on screen.
    val tambahCustomer: () -> Unit = {
        resetForm()
        if (formDiSheet) showFormCustomer.value = true
    }

    // Shared by the wide layout and the list dialog; on wide screens it is laid out as one row.
    val barisCariUrut: @Composable () -> Unit = {
        BarisCariUrut(
            satBaris = isWideScreen.value,
            opsi = listOf("kode" to "Kode", "nama" to "Nama", "saldo" to "Saldo", "point" to "Point"),
            keyTerpilih = urutKey,
            onKeyChange = { urutKey = it },
            naik = urutNaik,
            onNaikChange = { urutNaik = it },
            cari = { mod ->
                CustomInput(
                    value = searchText,
                    onValueChange = { searchText = it },
                    label = "Cari",
                    placeholder = "Kode, nama, telepon...",
                    contentDescription = "Cari customer",
                    modifier = mod,
                    leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) }
                )
            }
        )
    }

    // Composed inline on narrow windows and inside the form sheet on wide ones, never both at
    // once.
    val formCustomer: @Composable () -> Unit = {
        val item = customerItem.value
        // Form baru (bukan ubah) langsung mendapat kode otomatis; satu frame ditunggu agar
        // focusRequester nama sudah terpasang.
        LaunchedEffect(formBaru) {
            withFrameNanos { }
            // Edit mode keeps the loaded code; only a new form gets a generated one.
            if (!isEdit.value) autoCodeThenFocusIfKeyboard(getAutoCode, focusNama)
        }
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.fieldVerticalSpacing)
        ) {
            CustomInput(
                value = item.kode,
                onValueChange = { customerItem.value = customerItem.value.copy(kode = it) },
                label = "Kode",
                contentDescription = "Kode customer",
                modifier = Modifier.fillMaxWidth().onPreviewKeyEvent { e ->
                    // Enter: kode kosong diisi otomatis, kode terisi dicari; lalu fokus ke nama.
                    if (e.type == KeyEventType.KeyDown && (e.key == Key.Enter || e.key == Key.NumPadEnter)) {
                        // Launched on the scope because the key handler cannot suspend.
                        scope.launch { ensureKodeThenFocus(getAutoCode, enterKodeCustomer, focusNama, customerItem) }
                        // Returning true consumes Enter so the field does not also handle it.
                        true
                    } else false
                }
            )
            CustomInput(
                value = item.nama,
                onValueChange = { customerItem.value = customerItem.value.copy(nama = it) },
                label = "Nama",
                contentDescription = "Nama customer",
                modifier = Modifier.fillMaxWidth().focusRequester(focusNama)
            )
            // Stores the chosen type's name as tipeHarga; the options are the live types in
            // tipeList.
            CustomExposedDropdown(
                value = item.tipeHarga ?: "",
                onValueChange = { customerItem.value = customerItem.value.copy(tipeHarga = it) },
                options = tipeList.map { it.nama },
                label = "Tipe Harga",
                modifier = Modifier.fillMaxWidth(),
                contentDescriptionField = "Pilih tipe harga customer"
            )
            CustomInput(
                value = item.telepon ?: "",
                onValueChange = { customerItem.value = customerItem.value.copy(telepon = it) },
                label = "Telepon",
                contentDescription = "Telepon customer",
                modifier = Modifier.fillMaxWidth()
            )
            CustomInput(
                value = item.alamat ?: "",
                onValueChange = { customerItem.value = customerItem.value.copy(alamat = it) },
                label = "Alamat",
                contentDescription = "Alamat customer",
                modifier = Modifier.fillMaxWidth()
            )
            CustomInput(
                value = item.email ?: "",
                onValueChange = { customerItem.value = customerItem.value.copy(email = it) },
                label = "Email",
                contentDescription = "Email customer",
                modifier = Modifier.fillMaxWidth()
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Ubah data minta konfirmasi dulu; customer baru langsung disimpan.
                CustomButton(
                    text = if (isEdit.value) "UPDATE" else "SIMPAN",
                    onClick = {
                        if (isEdit.value) showConfirmSimpan = true
                        else scope.launch { runSaveCustomer(saveCustomer) }
                    },
                    modifier = Modifier.weight(1f),
                    contentDescription = "Simpan data customer"
                )
                // Deleting is offered only for a customer opened for editing.
                if (isEdit.value) {
                    CustomButton(
                        text = "HAPUS",
                        onClick = { showDeleteDialog = true },
                        containerColor = MaterialTheme.colorScheme.error,
                        contentDescription = "Hapus customer ini"
                    )
                }
            }
        }
    }

    // The host reads toastLevel on each recomposition, so the current level colours the toast.
    Scaffold(
        containerColor = Color.Transparent,
        snackbarHost = { ToastSnackbarHost(snackbarHostState, toastLevel.value) }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(CommonUiDimens.spacingSm),
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
        ) {
            LocalHeaderSection(title = "Master Customer", subtitle = "Kelola data pelanggan", onClose = popScreen)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                CustomButton(
                    text = "TAMBAH",
                    onClick = tambahCustomer,
                    icon = Icons.Default.AddCircle,
                    contentDescription = "Tambah customer baru"
                )
                // The list button is needed only on narrow windows, where no grid is shown.
                if (!useTwoPane) {
                    CustomButton(
                        text = "DAFTAR",
                        onClick = { showListDialog.value = true },
                        icon = Icons.AutoMirrored.Filled.List,
                        variant = CustomButtonVariant.Neutral,
                        contentDescription = "Buka daftar customer"
                    )
                }
            }
            // Wide windows show the search row and grid here; narrow ones show the form, with
            // search moved into the list dialog.
            if (isWideScreen.value) {
                barisCariUrut()
                // Shows tampil, the filtered and sorted view, not the raw list.
                CustomerDesktopGrid(
                    daftar = tampil,
                    onSelect = pilihCustomer,
                    onEditPoint = { CustomerUbahPointAction(it, ubahPointTarget, ubahPointInput, showUbahPointSheet)() },
                    modifier = Modifier.weight(1f)
                )
            } else {
                // The inline form takes the remaining height and scrolls inside it.
                Box(Modifier.weight(1f)) { formCustomer() }
            }
        }
    }

    if (showListDialog.value) {
        // Dismissing only hides the dialog; the search text and sort settings remain.
        Dialog(onDismissRequest = { showListDialog.value = false }) {
            Surface(shape = RoundedCornerShape(16.dp), modifier = Modifier.fillMaxWidth().fillMaxHeight(0.9f)) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    LocalHeaderSection(title = "Daftar Customer", onClose = { showListDialog.value = false })
                    barisCariUrut()
                    // Keys are customer ids, which must be unique in tampil because LazyColumn
                    // rejects duplicate keys.
                    LazyColumn(Modifier.weight(1f)) {
                        val barisCustomer = CustomerListItemContent(
                            tampil, useTwoPane, formDiSheet, terapkanCustomerKeForm, showListDialog,
                            showFormCustomer, isWideScreen, ubahPointTarget, ubahPointInput, showUbahPointSheet
                        )
                        // Dipanggil langsung: kelas ber-supertype fungsi @Composable tidak bisa
                        // diserahkan sebagai lambda itemContent (Compose tidak membuat jembatannya).
                        items(count = tampil.size, key = { tampil[it].id }) { barisCustomer.invoke(this, it) }
                    }
                }
            }
        }
    }

    // The sheet exists only on wide windows; on narrow ones showFormCustomer has no effect here.
    if (formDiSheet && showFormCustomer.value) {
        CommonFormSheet(
            visible = true,
            onDismiss = { showFormCustomer.value = false },
            title = if (isEdit.value) "Ubah Customer" else "Tambah Customer",
            sheetState = formSheetState,
            isWideScreen = isWideScreen.value
        ) { formCustomer() }
    }

    // Ubah point: teks yang bukan angka ditolak dan sheet tetap terbuka.
    if (showUbahPointSheet.value) {
        // Captured at composition; the save below uses this customer even if the target changes
        // later.
        val target = ubahPointTarget.value
        CommonFormSheet(
            visible = true,
            onDismiss = { showUbahPointSheet.value = false },
            title = "Edit Point: ${target?.nama.orEmpty()}",
            sheetState = pointSheetState,
            isWideScreen = isWideScreen.value,
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.fieldVerticalSpacing)
        ) {
            CustomInput(
                value = ubahPointInput.value,
                onValueChange = { ubahPointInput.value = it },
                label = "Point",
                contentDescription = "Nilai point baru",
                modifier = Modifier.fillMaxWidth()
            )
            // Input is trimmed and parsed as a Double: " 12.5 " gives 12.5, while "12,5" or empty
            // text gives null and a warning.
            CustomButton(
                text = "SIMPAN POINT",
                onClick = {
                    val nilai = ubahPointInput.value.trim().toDoubleOrNull()
                    scope.launch {
                        // An invalid value or a missing target shows the warning and leaves the
                        // sheet open for correction.
                        if (nilai == null || target == null) {
                            toastLevel.value = ToastLevel.Warning
                            showInvalidPointSnackbar(snackbarHostState)
                        } else if (!isSimpanPoint.value) {
                            // The sheet closes before the save starts; the repository call, reload
                            // and messages happen inside simpanPointCustomer.
                            showUbahPointSheet.value = false
                            simpanPointCustomer(
                                customerRepo, target, nilai, snackbarHostState, loadData,
                                isSimpanPoint, toastLevel, isEdit, customerItem
                            )
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                contentDescription = "Simpan point customer"
            )
        }
    }

    // Only updates reach this dialog; new customers are saved straight from the button.
    if (showConfirmSimpan) {
        CustomDialog(
            title = "Simpan Perubahan",
            message = "Simpan perubahan customer '${customerItem.value.nama}'?",
            onConfirm = {
                showConfirmSimpan = false
                scope.launch { runSaveCustomerConfirmed(saveCustomer) }
            },
            onDismiss = { showConfirmSimpan = false },
            type = DialogType.QUESTION
        )
    }

    // Confirming hides the dialog first, then launches the delete on the screen's scope.
    if (showDeleteDialog) {
        CustomDialog(
            title = "Hapus Customer",
            message = "Hapus customer '${customerItem.value.nama}'?",
            onConfirm = {
                showDeleteDialog = false
                scope.launch { runDeleteCustomer(deleteCustomer) }
            },
            onDismiss = { showDeleteDialog = false },
            confirmText = "HAPUS",
            type = DialogType.QUESTION
        )
    }
}
