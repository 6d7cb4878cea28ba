/*
 * Shows and edits the list of customer types in one composable, keeping the database list, the
 * form fields, the search and sort choices, and the pending delete in remembered state. Each save
 * or delete goes through the customer type DAO in a coroutine and then reloads the list into
 * types. A LaunchedEffect watches the search text, the list and the sort choices, and rebuilds
 * filteredTypes, which is the only list the LazyColumn draws. The form and the Tambah button take
 * turns in the same spot, switched by showForm. A delete dialog appears whenever showDeleteDialog
 * holds an entity.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.CustomerTypeEntity
import snr.keikopos.global.AppViewportState
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.DialogType
import snr.keikopos.global.LaunchedEffectIsyarat
import snr.keikopos.global.LocalHeaderSection

/**
 * Layar Kelola Tipe Customer: header lokal -> form tambah/edit inline
 * -> BarisCariUrut -> daftar -> konfirmasi hapus, plus CRUD ke DAO tipe customer.
 */
@Composable
fun CustomerTypeContent(onDismiss: () -> Unit, snackbarHostState: SnackbarHostState) {
    // The scope belongs to this composition, so coroutines started from it are cancelled when the
    // screen leaves the composition.
    val scope = rememberCoroutineScope()
    // Holds the raw DAO result; the UI never draws it directly, only the filteredTypes derived
    // from it.
    var types by remember { mutableStateOf<List<CustomerTypeEntity>>(emptyList()) }
    var showForm by remember { mutableStateOf(false) }
    // Null means the form inserts a new row; non-null means it updates this entity, and copy keeps
    // its id.
    var editItem by remember { mutableStateOf<CustomerTypeEntity?>(null) }
    var formNama by remember { mutableStateOf("") }
    // Kept as text so the field can be empty; it is turned into an Int only on save.
    var formSortOrder by remember { mutableStateOf("0") }
    // Holds the entity waiting for confirmation; null hides the dialog.
    var showDeleteDialog by remember { mutableStateOf<CustomerTypeEntity?>(null) }

    val db = remember { DatabaseHelper.database }
    val isWideScreen by AppViewportState.isWideScreenState()
    var searchText by remember { mutableStateOf("") }
    // The value "urutan" sorts by sortOrder and any other key sorts by name; these keys must match
    // the option keys given to BarisCariUrut.
    var urutKey by remember { mutableStateOf("urutan") }
    var urutNaik by remember { mutableStateOf(true) }
    var filteredTypes by remember { mutableStateOf<List<CustomerTypeEntity>>(emptyList()) }

    // Starts its own coroutine and returns at once; assigning types then triggers the filter
    // effect below.
    fun loadData() {
        scope.launch { types = db.customerTypeDao().selectAllList() }
    }

    // Runs once when the screen enters composition; LaunchedEffectIsyarat also calls loadData.
    LaunchedEffect(Unit) { loadData() }
    LaunchedEffectIsyarat { loadData() }

    // Hitung ulang daftar tersaring tiap kali teks cari, data, atau urutan berubah
    LaunchedEffect(searchText, types, urutKey, urutNaik) {
        // A blank or whitespace-only search shows every row; other text is matched as typed,
        // including spaces, with case ignored.
        val filtered = if (searchText.isBlank()) types
            else types.filter { it.nama.contains(searchText, ignoreCase = true) }
        // sortedBy is stable, so rows with equal keys keep the DAO order. Name order is
        // case-sensitive, so "Zeta" sorts before "alpha". Example: sortOrder 2 and 1 with urutNaik
        // false gives [1, 2], which is then reversed to [2, 1].
        val sorted = if (urutKey == "urutan") filtered.sortedBy { it.sortOrder } else filtered.sortedBy { it.nama }
        filteredTypes = if (urutNaik) sorted else sorted.reversed()
    }

    Column(modifier = Modifier.fillMaxWidth()) {

        LocalHeaderSection(
            "Kelola Tipe Customer",
            onClose = onDismiss
        )

        // Form Tambah/Edit inline
        if (showForm) {
            // imePadding keeps the form above the soft keyboard while a field is being edited.
            Column(
                modifier = Modifier.padding(16.dp).imePadding(),
                verticalArrangement = Arrangement.spacedBy(CommonUiDimens.fieldVerticalSpacing)
            ) {
                Text(
                    if (editItem != null) "Edit Tipe" else "Tambah Tipe Baru",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold
                )
                CustomInput(
                    value = formNama,
                    onValueChange = { formNama = it },
                    label = "Nama Tipe",
                    contentDescription = "Nama tipe customer",
                    modifier = Modifier.fillMaxWidth()
                )
                CustomInput(
                    value = formSortOrder,
                    onValueChange = { formSortOrder = it.filter { c -> c.isDigit() } },
                    label = "Urutan",
                    contentDescription = "Urutan tampilan tipe customer",
                    modifier = Modifier.fillMaxWidth()
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    CustomButton(
                        text = "SIMPAN",
                        onClick = {
                            if (formNama.isNotBlank()) {
                                // showSnackbar suspends until the snackbar is dismissed or times
                                // out, so the form closes and the list reloads before it: a second
                                // tap cannot save the same input again.
                                scope.launch {
                                    // An update always reports success. An insert reports success
                                    // only when the DAO returns a number above zero; otherwise the
                                    // form still closes, but no snackbar is shown.
                                    val pesan = if (editItem != null) {
                                        db.customerTypeDao().update(
                                            editItem!!.copy(
                                                nama = formNama.trim(),
                                                sortOrder = formSortOrder.toIntOrNull() ?: 0
                                            )
                                        )
                                        "Tipe diperbarui."
                                    } else {
                                        if (db.customerTypeDao().insert(
                                                CustomerTypeEntity(
                                                    nama = formNama.trim(),
                                                    sortOrder = formSortOrder.toIntOrNull() ?: 0
                                                )
                                            ) > 0
                                        ) "Tipe ditambahkan." else null
                                    }
                                    showForm = false
                                    editItem = null
                                    loadData()
                                    pesan?.let { snackbarHostState.showSnackbar(it) }
                                }
                            }
                        },
                        contentDescription = "Simpan data tipe customer"
                    )
                    // Cancel leaves formNama and formSortOrder as they are; Tambah and Edit
                    // overwrite them before the form opens again.
                    CustomButton(
                        text = "BATAL",
                        onClick = { showForm = false; editItem = null },
                        containerColor = MaterialTheme.colorScheme.error,
                        variant = CustomButtonVariant.Neutral,
                        contentDescription = "Batalkan dan reset form"
                    )
                }
                Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
            }
        } else {
            // Clearing editItem and resetting both fields makes the form open in insert mode with
            // empty input.
            CustomIconButton(
                icon = Icons.Default.AddCircle,
                text = "Tambah",
                onClick = {
                    editItem = null
                    formNama = ""
                    formSortOrder = "0"
                    showForm = true
                },
                contentDescription = "Tambah tipe pelanggan baru"
            )
        }

        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            // The first element of each option pair is the key stored in urutKey, and the second
            // is the label shown.
            BarisCariUrut(
                satBaris = isWideScreen,
                opsi = listOf("urutan" to "Urutan", "nama" to "Nama"),
                keyTerpilih = urutKey,
                onKeyChange = { urutKey = it },
                naik = urutNaik,
                onNaikChange = { urutNaik = it },
                cari = { mod ->
                    CustomInput(
                        value = searchText,
                        onValueChange = { searchText = it },
                        label = "Cari",
                        placeholder = "Nama tipe...",
                        contentDescription = "Cari tipe customer berdasarkan nama",
                        modifier = mod,
                        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) }
                    )
                }
            )
        }

        Spacer(Modifier.height(8.dp))

        // weight(1f) lets the list take the height left in the parent Column after the header,
        // form and search row.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(horizontal = 16.dp)
        ) {
            // Items are keyed by id, so the ids in filteredTypes must be unique; a duplicate key
            // makes LazyColumn fail.
            items(items = filteredTypes, key = { it.id }) { item ->
                Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
                    Text(
                        text = item.nama,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.onSurface
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = "urut ${item.sortOrder}",
                        style = MaterialTheme.typography.labelSmall
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End
                    ) {
                        // Loads this row into the shared form fields; a later save updates it
                        // through editItem.
                        CustomIconButton(
                            icon = Icons.Default.Edit,
                            text = "Edit",
                            onClick = {
                                editItem = item
                                formNama = item.nama
                                formSortOrder = item.sortOrder.toString()
                                showForm = true
                            },
                            contentDescription = "Edit tipe ${item.nama}"
                        )
                        Spacer(Modifier.width(8.dp))
                        // Only marks the row for deletion; the DAO delete runs after the dialog is
                        // confirmed.
                        CustomIconButton(
                            icon = Icons.Default.Delete,
                            text = "Hapus",
                            onClick = { showDeleteDialog = item },
                            contentDescription = "Hapus tipe ${item.nama}"
                        )
                    }
                }
            }
        }
    }

    // Konfirmasi hapus
    showDeleteDialog?.let { ct ->
        CustomDialog(
            title = "Hapus Tipe",
            message = "Hapus tipe '${ct.nama}'?",
            onConfirm = {
                scope.launch {
                    // showSnackbar suspends, so the dialog stays open and the list is not reloaded
                    // until the snackbar is dismissed or times out.
                    db.customerTypeDao().delete(ct)
                    snackbarHostState.showSnackbar("Tipe dihapus.")
                    showDeleteDialog = null
                    loadData()
                }
            },
            onDismiss = { showDeleteDialog = null },
            onCancel = { showDeleteDialog = null },
            type = DialogType.QUESTION
        )
    }
}

/** Muat ulang daftar tipe customer (dipakai saveCustomerType dan deleteCustomerType). */
internal fun loadData(scope: CoroutineScope, db: KeikoDatabase, types: MutableState<List<CustomerTypeEntity>>) {
    // Runs the same query as the local loadData, but writes into a MutableState passed in by the
    // caller. Calls inside CustomerTypeContent resolve to the local function, not to this one.
    scope.launch { types.value = db.customerTypeDao().selectAllList() }
}
